/*
 * Holds a server answer's error code, message and list of entries; the entry type declares no
 * fields, so each entry carries no values.
 */
package com.tellalia.txb.erge.model;

import java.util.List;

/**
 * The server's answer with the feedback categories.
 */
public class BackCategory {
    private int err_code;
    private String err_msg;
    private List<DataBean> data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
    }
}
