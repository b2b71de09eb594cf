/*
 * Holds one search response split into video and audio halves, each with an album list, an item
 * list and two counts. The four lists start as empty ArrayLists, so a freshly built result returns
 * empty lists instead of null unless a setter stores null. The counts are plain fields set on
 * their own; nothing here keeps them equal to the sizes of the lists.
 */
package com.tellalia.txb.erge.model;

import com.tellalia.txb.erge.model.home.Album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Serializable {
    private int video_album_total;//视频
    private int video_total;//视频片花数
    private List<Album> video_album = new ArrayList<>();
    /**
     * Audio entries also use VideoItem, which carries both a video_id and an audio_id.
     */
    private List<VideoItem> video = new ArrayList<>();

    private int audio_album_total; //音频
    private int audio_total;//音频数量
    private List<Album> audio_album = new ArrayList<>();
    private List<VideoItem> audio = new ArrayList<>();

    public int getVideo_album_total() {
        return video_album_total;
    }

    public void setVideo_album_total(int video_album_total) {
        this.video_album_total = video_album_total;
    }

    public int getVideo_total() {
        return video_total;
    }

    public void setVideo_total(int video_total) {
        this.video_total = video_total;
    }

    public List<Album> getVideo_album() {
        return video_album;
    }

    /**
     * Each list setter replaces the reference outright rather than copying into the existing list.
     */
    public void setVideo_album(List<Album> video_album) {
        this.video_album = video_album;
    }

    public List<VideoItem> getVideo() {
        return video;
    }

    public void setVideo(List<VideoItem> video) {
        this.video = video;
    }

    public int getAudio_album_total() {
        return audio_album_total;
    }

    public void setAudio_album_total(int audio_album_total) {
        this.audio_album_total = audio_album_total;
    }

    public int getAudio_total() {
        return audio_total;
    }

    public void setAudio_total(int audio_total) {
        this.audio_total = audio_total;
    }

    public List<Album> getAudio_album() {
        return audio_album;
    }

    public void setAudio_album(List<Album> audio_album) {
        this.audio_album = audio_album;
    }

    public List<VideoItem> getAudio() {
        return audio;
    }

    public void setAudio(List<VideoItem> audio) {
        this.audio = audio;
    }
}
