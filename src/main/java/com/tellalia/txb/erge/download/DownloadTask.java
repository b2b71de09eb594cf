package com.tellalia.txb.erge.download;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * One running download: keeps its item's state and progress in the database as xUtils reports
 * them, and hands each report on to the current callback. Cancelling it cancels the transfer.
 */
public class DownloadTask implements Callback.Cancelable, Callback.ProgressCallback<File> {

    private DownloadCallback callback;
    private DownloadManager manager;
    private Callback.Cancelable cancelable;
    private boolean cancelled;
    private boolean ended;

    public DownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setDownloadManager(DownloadManager manager) {
        this.manager = manager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Reports go to the given callback from now on; false once the task has ended.
     */
    public synchronized boolean switchCallback(DownloadCallback callback) {
        if (ended) {
            return false;
        }
        this.callback = callback;
        return true;
    }

    @Override
    public synchronized void cancel() {
        if (cancelable != null) {
            cancelable.cancel();
        }
        cancelled = true;
        ended = true;
    }

    /**
     * xUtils asks its callback whether it was cancelled, and cancels the transfer only while this
     * is false; so cancel() sets it after cancelling the transfer.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    private void save(DownloadState state) {
        DownloadInfo info = callback.getDownloadInfo();
        info.setState(state);
        try {
            manager.saveInfo(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWaiting() {
        save(DownloadState.WAITING);
        callback.onWaiting();
    }

    @Override
    public void onStarted() {
        save(DownloadState.STARTED);
        callback.onStart();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (isDownloading && total > 0) {
            DownloadInfo info = callback.getDownloadInfo();
            info.setFileLength(total);
            info.setProgress((int) (current * 100 / total));
            save(DownloadState.STARTED);
            callback.onProgress(total, current);
        }
    }

    @Override
    public void onSuccess(File result) {
        DownloadInfo info = callback.getDownloadInfo();
        info.setFileLength(result.length());
        info.setProgress(100);
        save(DownloadState.FINISHED);
        callback.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        save(DownloadState.ERROR);
        callback.onError(ex, isOnCallback);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        save(DownloadState.STOPPED);
        callback.onCancelled(cex);
    }

    @Override
    public synchronized void onFinished() {
        ended = true;
        callback.onFinished();
    }
}
