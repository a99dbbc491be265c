package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.sdkkernel.connect.LinkHarness;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ConfigCommand;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.stubs.gimbal.GimbalStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {
    private final LinkHarness link = new LinkHarness();

    @After
    public void tearDown() {
        link.release();
    }

    /** G1: scan list, tap to connect, ready, versions, reconnect at the next start, disconnect. */
    @Test
    public void scanConnectReconnectDisconnect() throws Exception {
        // With no stored last address the first start has no device to go back to, so the
        // connection has to come from the scan list.
        PreferenceStore.getInstance().remove("ble_device_last_connection_key");
        link.startApp();
        // as MainMenuActivity.startScan opens it
        Intent intent = new Intent(link.app, ScanningActivity.class).putExtra(AppConfig.screenOrientationKey, 90);
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class, intent).setup();
        ScanningActivity scanning = controller.get();
        link.idle(2500);
        ListView list = scanning.findViewById(R.id.lv_ble_device);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(GimbalStandIn.NAME, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.deviceName)).getText());

        list.performItemClick(null, 0, 0);
        link.idle(1100);
        // Ready alone is not enough; the gimbal must also have received at least one frame before
        // the last ScenarioMessage can be read.
        assertTrue(link.waitFor(() -> SessionManager.getInstance().ready && link.gimbal.frames.size() > 0));
        assertEquals(0, link.last(ScenarioMessage.class).getCmdId());

        // MainMenuActivity.onConnected: the scan screen closes, the versions are asked, the address kept
        EventBus.getDefault().post(new KeyValuePair<>(AppConfig.bleConnectStateKey, ""));
        link.idle(300);
        assertEquals(GimbalStandIn.NAME, ((TextView) scanning.findViewById(R.id.tv_current_device_name)).getText());
        // The screen only finishes, it is not destroyed, so the controller is walked through
        // pause, stop and destroy by hand.
        assertTrue(scanning.isFinishing());
        controller.pause().stop().destroy();
        link.send(new CalibrationResetCommand().queryFirmwareVersion());
        List<ConfigCommand> versions = link.take(ConfigCommand.class, 2);
        assertEquals(3, versions.get(0).getSequence());
        assertEquals(link.gimbal.gimbalVersion, versions.get(0).getLength());
        assertEquals(8, versions.get(1).getSequence());

        link.remember();
        // the next start
        BleManagerProxy.getInstance().release();
        link.idle(500);
        assertFalse(SessionManager.getInstance().isConnected());
        link.startApp();
        link.idle(2500);
        assertTrue(link.waitFor(() -> SessionManager.getInstance().isConnected() && link.gimbal.isConnected()));
        // Two connections in total: the tapped one and the automatic one at the second start,
        // which opened no scan screen.
        assertEquals(2, link.gimbal.getConnections());
        // The 10 s idle covers the reconnect check, and the link must still be up after it.
        link.idle(10000);
        assertTrue("ready: the reconnect check keeps the link", link.gimbal.isConnected());

        BleManagerProxy.getInstance().disconnect(true);
        link.idle(12000);
        assertFalse(SessionManager.getInstance().isConnected());
        assertFalse(link.gimbal.isConnected());
        // The count stays at 2 through the 12 s idle, so disconnect(true) is not followed by
        // another automatic connection.
        assertEquals(2, link.gimbal.getConnections());
    }
}
