/*
 * Starts a ServerStandIn holding two firmware entries and stores its URL. It then launches
 * HostMainActivity and waits until the firmware detail list has both entries. Only mcu.bin may be
 * offered: it is written to its firmware path with its full 9 bytes, while ap.bin is not written
 * at all.
 */
package com.briritor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.host.ComonStaticURL;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import stub.ServerStandIn;

/** H3: the host main screen, online, fetches the firmware list and offers only files that match their hash. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadManagerTest {

    @Test
    public void hostDownloadsTheListAndOffersOnlyMatchingFiles() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        try {
            // mcu.bin is added with null as its last argument, and ap.bin with a fixed string
            // there. Only mcu.bin is expected to be offered.
            server.addFirmware(13, 0, 1203, "mcu.bin", "mcu image".getBytes("UTF-8"), null);
            server.addFirmware(0, 4, 1204, "ap.bin", "ap image".getBytes("UTF-8"), "0123456789abcdef0123456789abcdef");
            PreferenceStore.getInstance().put(ComonStaticURL.KEY_SERVER_URL, server.getUrl());

            Robolectric.buildActivity(HostMainActivity.class).setup();
            // Reuses the polling helper of DataStatisticsManagerTest, up to 500 passes of 10 ms
            // with the main looper idled.
            DataStatisticsManagerTest.await(() -> HostConstants.getFirmwareDetail().size() == 2);
            List<UpfirewareDto> offered = HostConstants.getDownFinishedFw();
            assertEquals(1, offered.size());
            assertEquals("mcu.bin", offered.get(0).getSysName());
            // "mcu image" is 9 bytes in UTF-8, so the length shows the whole file was written.
            assertEquals(9, new File(PathUtils.getFirmwarePath("mcu.bin")).length());
            assertFalse(new File(PathUtils.getFirmwarePath("ap.bin")).exists());
        } finally {
            server.stop();
        }
    }
}
