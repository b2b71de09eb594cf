/*
 * Process-wide registry of running file downloads, kept apart for video (babyType 0) and audio
 * (any other babyType). startTask finds or persists the DownloadInfo row, then either reuses that
 * item's running DownloadTask or starts a new xUtils GET that saves to the info's path, recording
 * the task in taskMap and the info in the type's list. The cancel, stop and delete methods undo
 * these steps, and the delete methods also remove the database row.
 */
package com.tellalia.txb.erge.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.db.DatabaseHolder;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class DownloadManager {

    /**
     * Pool size of the shared PriorityExecutor, so at most two transfers started here run at once.
     */
    private static final int MAX_PARALLEL = 2;

    private static volatile DownloadManager instance;

    public DbManager db;

    private final Executor executor = new PriorityExecutor(MAX_PARALLEL, true);

    private final List<DownloadInfo> videoList = new ArrayList<>();

    private final List<DownloadInfo> audioList = new ArrayList<>();

    /**
     * Keyed by DownloadInfo, so lookups depend on DownloadInfo's equals and hashCode matching the
     * instance stored by startTask.
     */
    private final ConcurrentHashMap<DownloadInfo, DownloadTask> taskMap = new ConcurrentHashMap<>(5);

    private DownloadManager() {
        this.db = DatabaseHolder.getInstance().getDb();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void saveInfo(DownloadInfo downloadInfo) throws DbException {
        db.update(downloadInfo);
    }

    public int count(int babyType) {
        return getList(babyType).size();
    }

    public DownloadInfo getItem(int babyType, int index) {
        return getList(babyType).get(index);
    }

    public synchronized void startTask(String url, DownloadInfo downloadInfo, DownloadCallback downloadCallback) throws DbException {

        // An item is identified by the triple vid, root_category_id and baby_type; a match means
        // it was saved before and may still have a running task.
        DownloadInfo oldInfo = db.selector(DownloadInfo.class)
                .where("vid", "=", downloadInfo.getVid())
                .and("root_category_id", "=", downloadInfo.getRoot_category_id())
                .and("baby_type", "=", downloadInfo.getBabyType())
                .findFirst();

        if (oldInfo != null) {
            DownloadTask task = taskMap.get(oldInfo);
            if (task != null) {
                if (downloadCallback == null) {
                    downloadCallback = new DownloadToastCallback(null, oldInfo);
                }
                // If the running task accepts the new callback, that download continues and no new
                // request is made; otherwise it is cancelled and replaced below.
                if (task.switchCallback(downloadCallback)) {
                    return;
                } else {
                    task.cancel();
                }
            }
        }

        if (oldInfo == null) {
            // saveBindingId inserts the row and writes the generated id back into downloadInfo;
            // for a known item the stored row is used instead, so task and list hold the persisted
            // object.
            db.saveBindingId(downloadInfo);
        } else {
            downloadInfo = oldInfo;
        }

        if (downloadCallback == null) {
            downloadCallback = new DownloadToastCallback(null, downloadInfo);
        } else {
            downloadCallback.setDownloadInfo(downloadInfo);
        }

        DownloadTask task = new DownloadTask(downloadCallback);
        task.setDownloadManager(this);
        task.switchCallback(downloadCallback);

        RequestParams params = new RequestParams(url);
        // Auto-resume continues a partial file at the save path, and disabling auto-rename keeps
        // that exact path.
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(downloadInfo.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        task.setCancelable(x.http().get(params, task));
        taskMap.put(downloadInfo, task);

        List<DownloadInfo> list = this.getList(downloadInfo.getBabyType());
        // Replace in place rather than append: with list [A, B] and a new B' equal to B, indexOf
        // gives 1, add makes [A, B', B] and removing index 2 leaves [A, B'], keeping the slot
        // DownloadService gave the entry.
        int indexOf = list.indexOf(downloadInfo);
        if (indexOf < 0) {
            list.add(downloadInfo);
        } else {
            list.add(indexOf, downloadInfo);
            list.remove(indexOf + 1);
        }
    }

    public void stopItem(int babyType, int index) {
        List<DownloadInfo> list = this.getList(babyType);
        DownloadInfo downloadInfo = list.get(index);
        this.cancelTask(babyType, downloadInfo);
    }

    /**
     * Does nothing unless a task is registered for the info, so an entry still waiting for its
     * task stays in the list.
     */
    public void cancelTask(int babyType, DownloadInfo downloadInfo) {
        Callback.Cancelable cancelable = taskMap.get(downloadInfo);
        if (cancelable != null) {
            cancelable.cancel();
            taskMap.remove(downloadInfo);
            this.removeFromList(babyType, downloadInfo);
        }
    }

    public void removeFromList(int babyType, DownloadInfo downloadInfo) {
        // Matches by vid alone rather than the three-column key of startTask, so every entry with
        // that vid is removed.
        synchronized (getList(babyType)) {
            Iterator<DownloadInfo> it = getList(babyType).listIterator();
            while (it.hasNext()) {
                DownloadInfo item = it.next();
                if (downloadInfo.getVid() == item.getVid()) {
                    it.remove();
                }
            }
        }
    }

    public void stopAll(int babyType) {
        List<DownloadInfo> list = this.getList(babyType);
        // cancelTask removes entries from the list, so iterate over a copy
        for (DownloadInfo info : new ArrayList<>(list)) {
            this.cancelTask(babyType, info);
        }
    }

    public void deleteItem(int babyType, int index) throws DbException {
        List<DownloadInfo> list = this.getList(babyType);
        DownloadInfo downloadInfo = list.get(index);
        // The explicit list removal after cancelTask covers items that never got a task, which
        // cancelTask leaves in place.
        db.delete(downloadInfo);
        this.cancelTask(babyType, downloadInfo);
        getList(babyType).remove(downloadInfo);
    }

    public void deleteInfo(int babyType, DownloadInfo info) throws DbException {
        db.delete(info);
        this.cancelTask(babyType, info);
        getList(babyType).remove(info);
    }

    public List<DownloadInfo> getList(int babyType) {
        // 0 selects the video list and every other value the audio list.
        return babyType == 0 ? videoList : audioList;
    }
}
