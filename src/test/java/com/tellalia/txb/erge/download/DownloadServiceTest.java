/*
 * Runs DownloadService and DownloadManager against the shared xUtils database and the test server.
 * Each test starts with no DownloadInfo rows and an empty list 0, then drives items through
 * startCommand and waits for state changes by polling the database. The tests cover resuming a
 * stopped item, an item whose URL the server refuses, and the start-up check that resumes
 * unfinished items only when mobile data is allowed.
 */
package com.tellalia.txb.erge.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellalia.txb.erge.util.FileUtil;
import com.tellalia.txb.erge.view.activity.HomeActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;

import app.album.AppPrefs;
import app.db.DatabaseHolder;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private ServiceController<DownloadService> service;

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    @Before
    public void emptyDownloads() throws Exception {
        // Both the saved rows and manager list 0 are cleared, so a previous test's items cannot be
        // resumed here.
        DatabaseHolder.getInstance().getDb().delete(DownloadInfo.class);
        DownloadManager.getInstance().getList(0).clear();
        service = Robolectric.buildService(DownloadService.class).create();
    }

    /**
     * The file path is set under media download dir 0 from the item's file name, so tests can
     * check the file on disk.
     */
    private static DownloadInfo video(int vid, int root, DownloadState state) {
        DownloadInfo info = new DownloadInfo();
        info.setVid(vid);
        info.setRoot_category_id(root);
        info.setName("v" + vid);
        info.setState(state);
        info.setFileSavePath(new File(FileUtil.getMediaDownloadDir(0), info.getFileName()).getPath());
        return info;
    }

    private static List<DownloadInfo> rows(DownloadInfo info) throws Exception {
        return DatabaseHolder.getInstance().getDb().selector(DownloadInfo.class).where("vid", "=", info.getVid()).findAll();
    }

    /**
     * Polls until the first row for this vid has the wanted state; any database error ends the
     * wait with IllegalStateException.
     */
    private static void awaitState(DownloadInfo info, DownloadState state) {
        TestServer.await(() -> {
            try {
                List<DownloadInfo> rows = rows(info);
                return !rows.isEmpty() && rows.get(0).getState() == state;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void start(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void aStoppedDownloadResumesToTheFinishedFile() throws Exception {
        DownloadInfo info = video(5, 1, DownloadState.WAITING);
        // The socket accepts connections but never answers, so the download stays STARTED until it
        // is cancelled; the try-with-resources block closes the socket only after STOPPED is
        // reached.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DownloadManager.getInstance().startTask("http://localhost:" + silent.getLocalPort() + "/5.mp4", info, null);
            awaitState(info, DownloadState.STARTED);
            DownloadManager.getInstance().cancelTask(0, info);
            awaitState(info, DownloadState.STOPPED);
        }

        // The stopped item is sent to the service marked STARTED; it must finish from the test
        // server with progress 100 and 4096 bytes in both the row and the file.
        info.setState(DownloadState.STARTED);
        start(new Intent().putExtra("download_item", info));
        awaitState(info, DownloadState.FINISHED);
        DownloadInfo row = rows(info).get(0);
        assertEquals(100, row.getProgress());
        assertEquals(4096, row.getFileLength());
        assertEquals(4096, new File(info.getFileSavePath()).length());
    }

    @Test
    public void aRefusedUrlFailsTheItemAndTheNextOneRuns() throws Exception {
        // Root category 999999 makes the server refuse a download URL. The item must fail with a
        // toast and leave no file behind, and the next item must still finish.
        DownloadInfo vip = video(2, 999999, DownloadState.WAITING);
        start(new Intent().putExtra("download_item", vip));
        TestServer.await(() -> ShadowToast.showedToast("v2获取下载地址失败！"));
        assertFalse(new File(vip.getFileSavePath()).exists());

        DownloadInfo next = video(6, 1, DownloadState.WAITING);
        start(new Intent().putExtra("download_item", next));
        awaitState(next, DownloadState.FINISHED);
    }

    @Test
    public void unfinishedItemsResumeOnStartOnlyWhereMobileDataIsAllowed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Mobile data is made the active network, which is what the 4G setting governs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DownloadInfo info = video(7, 1, DownloadState.WAITING);
        DbManager db = DatabaseHolder.getInstance().getDb();
        db.save(info);
        // Creating the home screen starts the service with start_check_download; the test captures
        // that intent and replays it twice.
        Robolectric.buildActivity(HomeActivity.class).create();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(check.getBooleanExtra("start_check_download", false));

        AppPrefs.getInstance().setDownloadAllow4G(app, false);
        start(check);
        // With 4G disallowed, the waiting item is set to STOPPED without a duplicate row.
        assertEquals(DownloadState.STOPPED, rows(info).get(0).getState());
        assertEquals(1, rows(info).size());

        // A null where clause resets every row to WAITING before the second check.
        db.update(DownloadInfo.class, null, new KeyValue("state", DownloadState.WAITING));
        AppPrefs.getInstance().setDownloadAllow4G(app, true);
        // With 4G allowed, the same check resumes the item until it finishes.
        start(check);
        awaitState(info, DownloadState.FINISHED);
    }
}
