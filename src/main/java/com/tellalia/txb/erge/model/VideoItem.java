/*
 * Describes one playable item with separate video and audio ids under a root category, plus
 * display, size, play count, favourite and free fields. equals matches on the sum of the two ids
 * together with the root category. getFileName builds the local storage name from a media type,
 * the category and the id that type selects, and two flag methods read the category and free
 * fields.
 */
package com.tellalia.txb.erge.model;

import java.io.Serializable;

/**
 * 影片 / 视频
 *
 * 有双重标识 video_id audio_id.用于播放对应等视频的音频
 *
 */
public class VideoItem implements Serializable {
    private int video_id, audio_id;

    private String name; //视频标题
    private String image; //封面
    private int duration; // 时长
    private int size; //大小
    private String dataSource;
    private int root_category_id; //根结构id
    private int is_collect; //是否已收藏，0:否，1：是
    private int free;  //是否免费: 0 否 ; 1 是
    private int play_num; //播放次数

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public int getRoot_category_id() {
        return root_category_id;
    }

    public void setRoot_category_id(int root_category_id) {
        this.root_category_id = root_category_id;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public boolean isVipVideo(){
        // True only for the fixed root category id 999999; no other field is checked.
        return root_category_id == 999999;
    }

    public boolean isFreeVipVideo(){
        // Reads only the free flag, 1 meaning free; it does not itself check isVipVideo.
        return free == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof VideoItem)) {
            return false;
        }
        VideoItem r = (VideoItem)o;

        // Matching uses the id sum, e.g. video_id 10 with audio_id 20 gives 30 on both sides;
        // name, image and the other fields are ignored.
        return ((video_id + audio_id) == (r.video_id + r.audio_id))
                && root_category_id == r.root_category_id;
    }

    @Override
    public int hashCode() {
        int f = (video_id + audio_id);
        return f >>> 32 ^ f;
    }

    /**
     * 获取存储文件的名字
     */
    public String getFileName(int mediaType){
        // Media type 0 takes video_id and any other value takes audio_id, e.g. mediaType 1,
        // root_category_id 7 and audio_id 42 give "1_7_42.mp4"; the extension is .mp4 for both
        // kinds.
        return mediaType + "_" + root_category_id + "_" + (mediaType == 0 ? video_id : audio_id) + ".mp4";
    }
}
