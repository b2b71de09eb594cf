/*
 * Holds one video's int id, name and duration text, each with a getter and a setter.
 */
package com.tellalia.txb.erge.model.home;

/**
 * A video of the recommended album; duration_string is its length as shown, e.g. "03:25".
 */
public class RecommendItem {
    private int video_id;
    private String name;
    /**
     * A display string, not a number, so sorting or summing durations means parsing it first.
     */
    private String duration_string;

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

    public String getDuration_string() {
        return duration_string;
    }

    public void setDuration_string(String duration_string) {
        this.duration_string = duration_string;
    }
}
