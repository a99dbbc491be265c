/*
 * Starts the app from the host screen with GimbalStandIn installed and its address stored as the
 * last connection, opens MainMenuActivity through the second product card, waits for the session
 * to be ready, keeps it a few seconds, then disconnects. The one use-time row must then hold a use
 * time of at least 1, the gimbal and handle versions GimbalStandIn reports, and product model "1".
 */
package com.briritor.gh2.presenter.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.ui.main.MainMenuActivityTest;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.stubs.gimbal.GimbalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** G13: a gimbal session of some seconds from the app's start leaves its use-time row with both versions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainMenuActivityTest.PhoneCamera.class, instrumentedPackages = "com.briritor.gh2.tracker")
public class UseTimeRecorderTest {

    /**
     * Sleeps real time, at most 50 ms, so other threads can move on, then advances the main
     * looper's clock by the full ms and runs what falls due; idle(3000) thus sleeps 50 ms but
     * moves the clock 3 s.
     */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(Math.min(ms, 50));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void sessionLeavesUseTimeRowWithVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        GimbalStandIn gimbal = GimbalStandIn.install(app);
        PreferenceStore.getInstance().putString("ble_device_last_connection_key", GimbalStandIn.ADDRESS);
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(1).performClick();
        Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Up to 300 passes of 100 ms looper time, about 30 s of clock.
        for (int i = 0; i < 300 && !SessionManager.getInstance().ready; i++) {
            idle(100);
        }
        assertTrue(SessionManager.getInstance().ready);
        // The session is kept for 1.2 s of real time and 3 s of looper time before the disconnect
        // ends it.
        Thread.sleep(1200);
        idle(3000);
        BleManagerProxy.getInstance().disconnect(true);
        // The row is read only after the disconnect has been idled through.
        idle(500);

        List<GH2DataStaticInfo> rows = GH2DataStasicInfoHelper.getInstance().queryGH2UseTime();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getUseTime() >= 1);
        assertEquals(gimbal.gimbalVersion, rows.get(0).getGimbalVersion());
        assertEquals(gimbal.handleVersion, rows.get(0).getHandleVersion());
        assertEquals("1", rows.get(0).getProductModel());
    }
}
