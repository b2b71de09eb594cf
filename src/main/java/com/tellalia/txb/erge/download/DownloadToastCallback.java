/*
 * Default DownloadCallback that DownloadManager.startTask creates when the caller passes none; it
 * shows a long toast through the xUtils application context on success or error and ignores the
 * other events.
 */
package com.tellalia.txb.erge.download;

import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadToastCallback extends DownloadCallback {

    public DownloadToastCallback(View view, DownloadInfo downloadInfo) {
        super(view, downloadInfo);
    }

    @Override
    public void onStart() {}

    @Override
    public void onProgress(long total, long current) {}

    @Override
    public void onSuccess(File file) {
        Toast.makeText(x.app(), "下载完成", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {}

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Toast.makeText(x.app(), "下载失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWaiting() {}

    @Override
    public void onFinished() {}
}
