/*
 * Holds a server answer's error code and message and, under data, the four share values, each of
 * which can only be read through getters.
 */
package com.tellalia.txb.erge.model;

/**
 * The server's answer with the app's share text, link and image.
 */
public class ServiceSetting {
    private int err_code;
    private String err_msg;
    /**
     * Null until filled or set; setData lets the share values be replaced while the code and
     * message stay as received.
     */
    private DataBean data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Its fields have no setters, so they hold only what they were filled with, or null.
     */
    public static class DataBean {
        private String share_title;
        private String share_description;
        private String share_url;
        private String share_image;

        public String getShare_title() {
            return share_title;
        }

        public String getShare_description() {
            return share_description;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getShare_image() {
            return share_image;
        }
    }
}
