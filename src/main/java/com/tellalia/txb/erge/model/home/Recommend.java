/*
 * Holds the recommended album's int id and name, plus its items as RecommendItem entries rather
 * than VideoItem, so each carries only an id, a name and a duration text.
 */
package com.tellalia.txb.erge.model.home;

import java.util.List;

/**
 * The album recommended on the home screen, with its videos.
 */
public class Recommend {
    private int album_id;
    private String name;
    private List<RecommendItem> items;

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RecommendItem> getItems() {
        return items;
    }

    public void setItems(List<RecommendItem> items) {
        this.items = items;
    }
}
