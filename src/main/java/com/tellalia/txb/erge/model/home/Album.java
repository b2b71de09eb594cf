/*
 * A Serializable album bean with an int id, a name, a cover image and a root category, each with a
 * getter and a setter.
 */
package com.tellalia.txb.erge.model.home;

import java.io.Serializable;

/**
 * An album of videos or audios; root_category_id 999999 marks a VIP album.
 */
public class Album implements Serializable {
    private int album_id;
    private String name;
    private String image;
    /**
     * Compare this with 999999 to tell a VIP album; any other value, including 0 when unfilled,
     * means a non-VIP album.
     */
    private int root_category_id;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getRoot_category_id() {
        return root_category_id;
    }

    public void setRoot_category_id(int root_category_id) {
        this.root_category_id = root_category_id;
    }
}
