/*
 * Background service that runs audio and video downloads in two steps: it asks the API for a
 * signed download URL, then hands that URL to DownloadManager.startTask. For each babyType the
 * entry in DownloadManager's list is the active download, and the service's queue holds the items
 * waiting behind it. Commands arrive as intent extras and are applied in handleCommand; a finished
 * or failed transfer posts MSG_REFRESH to UiHandler, which starts the next queued item. Progress
 * and state changes are published on the EventBus as DownloadItem objects.
 */
package com.tellalia.txb.erge.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import app.config.ApiConfig;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.util.CacheCleaner;
import com.tellalia.txb.erge.util.DeviceUtils;

import app.album.AppPrefs;
import app.db.DatabaseHolder;
import app.event.DownloadItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class DownloadService extends Service {

    public static final String DOWNLOAD_ITEM_KEY = "download_item";
    public static final String DOWNLOAD_ITEM_LIST_KEY = "download_item_list";
    public static final String DOWNLOAD_TYPE_KEY = "download_type";
    public static final int MSG_REFRESH = 0x01;

    /**
     * In-flight URL requests, one per type; startDownload cancels the previous one before starting
     * another.
     */
    private Callback.Cancelable videoTask;
    private Callback.Cancelable audioTask;
    private List<DownloadInfo> videoQueue;
    private List<DownloadInfo> audioQueue;
    private UiHandler uiHandler;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uiHandler = new UiHandler(this);
        // Each call on the wrapped lists locks the list, since the queues are read from command
        // handling, request callbacks and the handler.
        videoQueue = Collections.synchronizedList(new ArrayList<>());
        audioQueue = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // 0 video 1 audio
            int babyType = intent.getIntExtra("babyType", 0);
            int itemType = intent.getIntExtra("itemType", 0);
            // download_type is the command code switched on in handleCommand, also used when
            // resuming from the database.
            int downloadType = intent.getIntExtra(DOWNLOAD_TYPE_KEY, 0);
            boolean startCheckDownload = intent.getBooleanExtra("start_check_download", false);
            if (startCheckDownload) {
                checkAndResume(downloadType, itemType);
            } else {
                DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra(DOWNLOAD_ITEM_KEY);
                // When the list extra is present, command 0 queues the list and ignores the single
                // item.
                List<DownloadInfo> downloadInfoList = (ArrayList<DownloadInfo>) intent.getSerializableExtra(DOWNLOAD_ITEM_LIST_KEY);
                handleCommand(babyType, downloadType, itemType, downloadInfo, downloadInfoList);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized on the service, so commands run one at a time. With no list, command 0 starts
     * the item at once when nothing of this type is active; otherwise a new WAITING item joins the
     * queue, a new STARTED item replaces the active download, and an already queued item is pulled
     * forward to replace it.
     */
    private synchronized void handleCommand(int babyType, int cmd, int itemType, DownloadInfo downloadInfo, List<DownloadInfo> downloadInfoList) {
        int commandIndex;
        List<DownloadInfo> queue = this.getQueue(babyType);
        switch (cmd) {
            case 0: // start
                if (downloadInfoList == null) {
                    if (DownloadManager.getInstance().getList(babyType).size() == 0) {
                        startDownload(babyType, downloadInfo);
                        // itemType 0 suppresses the event; every other value posts it.
                        if (itemType != 0) {
                            postUpdate(babyType, 3, itemType, null, "0B");
                        }
                    } else {
                        int index = queue.indexOf(downloadInfo);
                        if (index < 0) {
                            if (downloadInfo.getState() == DownloadState.WAITING) {
                                queue.add(downloadInfo);
                            } else if (downloadInfo.getState() == DownloadState.STARTED) {
                                // index is -1 here, which replaceActiveTask ignores because it
                                // reads the queue only when downloadInfo is null.
                                replaceActiveTask(babyType, itemType, index, downloadInfo);
                            }
                        } else {
                            replaceActiveTask(babyType, itemType, index, null);
                        }
                    }
                } else {
                    // The whole list is queued and only its head starts when nothing of this type
                    // is active; the rest wait for MSG_REFRESH or later commands.
                    queue.addAll(downloadInfoList);
                    if (DownloadManager.getInstance().getList(babyType).size() == 0 &&
                            queue != null && queue.size() != 0) {
                        DownloadInfo head = queue.remove(0);
                        head.setState(DownloadState.STARTED);
                        startDownload(babyType, head);
                        if (itemType != 0) {
                            postUpdate(babyType, 5, itemType, head, "0B");
                        }
                    }
                }
                break;
            case 1:
                // Applies only when the item is the active one: its task is cancelled and the
                // queue head starts, and if a head existed the item goes back to the queue front
                // as WAITING. With active A and queue [B, C], B runs and the queue becomes [A, C];
                // with an empty queue A is just stopped.
                commandIndex = DownloadManager.getInstance().getList(babyType).indexOf(downloadInfo);
                if (commandIndex >= 0) {
                    DownloadInfo first = DownloadManager.getInstance().getList(babyType).get(commandIndex);
                    DownloadManager.getInstance().cancelTask(babyType, first);
                    if (startNextInQueue(babyType, itemType)) {
                        downloadInfo.setState(DownloadState.WAITING);
                        postUpdate(babyType, 3, itemType, downloadInfo, "0B");
                        queue.add(0, downloadInfo);
                    }
                }
                break;
            case 2: // pause
                DownloadInfo active = null;
                if (DownloadManager.getInstance().getList(babyType).size() > 0) {
                    // Only the active item is marked STOPPED, in memory; queued items are dropped
                    // without a state change.
                    active = DownloadManager.getInstance().getItem(babyType, 0);
                    active.setState(DownloadState.STOPPED);
                }
                DownloadManager.getInstance().stopAll(babyType);
                queue.clear();
                if (itemType != 0) {
                    postUpdate(babyType, 4, itemType, active, "全部暂停");
                }
                break;
            case 3: // remove
                if (DownloadManager.getInstance().getList(babyType).contains(downloadInfo)) {
                    DownloadManager.getInstance().cancelTask(babyType, downloadInfo);
                    startNextInQueue(babyType, itemType);
                } else {
                    queue.remove(downloadInfo);
                }
                break;
            case 4: // pause all
                // Same as command 2 but without marking the active item or posting an event.
                DownloadManager.getInstance().stopAll(babyType);
                queue.clear();
                break;
            case 5: // next
                startNextInQueue(babyType, itemType);
                break;
            default:
                break;
        }
    }

    /**
     * Needs DownloadManager's list for this type to be non-empty, which the caller checks. With
     * active A, queue [B, C] and C chosen at index 1, A becomes WAITING and is stopped, C leaves
     * the queue and starts, and the queue ends as [A, B].
     */
    private void replaceActiveTask(int babyType, int itemType, int index, DownloadInfo downloadInfo) {
        List<DownloadInfo> queue = this.getQueue(babyType);
        DownloadInfo active = DownloadManager.getInstance().getList(babyType).get(0);
        active.setState(DownloadState.WAITING);
        DownloadManager.getInstance().stopAll(babyType);
        // Keeps the demoted item's row in a state that loadUnfinished selects, although it now
        // waits in memory.
        markStarted(active);
        if (downloadInfo == null) {
            downloadInfo = queue.remove(index);
            downloadInfo.setState(DownloadState.STARTED);
        }
        startDownload(babyType, downloadInfo);
        queue.add(0, active);
        postUpdate(babyType, 3, itemType, active, "0B");
    }

    /**
     * Video requests add category_id, both types send the item id under a type-specific key, and
     * token is a signature over type, time and id.
     */
    private ApiRequest buildDownloadRequest(int babyType, int vid, int categoryId) {
        ApiRequest downUrlRequest = new ApiRequest(0, 0, "data", String.class);
        String action = babyType == 0 ? "res/video/video-url" : "res/audio/audio-url";
        if (babyType == 0) {
            downUrlRequest.getQueryParams().put("category_id", "" + categoryId);
        }
        // Seconds since the epoch minus the server offset once app settings exist; the same value
        // signs the token and goes to loadWithTimestamp. With 1000 local seconds and an offset of
        // 5, time is 995.
        long time = System.currentTimeMillis() / 1000 -
                (TxbappApplication.getInstance().appSetting != null
                        ? TxbappApplication.getInstance().serverTimeOffset : 0);
        downUrlRequest.getQueryParams().put("token",
                DeviceUtils.buildRequestSign(babyType, time, vid));
        downUrlRequest.getQueryParams().put(babyType == 0 ? "video_id" : "audio_id", String.valueOf(vid));
        String url = ApiConfig.BASE_URL + action;
        downUrlRequest.getRequestParams().setCancelFast(true);
        downUrlRequest.loadWithTimestamp(url, time);
        return downUrlRequest;
    }

    /**
     * A newer start cancels the older URL request of the same type. The item becomes the active
     * entry when DownloadManager's list is empty and otherwise joins the queue once; startTask
     * later replaces the active entry in place.
     */
    protected void startDownload(int babyType, DownloadInfo downloadInfo) {
        if (babyType == 0) {
            if (videoTask != null) {
                videoTask.cancel();
            }
            videoTask = fetchDownloadUrl(babyType, downloadInfo);
        } else {
            if (audioTask != null) {
                audioTask.cancel();
            }
            audioTask = fetchDownloadUrl(babyType, downloadInfo);
        }
        markStarted(downloadInfo);
        if (DownloadManager.getInstance().getList(babyType).size() == 0) {
            DownloadManager.getInstance().getList(babyType).add(downloadInfo);
        } else {
            List<DownloadInfo> queue = this.getQueue(babyType);
            if (!queue.contains(downloadInfo)) {
                queue.add(downloadInfo);
            }
        }
    }

    private Callback.Cancelable fetchDownloadUrl(int babyType, DownloadInfo info) {
        // The request's type, id and category come from info itself, not from the babyType
        // argument.
        return ApiClient.getInstance().requestGet(this.getBaseContext(), this.buildDownloadRequest(info.getBabyType(),
                info.getVid(), info.getRoot_category_id()), new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest request, Object result) {
                String url = (String) result;
                // The cast matches the String.class given when the request was built.
                downloadFile(url, info);
            }

            @Override
            public void onNoData(ApiRequest request) {
                DeviceUtils.showShortToast(DownloadService.this, info.getName() + "获取下载地址失败！");
                onDownloadFailed(info);
            }

            @Override
            public void onFail(ApiRequest request, String reason) {
                DeviceUtils.showShortToast(DownloadService.this, info.getName() + "获取下载地址失败！");
                onDownloadFailed(info);
            }

            @Override
            public void onNetworkError(ApiRequest request) {
                // Network errors only show a toast; the item stays where it is and no next
                // download starts.
                DeviceUtils.showShortToast(DownloadService.this, R.string.no_network_search_result);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Updates every row matching the three-column key used by startTask; database errors are
     * printed and otherwise ignored.
     */
    private void markStarted(DownloadInfo downloadInfo) {
        try {
            DownloadManager.getInstance().db.update(DownloadInfo.class,
                    WhereBuilder.b("vid", "=", downloadInfo.getVid())
                            .and("root_category_id", "=", downloadInfo.getRoot_category_id())
                            .and("baby_type", "=", downloadInfo.getBabyType()),
                    new KeyValue("state", DownloadState.STARTED));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void downloadFile(String fileUrl, final DownloadInfo downloadInfo) {
        try {
            // A DbException from startTask is dropped, so that item neither runs nor posts a
            // failure event.
            DownloadManager.getInstance().startTask(fileUrl, downloadInfo, new DownloadCallback(null, downloadInfo) {

                // Last reported byte count, used to turn consecutive progress callbacks into a
                // speed text.
                private long prevProgress = 0L;

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long total, long progress) {
                    // Bytes since the previous callback: readings of 1000 then 3500 give 2500,
                    // formatted by formatSpeed and posted as event 2.
                    long delta = progress - prevProgress;
                    String speed = CacheCleaner.formatSpeed(delta);
                    postUpdate(downloadInfo.getBabyType(), 2, 1, downloadInfo, speed);
                    prevProgress = progress;
                }

                @Override
                public void onSuccess(File file) {
                    int babyType = downloadInfo.getBabyType();
                    // Freeing the active slot before MSG_REFRESH lets the next startDownload put
                    // its item straight into DownloadManager's list.
                    DownloadManager.getInstance().removeFromList(babyType, downloadInfo);
                    postUpdate(babyType, 0, 1, downloadInfo, null);
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH;
                    msg.arg1 = downloadInfo.getBabyType();
                    msg.obj = downloadInfo;
                    uiHandler.sendMessage(msg);
                    DeviceUtils.showShortToast(DownloadService.this, downloadInfo.getName() + "下载完成!");
                }

                @Override
                public void onCancelled(Callback.CancelledException exception) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    onDownloadFailed(downloadInfo);
                }

                @Override
                public void onWaiting() {
                }

                @Override
                public void onFinished() {
                    Log.e("DownloadService fuck", downloadInfo.getName() + " onFinished");
                }
            });
        } catch (DbException e) {
        }
    }

    /**
     * Does nothing while the network is unavailable, leaving the item active. Otherwise it frees
     * the active slot, posts event 6 with the zero speed text if items still wait or the pause-all
     * text if none do, and asks the handler to start the next item.
     */
    private void onDownloadFailed(DownloadInfo downloadInfo) {
        if (DeviceUtils.isNetworkAvailable(this)) {
            int babyType = downloadInfo.getBabyType();
            DownloadManager.getInstance().removeFromList(babyType, downloadInfo);
            DeviceUtils.showShortToast(this, downloadInfo.getName() + "下载失败!");
            String status = getQueue(babyType).size() > 0 ? "0B" : "全部暂停";
            postUpdate(babyType, 6, 1, downloadInfo, status);
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH;
            msg.arg1 = babyType;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Field mapping: babyType goes into state, the event code into index, itemType into count, and
     * the speed or status text into url.
     */
    private void postUpdate(int babyType, int event, int itemType, DownloadInfo downloadInfo, String status) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.setState(babyType);
        downloadItem.setIndex(event);
        downloadItem.setCount(itemType);
        downloadItem.setInfo(downloadInfo);
        downloadItem.setUrl(status);
        EventBus.getDefault().post(downloadItem);
    }

    /**
     * Returns whether an item was started; event 3 is posted either way, with no item and the
     * pause-all text when the queue is empty.
     */
    private boolean startNextInQueue(int babyType, int itemType) {
        List<DownloadInfo> queue = this.getQueue(babyType);
        if (queue.size() > 0) {
            DownloadInfo downloadInfo = queue.remove(0);
            downloadInfo.setState(DownloadState.STARTED);
            this.startDownload(babyType, downloadInfo);
            this.postUpdate(babyType, 3, itemType, downloadInfo, "0B");
            return true;
        }
        this.postUpdate(babyType, 3, itemType, null, "全部暂停");
        return false;
    }

    /**
     * 0 selects the video queue, any other value the audio queue.
     */
    private synchronized List<DownloadInfo> getQueue(int babyType) {
        return babyType == 0 ? videoQueue : audioQueue;
    }

    /**
     * Unfinished means WAITING or STARTED; rows come sorted by state descending, and any exception
     * yields null, which callers check.
     */
    private List<DownloadInfo> loadUnfinished(int babyType) {
        List<DownloadInfo> pendingList = null;
        try {
            pendingList = DatabaseHolder.getInstance().getDb().selector(DownloadInfo.class)
                    .where("baby_type", "=", babyType)
                    .and("state", "in", new int[]{
                            DownloadState.WAITING.value(), DownloadState.STARTED.value()})
                    .orderBy("state", true)
                    .findAll();
        } catch (Exception ex) {
        }
        return pendingList;
    }

    /**
     * Resumes only on a network that is not mobile, or on mobile when the user allows 4G
     * downloads; otherwise every unfinished row is saved as STOPPED. With command 0 each type's
     * rows are queued and the head started.
     */
    private void checkAndResume(int command, int itemType) {
        List<DownloadInfo> videoList = loadUnfinished(0);
        List<DownloadInfo> audioList = loadUnfinished(1);

        // 如果当前网络是WiFi或用户允许移动网络下载
        if (DeviceUtils.isNetworkAvailable(this) && (!DeviceUtils.isMobileNetwork(this)
                || AppPrefs.getInstance().isDownloadAllow4G(this))) {
            if (videoList != null && videoList.size() != 0) {
                this.handleCommand(0, command, itemType, null, videoList);
            }
            if (audioList != null && audioList.size() != 0) {
                this.handleCommand(1, command, itemType, null, audioList);
            }
        } else {
            if (videoList != null && videoList.size() != 0) {
                this.pauseAndSave(videoList);
            }
            if (audioList != null && audioList.size() != 0) {
                this.pauseAndSave(audioList);
            }
        }
    }

    private void pauseAndSave(List<DownloadInfo> downloadList) {
        try {
            for (DownloadInfo downloadInfo : downloadList) {
                downloadInfo.setState(DownloadState.STOPPED);
            }
            // A failed write is swallowed and the rows keep their stored state.
            DatabaseHolder.getInstance().getDb().saveOrUpdate(downloadList);
        } catch (DbException ex) {
        }
    }

    /**
     * Built in onCreate with the no-argument Handler constructor, so it handles messages on the
     * main thread, where Service.onCreate runs.
     */
    private class UiHandler extends Handler {

        private WeakReference<? extends DownloadService> serviceRef;

        public UiHandler(DownloadService service) {
            super();
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                // arg1 carries the babyType of the finished or failed item; msg.obj is not read
                // here.
                DownloadService.this.startNextInQueue(msg.arg1, 1);
            }
        }
    }
}
