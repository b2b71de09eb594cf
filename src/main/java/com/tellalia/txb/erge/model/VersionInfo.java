package com.tellalia.txb.erge.model;

/**
 * The newest app version: its number, the APK's URL, the change notes, and force_update 1 when
 * the update may not be skipped.
 */
public class VersionInfo {
    private double version;
    private String file_url;
    private String content;
    private int force_update;

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }
}
