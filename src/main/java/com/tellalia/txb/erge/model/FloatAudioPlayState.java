package com.tellalia.txb.erge.model;

/** What the mini player shows: whether the background audio plays, and its cover. */
public class FloatAudioPlayState {
    public boolean isPlaying;
    public String imageUrl;

    public FloatAudioPlayState(boolean isPlaying, String imageUrl) {
        this.isPlaying = isPlaying;
        this.imageUrl = imageUrl;
    }
}
