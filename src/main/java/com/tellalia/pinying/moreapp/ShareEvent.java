package com.tellalia.pinying.moreapp;

/** Posted on the event bus when a page opened for the game is done; tag names the page. */
public class ShareEvent {
    private final int code;
    private final String tag;

    public ShareEvent(int code, String tag) {
        this.code = code;
        this.tag = tag;
    }

    public int getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }
}
