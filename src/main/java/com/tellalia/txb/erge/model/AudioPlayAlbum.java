package com.tellalia.txb.erge.model;

/**
 * The audio list last played, kept so the mini player can load it again: an album (albumId) or a
 * category's hot or new list (categoryId), and the index played in it.
 */
public class AudioPlayAlbum {
    private String albumId;
    private String categoryId;
    private String albumName;
    private int currentIndex;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
