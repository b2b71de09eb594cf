/*
 * Pairs a cover image with a list of VideoItem entries; both are plain fields with getters and
 * setters, and either is null until it is set or filled.
 */
package com.tellalia.txb.erge.model.baby;

import com.tellalia.txb.erge.model.VideoItem;

import java.util.List;

/**
 * An album's cover and its videos or audios.
 */
public class AlbumDetails {
    private String image;
    private List<VideoItem> items;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public void setItems(List<VideoItem> items) {
        this.items = items;
    }
}
