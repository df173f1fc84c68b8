/*
 * Exercises DatabaseHelper's two tables against a fresh Robolectric database. The first table
 * holds diagnosis rows, whose states drive isAllFinished and hasFailedItem. The second holds
 * per-item download resume points keyed by id and type. Each test starts from a new helper because
 * setUp clears the static singleton, so rows never leak between tests.
 */
package com.ha.wb.db;

import static org.junit.Assert.*;

import com.ha.wb.db.bean.DiagnosisBean;
import com.ha.wb.db.bean.DownLoadingBean;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules UpgradeService's download and MainActivity's MD5 dialog rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance"); // the singleton outlives a test
        f.setAccessible(true);
        // Nulling the static field makes getInstance below build a new helper for this test's
        // application instead of returning one bound to an earlier test's context.
        f.set(null, null);
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts a diagnosis row with new version 2.0 and size 512, passing 0 as insertDiagnosis's
     * second argument; getDiagnoses returns rows in insertion order, which the index checks below
     * rely on.
     */
    private void add(String id) {
        DiagnosisBean bean = new DiagnosisBean();
        bean.setId(id);
        bean.setNewVerion("2.0");
        bean.setDownLoadSize("512");
        db.insertDiagnosis(bean, 0);
    }

    @Test
    public void finishedStatesFollowDownloadsChecksumFailuresAndClear() {
        assertFalse(db.isAllFinished()); // no rows
        add("10001");
        add("10002");
        db.setDownloadComplete("10001", 0);
        assertFalse(db.isAllFinished());
        db.setDownloadComplete("10002", 1); // another type: not this row
        assertFalse(db.isAllFinished());
        db.setDownloadComplete("10002", 0);
        assertTrue(db.isAllFinished());
        assertFalse(db.hasFailedItem());

        // Resetting one finished row marks it failed with size "0", which both raises
        // hasFailedItem and breaks isAllFinished.
        db.resetDiagnosis("10001", 0);
        assertTrue(db.hasFailedItem());
        assertFalse(db.isAllFinished());
        DiagnosisBean failed = db.getDiagnoses().get(0);
        assertEquals(DiagnosisBean.STATE_DOWNLOAD_FAIL, failed.getState());
        assertEquals("0", failed.getDownLoadSize());

        db.insertDownloading(new DownLoadingBean("2.0", 0, "10001", "100", null, "m"));
        // clear() turns the failed row back to STATE_UPDATE and the finished one to STATE_INSTALL,
        // and empties the downloading table.
        db.clear();
        assertFalse(db.hasFailedItem());
        assertEquals(DiagnosisBean.STATE_UPDATE, db.getDiagnoses().get(0).getState());
        assertEquals(DiagnosisBean.STATE_INSTALL, db.getDiagnoses().get(1).getState());
        assertNull(db.getDownloading("10001", 0));

        db.clearDiagnosis();
        assertTrue(db.getDiagnoses().isEmpty());
    }

    @Test
    public void theResumePointIsKeptPerItem() {
        db.insertDownloading(new DownLoadingBean("2.0", 0, "10001", "0", "/src", "abc"));
        db.insertDownloading(new DownLoadingBean("3.0", 1, "10001", "7", null, null));
        // Only the size of the (10001, 0) point changes; its version and MD5 stay, and the type-1
        // point with the same id is untouched.
        db.updateDownloadSize("10001", 0, "4096");
        DownLoadingBean point = db.getDownloading("10001", 0);
        assertEquals("4096", point.getFileSize());
        assertEquals("2.0", point.getVersion());
        assertEquals("abc", point.getMd5());
        assertEquals("7", db.getDownloading("10001", 1).getFileSize());

        db.deleteDownloading("10001", 0);
        assertNull(db.getDownloading("10001", 0));
        assertNotNull(db.getDownloading("10001", 1));
        db.clearDownloading();
        assertNull(db.getDownloading("10001", 1));
    }
}
