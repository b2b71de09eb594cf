package com.tellalia.txb.erge.model;

import java.util.List;

/**
 * A category's hot or new list.
 */
public class HotBean {
    private List<VideoItem> items;

    public List<VideoItem> getItems() {
        return items;
    }

    public void setItems(List<VideoItem> items) {
        this.items = items;
    }
}
