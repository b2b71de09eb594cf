/*
 * Holds a single keyword string as a Serializable bean with a getter and a setter.
 */
package com.tellalia.txb.erge.model;

import java.io.Serializable;

public class HotWord implements Serializable {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
