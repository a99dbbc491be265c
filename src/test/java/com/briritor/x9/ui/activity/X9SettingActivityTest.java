/*
 * Walks the settings screens under Robolectric, with each test starting at the host launcher and
 * going through the main screen. X9SettingLink provides a local drone on port 7088 and a local
 * update server. Tests change values through the real views, then poll the drone object's fields
 * or the kernel's static state to see that each command arrived. tap turns a MenuItem into a list
 * position, open follows the intent a screen started, and updateDetail registers firmware on the
 * server before waiting for the upgradable count to match.
 */
package com.briritor.x9.ui.activity;

import static com.briritor.x9.adapter.SettingAdapter.MenuItem.*;
import static com.briritor.x9.ui.activity.X9SettingLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.host.ComonStaticURL;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stub.DroneStandIn;
import stub.ServerStandIn;

/** X7 settings, X8 update, X9 calibration, X10 camera, X13 FAQ: from the launcher, against the drone and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public class X9SettingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;
    private DroneStandIn drone;
    /**
     * Kept so tearDown can destroy the main screen before the link closes.
     */
    private ActivityController<X9MainActivity> main;
    private X9SettingLink link;

    @Before
    public void setUp() throws Exception {
        link = new X9SettingLink();
        // The server and drone belong to the link, and link.close stops them; the tests keep
        // references only to inspect their state.
        server = link.server;
        drone = link.drone;
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        link.close();
    }

    @Test
    public void settingsReachTheDroneAndResetRestoresThem() throws Exception {
        X9SettingActivity settings = settings();
        tap(settings, WIFI_MANAGE);
        IndexSettingActivity wifi = open(settings, IndexSettingActivity.class);
        View save = wifi.findViewById(R.id.tv_setting_save);
        ((EditText) wifi.findViewById(R.id.et_ssdid)).setText("sky7");
        ((EditText) wifi.findViewById(R.id.et_pwd)).setText("88ab");
        // A four-character password keeps save disabled; the eight-character one set next is
        // accepted.
        assertFalse(save.isEnabled());
        ((EditText) wifi.findViewById(R.id.et_pwd)).setText("88664422");
        // Choosing 2.4 GHz is what the drone records as band 1.
        wifi.findViewById(R.id.tv_wifi_2_4).performClick();
        save.performClick();
        await(() -> wifi.findViewById(R.id.modify_loading).getVisibility() == View.GONE);
        // The drone receives the entered name with a prefix ending in "Mini_" in front of it.
        assertTrue(drone.ssid.endsWith("Mini_sky7") && drone.password.equals("88664422") && drone.band == 1);

        tap(settings, SWITCH_REMOTE_MODE);
        IndexSettingActivity mode = open(settings, IndexSettingActivity.class);
        // The mode is applied through the save button, while the sensitivity row below takes
        // effect on its own click.
        mode.findViewById(R.id.janpan_v).performClick();
        mode.findViewById(R.id.tv_setting_save).performClick();
        tap(settings, REMOTE_SENSING_SENSITIVITY);
        open(settings, IndexSettingActivity.class).findViewById(R.id.low_layout).performClick();
        // Both values are awaited together because each reaches the drone as a separate command.
        await(() -> drone.handMode == 2 && drone.sensitivity == 3);
        tap(settings, HEIGHT_LIMIT);
        View bar = open(settings, IndexSettingActivity.class).findViewById(R.id.height_seekBar);
        // The seek bar is laid out by hand to 600 px so that a move at x 300 lands mid-track.
        bar.layout(0, 0, 600, 48);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 24, 0));
        // After the move, X9Command.frameLength lies strictly between 120 and 150, and the drone
        // must end up with that same number as its height limit.
        assertTrue(X9Command.frameLength > 120 && X9Command.frameLength < 150);
        await(() -> drone.heightLimit == X9Command.frameLength);

        tap(settings, RESET_PLANE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settings finish themselves once the reset is confirmed.
        await(settings::isFinishing);
        // The values changed above return to handMode 0, band 2 and sensitivity 2.
        assertTrue(drone.handMode == 0 && drone.band == 2 && drone.sensitivity == 2);
    }

    @Test
    public void calibrationAndSixDirectionsRunOnTheDrone() throws Exception {
        X9SettingActivity settings = settings();
        tap(settings, CALIBRATION);
        X9CalibrationReadyActivity ready = open(settings, X9CalibrationReadyActivity.class);
        // The start button is used only after it becomes enabled.
        await(ready.findViewById(R.id.btn_calibration_start)::isEnabled);
        ready.findViewById(R.id.btn_calibration_start).performClick();
        X9CalibrationActivity calibration = open(ready, X9CalibrationActivity.class);
        int[] progress = {0};
        // progress keeps the highest calibrationProgress seen across polls, so a reading above 0
        // still counts if the value has fallen back by the time calibration finishes.
        await(() -> (progress[0] = Math.max(progress[0], ControlState.calibrationProgress)) > 0 && calibration.isFinishing());
        X9CalibrationResultActivity result = open(calibration, X9CalibrationResultActivity.class);
        assertEquals(result.getString(R.string.x9_calibration_success), text(result, R.id.tv_calibration_tip));

        // This screen is built directly rather than reached through the menu.
        X9CalibrationSixDirectionsActivity six = Robolectric.buildActivity(X9CalibrationSixDirectionsActivity.class).setup().get();
        six.findViewById(R.id.btn_calibration_start).performClick();
        await(() -> six.findViewById(R.id.tv_direction3).getBackground().getAlpha() == 255);
        // Direction 3 is fully opaque while direction 6 is still at alpha 100, so the highlight
        // advances one direction at a time.
        assertEquals(100, six.findViewById(R.id.tv_direction6).getBackground().getAlpha());
        await(() -> text(six, R.id.tv_calibration_tip).equals(six.getString(R.string.x9_calibration_success)));
        assertEquals(1, drone.calibType);
    }

    @Test
    public void resolutionStaysChosenAndTfCardIsEmptied() throws Exception {
        X9SettingActivity settings = settings();
        tap(settings, CAMERASETTING);
        open(settings, X9CameraSettingActivity.class).findViewById(R.id.lv_resolution_480p).performClick();
        // Choosing 480p must reach the drone before the screen is opened again.
        await(() -> drone.resolution == 480);
        tap(settings, CAMERASETTING);
        X9CameraSettingActivity camera = open(settings, X9CameraSettingActivity.class);
        // The reopened screen shows the choice made before as checked.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_resolution_check_480p).getVisibility());
        View delete = camera.findViewById(R.id.tf_delete_layout);
        await(delete::isEnabled);
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The delete row turns disabled once the drone reports no files.
        await(() -> drone.tfCardFiles == 0 && !delete.isEnabled());
    }

    @Test
    public void faqLoadsFromTheServerAndRefusesIntentLinks() throws Exception {
        X9SettingActivity settings = settings();
        tap(settings, FAQ);
        WebView web = (WebView) ((ViewGroup) open(settings, X9FaqWebActivity.class).findViewById(R.id.rl_web_view)).getChildAt(0);
        // The FAQ URL comes from ComonStaticURL, which the link pointed at the local server.
        assertEquals(ComonStaticURL.getFaqUrl(), shadowOf(web).getLastLoadedUrl());
        // True means the WebView does not load the intent URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://play#Intent;end"));
        // Pages on the FAQ server load normally.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/faq#top"));
    }

    @Test
    public void updateWaitsForTheGroundThenSendsBothImages() throws Exception {
        // A second, system image on top of the MCU image that updateDetail adds makes two
        // upgradable images.
        server.addFirmware(0, 4, 1057, "x9sys.bin", image("X9_V10sp57_1-Release", 9000), null);
        // While the drone reports flying, the update is refused with the in-sky reason.
        drone.flying = true;
        UpdateDetailActivity detail = updateDetail(2);
        View start = detail.findViewById(R.id.btn_start_update);
        await(() -> text(detail, R.id.tv_reason).equals(detail.getString(R.string.x9_update_err_insky)));
        assertFalse(start.isEnabled());
        drone.flying = false;
        await(start::isEnabled);
        start.performClick();
        X9UpdatingActivity updating = open(detail, X9UpdatingActivity.class);
        boolean[] progress = {false};
        // progress[0] latches once the status text has ended with "%", so the wait passes only if
        // a percentage was shown before success.
        await(() -> (progress[0] |= text(updating, R.id.tv_updating).endsWith("%")) && text(updating, R.id.btn_reconnect)
                .equals(updating.getString(R.string.x9_update_success)));
        // Both images were applied, and the drone reports the versions without their "X9_" prefix.
        assertTrue(drone.mcuVersion.equals("V01sp05_1-Release") && drone.sysVersion.equals("V10sp57_1-Release"));
        // The host-wide MCU version follows what the drone reports.
        assertEquals(drone.mcuVersion, HostConstants.getMcuVersion());
        updating.findViewById(R.id.btn_reconnect).performClick();
    }

    @Test
    public void imageWhoseMd5TheDroneRejectsFails() throws Exception {
        // The drone rejects the image's MD5, so the update must fail.
        drone.corruptImage = true;
        // Only the MCU image is registered, so one image is upgradable.
        UpdateDetailActivity detail = updateDetail(1);
        await(detail.findViewById(R.id.btn_start_update)::isEnabled);
        detail.findViewById(R.id.btn_start_update).performClick();
        X9UpdatingActivity updating = open(detail, X9UpdatingActivity.class);
        // On failure the reconnect button shows the connect label.
        await(() -> text(updating, R.id.btn_reconnect).equals(updating.getString(R.string.x9_update_connect)));
        assertTrue(text(updating, R.id.tv_updating).contains(updating.getString(R.string.x9_update_failed)));
        // The drone keeps the MCU version it started with.
        assertEquals("X9_V01sp03_1-Release", drone.mcuVersion);
        updating.findViewById(R.id.btn_reconnect).performClick();
    }

    private X9SettingActivity settings() throws Exception {
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(0).performClick();
        main = Robolectric.buildActivity(X9MainActivity.class, next(host)).setup();
        // The settings button is used only once KernelState reports the drone connected.
        await(() -> KernelState.connected);
        main.get().findViewById(R.id.img_setting).performClick();
        return open(main.get(), X9SettingActivity.class);
    }

    private UpdateDetailActivity updateDetail(int images) throws Exception {
        // Each update test gets this MCU image, sized 20000 bytes, with its version string at
        // offset 100.
        server.addFirmware(13, 0, 105, "x9mcu.bin", image("X9_V01sp05_1-Release", 20000), null);
        X9SettingActivity settings = settings();
        // images is the count the caller expects after adding its own firmware: 1 with the MCU
        // image alone, 2 with the system image too.
        await(() -> FirmwareUtils.getUpgradableCount() == images);
        tap(settings, FIRMWARE_UPDATE);
        IndexSettingActivity index = open(settings, IndexSettingActivity.class);
        index.findViewById(R.id.btn_update).performClick();
        return open(index, UpdateDetailActivity.class);
    }

    /** Rows follow MenuItem's order after the header. */
    private static void tap(X9SettingActivity settings, SettingAdapter.MenuItem item) {
        // Position 0 is the header, so counting starts at 1.
        int position = 1;
        for (SettingAdapter.MenuItem m : SettingAdapter.MenuItem.values()) {
            if (m == item) break;
            // position ends as 1 plus the number of earlier constants absent from menuItems; for
            // example, if the target is the third constant and one of the first two is absent, the
            // row clicked is 2.
            if (!Arrays.asList(SettingAdapter.menuItems).contains(m)) position++;
        }
        ((ListView) settings.findViewById(R.id.listview)).performItemClick(null, position, position);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return X9SettingLink.open(from, type);
    }

    private static Intent next(Activity from) {
        return X9SettingLink.next(from);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static byte[] image(String version, int size) {
        // All bytes except the version string stay zero.
        byte[] image = new byte[size];
        // The version text is copied in at offset 100; for example, "X9_V01sp05_1-Release" fills
        // bytes 100 to 119.
        System.arraycopy(version.getBytes(), 0, image, 100, version.length());
        return image;
    }
}
