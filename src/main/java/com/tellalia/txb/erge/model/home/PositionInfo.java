/*
 * Holds a tile's name and image, both strings with getters and setters, null until set or filled.
 */
package com.tellalia.txb.erge.model.home;

/**
 * A tile on the home screen's header.
 */
public class PositionInfo {
    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
