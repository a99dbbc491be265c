/*
 * Runs the X9 and GH2 record-upload services against a ServerStandIn whose URL is stored under
 * KEY_SERVER_URL before each test. The X9 test stores a fly-time row, starts the service, and
 * waits until the table is empty. It then checks the body recorded for X9_FLY_TIME: fly time "95"
 * and user id "0". The GH2 test makes the server refuse, waits for the refusal in its log, and
 * checks that the row remains.
 */
package com.briritor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.briritor.gh2.service.GH2RecordUploadService;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.network.entity.DataStatistics;
import com.briritor.x9.service.X9RecordUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import stub.ServerStandIn;

/** H2: the record-upload services send the stored rows and delete them only on errCode "90000". */
@RunWith(RobolectricTestRunner.class)
public class DataStatisticsManagerTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(0);
        PreferenceStore.getInstance().put(ComonStaticURL.KEY_SERVER_URL, server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 500 passes of a 10 ms sleep plus idling the main looper, so work posted to the main
     * thread runs. After about 5 s the final assert fails if the condition still does not hold.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void x9FlyTimeIsSentAndDeletedOnceStored() throws Exception {
        DataStaticInfo info = new DataStaticInfo();
        info.setType((byte) 1);
        info.setFlyTime("95");
        info.setCurrentTime("2024-05-01 10:00:00");
        DataStasicInfoHelper.getInstance().addRecord(info);

        // Flags 0 and start id 1. The test then waits for the service to empty the fly-time table.
        Robolectric.buildService(X9RecordUploadService.class).create().startCommand(0, 1);
        await(() -> DataStasicInfoHelper.getInstance().queryX9FlyTime().isEmpty());
        // Takes the first body the server received for this path and parses it as a JSON array of
        // DataStatistics.
        List<DataStatistics> sent = JSON.parseArray(server.received.get(ComonStaticURL.X9_FLY_TIME).get(0), DataStatistics.class);
        assertEquals("95", sent.get(0).getFlyTime());
        assertEquals("0", sent.get(0).getUserId());
    }

    @Test
    public void gh2UseTimeIsKeptWhenTheServerRefuses() throws Exception {
        server.refuseUploads = true;
        GH2DataStaticInfo info = new GH2DataStaticInfo();
        info.setUseTime(60);
        info.setCreateTime("2024-05-01 10:00:00");
        GH2DataStasicInfoHelper.getInstance().addRecord(info);

        Robolectric.buildService(GH2RecordUploadService.class).create().startCommand(0, 1);
        await(() -> server.log.contains("refused " + ComonStaticURL.GH2_USE_RECORD));
        // After the refusal is logged, a further 200 ms and a looper idle give any late handling
        // time to run, so a wrong delete would show in the count.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, GH2DataStasicInfoHelper.getInstance().queryGH2UseTime().size());
    }
}
