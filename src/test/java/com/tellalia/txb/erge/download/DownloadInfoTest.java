package com.tellalia.txb.erge.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;

import java.util.List;

import app.db.DatabaseHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {

    private static DownloadInfo info(int vid, DownloadState state) {
        DownloadInfo info = new DownloadInfo();
        info.setVid(vid);
        info.setRoot_category_id(7);
        info.setState(state);
        return info;
    }

    /** DownloadService resumes the unfinished rows running ones first, and finds them again by equality. */
    @Test
    public void unfinishedRowsLoadStartedFirstAndStayEqualAcrossStates() throws Exception {
        DbManager db = DatabaseHolder.getInstance().getDb();
        DownloadInfo waiting = info(1, DownloadState.WAITING);
        DownloadInfo started = info(2, DownloadState.STARTED);
        db.saveBindingId(waiting);
        db.saveBindingId(started);
        db.saveBindingId(info(3, DownloadState.FINISHED));

        List<DownloadInfo> rows = db.selector(DownloadInfo.class)
                .where("baby_type", "=", 0)
                .and("state", "in", new int[]{DownloadState.WAITING.value(), DownloadState.STARTED.value()})
                .orderBy("state", true)
                .findAll();

        assertEquals(2, rows.size());
        assertEquals(started, rows.get(0));
        assertEquals(DownloadState.STARTED, rows.get(0).getState());
        int hash = waiting.hashCode();
        waiting.setState(DownloadState.STOPPED);
        assertEquals(hash, waiting.hashCode());
        assertEquals(1, rows.indexOf(waiting));
    }
}
