/*
 * Mutable holder that pairs a DownloadInfo with a URL, state, index and count. It does no checks
 * and has no defaults beyond Java's zero and null.
 */
package app.event;

import com.tellalia.txb.erge.download.DownloadInfo;

public class DownloadItem{
    private DownloadInfo info;
    private String url;
    private int state;
    private int index;
    private int count;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadInfo getInfo() {
        return info;
    }
    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
