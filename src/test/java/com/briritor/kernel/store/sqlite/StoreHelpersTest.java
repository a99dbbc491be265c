/*
 * Round-trips three SQLite helper singletons: X9 statistic records split by type, GH2 use-time
 * records, and media download progress keyed by URL. Each test adds rows, queries them back and
 * checks a field, then deletes them and checks that the query comes back empty or null.
 */
package com.briritor.kernel.store.sqlite;

import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.kernel.store.sqlite.helper.MediaDownloadInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreHelpersTest {

    @Test
    public void x9RecordsAreKeptByTypeAndDeleted() {
        DataStasicInfoHelper helper = DataStasicInfoHelper.getInstance();
        DataStaticInfo fly = new DataStaticInfo();
        fly.setType((byte) 1);
        fly.setFlyTime("95");
        DataStaticInfo use = new DataStaticInfo();
        use.setType((byte) 0);
        use.setUseTime("120");
        // Type 1 carries a fly time and type 0 a use time. queryX9FlyTime must return only the
        // type 1 row, and queryX9UseTime the type 0 row.
        helper.addRecord(fly);
        helper.addRecord(use);
        List<DataStaticInfo> flights = helper.queryX9FlyTime();
        assertEquals(1, flights.size());
        assertEquals("95", flights.get(0).getFlyTime());
        // deleteList removes only the rows it is given, so the use-time row must outlive the
        // fly-time delete.
        helper.deleteList(flights);
        assertTrue(helper.queryX9FlyTime().isEmpty());
        assertEquals("120", helper.queryX9UseTime().get(0).getUseTime());
    }

    @Test
    public void gh2RecordsAreAddedAndDeleted() {
        GH2DataStasicInfoHelper helper = GH2DataStasicInfoHelper.getInstance();
        GH2DataStaticInfo info = new GH2DataStaticInfo();
        info.setUseTime(95);
        info.setGimbalVersion(3);
        helper.addRecord(info);
        List<GH2DataStaticInfo> list = helper.queryGH2UseTime();
        assertEquals(95, list.get(0).getUseTime());
        assertEquals(3, list.get(0).getGimbalVersion());
        // Deleting the queried list must leave queryGH2UseTime empty, which assumes no other GH2
        // rows are stored.
        helper.deleteList(list);
        assertTrue(helper.queryGH2UseTime().isEmpty());
    }

    @Test
    public void downloadResumePointIsUpdatedAndDeleted() {
        MediaDownloadInfoHelper helper = MediaDownloadInfoHelper.getIntance();
        MediaDownloadInfo info = new MediaDownloadInfo();
        info.setUrl("http://127.0.0.1/a.mp4");
        helper.addMediaDownloadInfo(info);
        info.setCompeleteZize(4000);
        // The update is keyed by URL. The query then reads the new 4000, and after deleteByUrl it
        // gives null.
        helper.updateMediaDownloadInfo(info.getUrl(), info);
        assertEquals(4000, helper.queryMediaDownloadInfo(info.getUrl()).getCompeleteZize());
        helper.deleteByUrl(info.getUrl());
        assertNull(helper.queryMediaDownloadInfo(info.getUrl()));
    }
}
