package com.tellalia.txb.erge.model.home;

import java.util.List;

/**
 * The home screen's header: the recommended album and the position tiles.
 */
public class HeaderData {
    public Recommend recommend;
    public List<PositionInfo> position;
}
