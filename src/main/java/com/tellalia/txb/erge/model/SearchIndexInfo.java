/*
 * Carries the search landing data: a list of hot words and a list of recommended albums, both null
 * until set.
 */
package com.tellalia.txb.erge.model;

import com.tellalia.txb.erge.model.home.Album;

import java.io.Serializable;
import java.util.List;

public class SearchIndexInfo implements Serializable {
    private List<HotWord> hot;

    private List<Album> recommend;

    public List<HotWord> getHot() {
        return hot;
    }

    public void setHot(List<HotWord> hot) {
        this.hot = hot;
    }

    public List<Album> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<Album> recommend) {
        this.recommend = recommend;
    }
}
