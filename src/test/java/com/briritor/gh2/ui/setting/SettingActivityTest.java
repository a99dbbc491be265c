package com.briritor.gh2.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.ui.calibration.CommandListener;
import com.briritor.gh2.ui.calibration.GimbalCalibrationSuccessFragment;
import com.briritor.gh2.ui.calibration.GimbalReconnectFragment;
import com.briritor.gh2.ui.main.CaliGimbalActivity;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.ui.upgrade.Gh2UpdateDetailActivity;
import com.briritor.gh2.ui.upgrade.Gh2UpdatingActivity;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.stubs.gimbal.GimbalMaintenanceStandIn;
import com.briritor.stubs.gimbal.GimbalStandIn;
import com.briritor.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.ServerStandIn;

/** G8, G9, G10 from the camera screen's settings button, with the gimbal stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.briritor.gh2.tracker")
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GimbalStandIn gimbal = GimbalStandIn.install(app);
    private ActivityController<MainMenuActivity> camera;
    private SettingActivity settings;
    /**
     * Only the update tests create it; tearDown stops it only when set.
     */
    private ServerStandIn server;

    /** The app's start with the gimbal as the last device: the gh2 card, the link ready, the settings button. */
    private void open() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PreferenceStore.getInstance().putString("ble_device_last_connection_key", GimbalStandIn.ADDRESS);
        AppConfig.isEnabled = true;
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(1).performClick();
        camera = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Nothing below works before the session is ready, so the settings button is pressed only
        // after this wait.
        until(() -> gimbal.isConnected() && SessionManager.getInstance().ready);
        camera.get().findViewById(R.id.btn_other_setting).performClick();
        settings = next(camera.get(), SettingActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        // Releasing the link and waiting until the session reports disconnected keeps a test from
        // starting on the previous test's connection.
        BleManagerProxy.getInstance().release();
        BleManagerProxy.getInstance().unregisterReceiver(app);
        until(() -> !SessionManager.getInstance().isConnected());
        if (server != null) server.stop();
    }

    private boolean until(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 10 ms real sleep and 100 ms of main-looper time, so up to 30 s of
        // looper time. The result is returned, not asserted, so callers either assert it or use it
        // as a plain wait.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return condition.call();
    }

    /** Waits for the app (and the gimbal's replies) to show the expected value. */
    private void expect(Object expected, Callable<Object> actual) throws Exception {
        // Waits first and then asserts, so a value that never arrives fails with both values in
        // the message.
        until(() -> expected.equals(actual.call()));
        assertEquals(expected, actual.call());
    }

    private void idle(long ms) throws Exception {
        // uptimeMillis is Robolectric's clock, advanced by the looper idling in until. idle(26000)
        // thus takes about 260 of until's 300 rounds, and a wait above about 30000 ms would end
        // short.
        long end = SystemClock.uptimeMillis() + ms;
        until(() -> SystemClock.uptimeMillis() >= end);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the started intent names the expected class before building that screen from
        // it; the half-second idle lets the new screen settle.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        return screen;
    }

    private static String text(Object screen, int id) {
        // Accepts an activity, searching its whole decor view, or any view such as a list row.
        View v = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the settings row of this label; gives the row's value text. */
    private String tap(int label) throws Exception {
        ListView list = (ListView) settings.findViewById(R.id.lv_setting);
        // Each row view is built fresh from the adapter and matched by its label text; the loop
        // ends only on a match.
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (settings.getString(label).equals(text(row, R.id.settig_coontent_tv))) {
                list.performItemClick(row, i, i);
                idle(200);
                // The value text comes from the row built before the click, so it shows the value
                // as it stood when tapped.
                return text(row, R.id.setting_delcare);
            }
        }
    }

    private void set(Activity screen, int list, int row, int... bars) throws Exception {
        ListView rows = (ListView) screen.findViewById(list);
        // A list id that finds no view, such as the 0 passed for the turn-speed screen, skips the
        // row click so only the bars are set.
        if (rows != null) rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // bars holds pairs of seek bar id and progress. The screen must itself be the seek bar
        // listener, since onStopTrackingTouch is called on it directly as a finished drag would.
        for (int i = 0; i < bars.length; i += 2) {
            SeekBar bar = (SeekBar) screen.findViewById(bars[i]);
            bar.setProgress(bars[i + 1]);
            ((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(bar);
        }
        // 800 ms lets the work posted by these changes run before anything is read back.
        idle(800);
    }

    private boolean sent(int cmdId) {
        for (CommandPacket p : gimbal.frames) {
            if (p.getMsgId() == 50 && p.payload.toByteArray()[4] == cmdId) return true;
        }
        return false;
    }

    @Test
    public void eachRowOpensItsScreenAndResetAsksSendsReports() throws Exception {
        open();
        // The two arrays are matched by index: each label must sit at the same place as the screen
        // class it opens.
        int[] rows = {R.string.usage_scenario, R.string.gh2_mkey_custom, R.string.cloud_speed_setting, R.string.cloud_deck_calibration,
                R.string.firmware_upgrade, R.string.video_resolution, R.string.grid_line};
        Class<?>[] screens = {UsageScenarioActivity.class, MkeyCustomActivity.class, CloudTurnActivity.class, CaliGimbalActivity.class,
                VersionsInformationActivity.class, VideoResolutionSettingActivity.class, GridLineSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            // getNextStartedActivity consumes the intent, so each check sees only the screen its
            // own tap started.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        tap(R.string.reset_cloud_deck_parameter);
        // The reset row asks first: the dialog is showing and no frame carrying 10 has gone out
        // yet.
        AlertDialog ask = (AlertDialog) settings.dialogBuilder.getDialog();
        assertTrue(ask.isShowing() && !sent(10));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming leads to frames for both 10 and 14.
        assertTrue(until(() -> sent(10) && sent(14)));
        // The result is shown in a custom toast view, so its text is read from tx_toast.
        expect(settings.getString(R.string.gh2_reset_succeed), () -> text(ShadowToast.getLatestToast().getView(), R.id.tx_toast));
    }

    @Test
    public void usageScenarioFollowGainsAndDeadZonesReachTheGimbalAndComeBack() throws Exception {
        open();
        tap(R.string.usage_scenario);
        UsageScenarioActivity usage = next(settings, UsageScenarioActivity.class);
        SwitchButton course = (SwitchButton) usage.findViewById(R.id.sbtn_course);
        // Clicking the follow row flips the switch; the second click restores the original state,
        // which the reopened screen is checked against.
        boolean on = course.getToggleOn();
        usage.findViewById(R.id.rl_course_follow).performClick();
        expect(!on, course::getToggleOn);
        usage.findViewById(R.id.rl_course_follow).performClick();
        set(usage, R.id.lv_checke, 2, R.id.sbar_course, 25, R.id.sbar_course_dead_zone, 7, R.id.sbar_pitching, 30, R.id.sbar_pitching_dead_zone, 9);
        tap(R.string.usage_scenario);
        UsageScenarioActivity again = next(settings, UsageScenarioActivity.class);
        // Row 2 was picked and the bars set to 25, 7, 30 and 9. The reopened screen shows the two
        // speeds 10 higher (35, 40) and the dead zones as set (7, 9).
        expect("35 7 40 9", () -> text(again, R.id.tv_seekbar_value) + " " + text(again, R.id.tv_seekbar_dead_zone_value) + " "
                + text(again, R.id.tv_pitching_seekbar_value) + " " + text(again, R.id.tv_pitching_seekbar_dead_zone_value));
        // The custom panel is shown for the picked row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_custom).getVisibility());
        assertEquals(on, ((SwitchButton) again.findViewById(R.id.sbtn_course)).getToggleOn());
        // The settings row now reads as the user-defined scenario.
        assertEquals(settings.getString(R.string.user_defined), tap(R.string.usage_scenario));
    }

    @Test
    public void mKeyAndTurnSpeedsReachTheGimbalAndComeBack() throws Exception {
        open();
        tap(R.string.gh2_mkey_custom);
        MkeyCustomActivity mkey = next(settings, MkeyCustomActivity.class);
        set(mkey, R.id.lv_checke_two, 1);
        set(mkey, R.id.lv_checke, 3);
        // Row 3 of the first list and row 1 of the second end up as the stored mkey states.
        expect(3, () -> PreferenceStore.getInstance().getInt("mkey_state_key"));
        expect(1, () -> PreferenceStore.getInstance().getInt("mkey_dblclick_state_key"));
        tap(R.string.cloud_speed_setting);
        set(next(settings, CloudTurnActivity.class), 0, 0, R.id.sbar_direction_speed, 20, R.id.sbar_updown_speed, 60);
        tap(R.string.cloud_speed_setting);
        CloudTurnActivity again = next(settings, CloudTurnActivity.class);
        // Direction 20 and up-down 60 come back shown as 30 and 70, again 10 above the progress
        // set.
        expect("30 70", () -> text(again, R.id.tv_turn_speed) + " " + text(again, R.id.tv_updown_speed));
    }

    @Test
    public void resolutionAndGridLineChangeTheCameraScreen() throws Exception {
        open();
        tap(R.string.video_resolution);
        VideoResolutionSettingActivity resolution = next(settings, VideoResolutionSettingActivity.class);
        set(resolution, R.id.lv_checke, ((ListView) resolution.findViewById(R.id.lv_checke)).getCount() - 1);
        tap(R.string.grid_line);
        set(next(settings, GridLineSettingActivity.class), R.id.lv_checke_grid, 2);
        // The resolution screen's last row reads back as video_resolution_two and grid row 2 as
        // the grid label.
        assertEquals(settings.getString(R.string.video_resolution_two), tap(R.string.video_resolution));
        assertEquals(settings.getString(R.string.grid), tap(R.string.grid_line));
        assertEquals(settings.getString(R.string.video_resolution_two), PreferenceStore.getInstance().getString("video_resolution_key"));
        settings.finish();
        // Pausing and resuming the camera screen makes it pick up the new settings, and the stored
        // resolution must survive that.
        camera.pause().resume();
        assertEquals(settings.getString(R.string.video_resolution_two), PreferenceStore.getInstance().getString("video_resolution_key"));
        View grid = camera.get().findViewById(R.id.grl_grid);
        // The bitmap only receives real pixels because the class runs in native graphics mode.
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        // Checks for a non-transparent pixel at the horizontal middle, one pixel above a third of
        // the height, where the test expects a grid line.
        assertTrue(drawn.getPixel(grid.getWidth() / 2, grid.getHeight() / 3 - 1) != 0);
    }

    private CaliGimbalActivity calibrate() throws Exception {
        open();
        tap(R.string.cloud_deck_calibration);
        CaliGimbalActivity cali = next(settings, CaliGimbalActivity.class);
        cali.findViewById(R.id.start_cali).performClick();
        idle(300);
        return cali;
    }

    private static Object step(CaliGimbalActivity cali) {
        // The current calibration step is whichever fragment sits in fragment_content.
        return cali.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void calibrationRunsWithProgressToSuccess() throws Exception {
        CaliGimbalActivity cali = calibrate();
        // The hint must end in a space and a percentage from 1 to 99: '… 45%' matches, while '…
        // 0%' and '… 100%' do not. This means the calibration is seen mid-run.
        assertTrue(until(() -> text(cali, R.id.show_hint).matches(".* [1-9][0-9]?%")));
        assertTrue(until(() -> step(cali) instanceof GimbalCalibrationSuccessFragment));
        assertEquals(cali.getString(R.string.gh2_cali_gimbal_success), text(cali, R.id.show_hint));
    }

    @Test
    public void aCalibrationFailureShowsTheFailureScreen() throws Exception {
        GimbalMaintenanceStandIn.of(gimbal).failCalibration = true;
        CaliGimbalActivity cali = calibrate();
        // The failure step is recognised as a fragment implementing CommandListener.
        assertTrue(until(() -> step(cali) instanceof CommandListener));
        assertEquals(cali.getString(R.string.gh2_cali_gimbal_faile), text(cali, R.id.show_hint));
    }

    @Test
    public void aLinkLostInCalibrationShowsTheReconnectScreen() throws Exception {
        CaliGimbalActivity cali = calibrate();
        shadowOf(gimbal.getDevice()).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(until(() -> step(cali) instanceof GimbalReconnectFragment));
        assertEquals(cali.getString(R.string.gh2_ble_reconnection_hint), text(cali, R.id.show_hint));
        assertEquals(cali.getString(R.string.gh2_cali_reconnect), text(cali, R.id.btn_reconnection));
    }

    private VersionsInformationActivity versions(String handle, String gimbal) throws Exception {
        tap(R.string.firmware_upgrade);
        VersionsInformationActivity shown = next(settings, VersionsInformationActivity.class);
        // The current-version line is the format string filled with the handle version and then
        // the gimbal version.
        assertEquals(shown.getString(R.string.gh2_update_cur_version, handle, gimbal), text(shown, R.id.tv_cur_version));
        return shown;
    }

    /** The server offers a gimbal image of version 121 (its first two bytes); the update runs from the versions screen. */
    private Gh2UpdatingActivity update() throws Exception {
        server = new ServerStandIn(0);
        byte[] image = new byte[4096];
        // The image's first byte is 121, matching the version the server offers.
        image[0] = 121;
        server.addFirmware(3, 5, 121, "gimbal.bin", image, null);
        // The server url goes into preferences before open, so the app has it from its start.
        PreferenceStore.getInstance().put(ComonStaticURL.KEY_SERVER_URL, server.getUrl());
        open();
        // Before the update the versions screen shows 110 for the handle and 120 for the gimbal.
        VersionsInformationActivity shown = versions("110", "120");
        shown.findViewById(R.id.btn_update).performClick();
        Gh2UpdateDetailActivity detail = next(shown, Gh2UpdateDetailActivity.class);
        detail.findViewById(R.id.btn_start_update).performClick();
        Gh2UpdatingActivity updating = next(detail, Gh2UpdatingActivity.class);
        // Returns once progress shows between 1 and 99 percent, so the transfer is under way.
        assertTrue(until(() -> text(updating, R.id.tv_updating_progress).matches(".* [1-9][0-9]?%")));
        return updating;
    }

    @Test
    public void theUpdateSendsTheImageWithProgressToTheNewVersion() throws Exception {
        Gh2UpdatingActivity updating = update();
        assertTrue(until(() -> gimbal.gimbalVersion == 121));
        // 26 s lets the update finish its closing steps; this takes about 260 of until's 300
        // rounds.
        idle(26000);
        expect(updating.getString(R.string.fimi_sdk_update_success), () -> text(updating, R.id.btn_reconnect));
        assertEquals("gimbal.bin updated", text(updating, R.id.tv_updating));
        // A fresh version query must bring the local firmware map's entry 3 to version 121.
        camera.get().sendCommand(new CalibrationResetCommand().queryFirmwareVersion());
        expect(121, () -> FirmwareManager.getInstance().getLocalFirmwareMap().get(3).getVersion());
        // Only the gimbal version changes; the handle stays 110.
        versions("110", "121");
    }

    @Test
    public void aLinkLostInTheUpdateIsReportedAsInterrupted() throws Exception {
        Gh2UpdatingActivity updating = update();
        // The link drops mid-transfer, after update() has seen progress.
        shadowOf(gimbal.getDevice()).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(until(() -> text(updating, R.id.tv_updating).contains("gimbal.bin not updated")));
        // The button shows the connect string instead of the success one.
        assertEquals(updating.getString(R.string.fimi_sdk_update_connect), text(updating, R.id.btn_reconnect));
    }
}
