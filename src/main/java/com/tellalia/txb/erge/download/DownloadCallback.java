/*
 * Abstract listener for one download's lifecycle events that carries the DownloadInfo it reports
 * on. DownloadManager.startTask rebinds that info through setDownloadInfo before handing the
 * callback to a DownloadTask, and subclasses implement each event.
 */
package com.tellalia.txb.erge.download;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public abstract class DownloadCallback {

    protected DownloadInfo downloadInfo;

    public DownloadCallback(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // xUtils view injection fills the subclass's annotated fields from the given view; every
        // caller in this package passes null.
        x.view().inject(this, view);
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onStart();

    public abstract void onProgress(long total, long progress);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException ex);

    public abstract void onWaiting();

    public abstract void onFinished();
}
