/*
 * Drives the x9 main screen from the host launcher against a DroneStandIn, with Robolectric
 * shadows playing Wi-Fi, connectivity, location, sensors and text-to-speech. setUp grants
 * location, turns Wi-Fi on, adds orientation and accelerometer sensors and starts the drone.
 * startMain and joinDroneNetwork build the screen and put the phone on the drone's network, in
 * either order. The tests cover the Wi-Fi join dialog and status display, stick and button
 * commands that reach the drone, and warnings in the marquees and through speech. Each waits
 * through await, which advances the main looper while real threads run.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.x9.DroneNetwork;
import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.host.HostConstants;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.connection.ConnectionWatcher;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.R;
import com.briritor.x9.model.Constants;
import com.briritor.x9.presenter.X9Presenter;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.config.FlightMode;
import com.briritor.x9.view.X9MarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stub.DroneStandIn;

/** The x9 main screen from the app's start against the drone stand-in: link (X2), flight (X3), warnings (X5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public class X9MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed Wi-Fi manager; the tests set its scan results, its connection info and its saved
     * networks through it.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Sensor manager the tests add sensors to and then feed with events through tilt.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private DroneStandIn drone;
    private ActivityController<X9MainActivity> controller;
    /**
     * Copied from DroneNetwork.SSID in setUp, so every scan result and connection info uses the
     * name the app looks for.
     */
    private String droneSsid;

    @Before
    public void setUp() throws Exception {
        PreferenceStore.getByName(Constants.shareName).putString(KernelConfig.DEVICE_HOST_KEY, "127.0.0.1");
        PreferenceStore.getInstance().putBoolean(KernelConstants.BEGINNER_GUIDE_DONE, true);
        // Location permission, a GPS provider and Wi-Fi are all set up before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi.setWifiEnabled(true);
        // Orientation and accelerometer sensors are added so the gravity-control steps have
        // sensors to read.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        droneSsid = DroneNetwork.SSID;
        drone = new DroneStandIn(7088).start();
    }

    @After
    public void tearDown() {
        // controller is still null when a test failed before the screen was built.
        if (controller != null) controller.pause().stop().destroy();
        drone.stop();
        // FlightMode.currentMode is static and survives between tests, so it is set back to
        // ground.
        FlightMode.currentMode = FlightMode.GROUND;
    }

    @Test
    public void wifiDialogJoinsTheDroneAndTheScreenShowsItsStatus() throws Exception {
        // A downloaded firmware entry for model 4 with the largest possible logic version, so it
        // is newer than any version the drone reports.
        UpfirewareDto newer = new UpfirewareDto();
        newer.setModel(4);
        newer.setLogicVersion(Integer.MAX_VALUE);
        newer.setForceSign("2");
        HostConstants.setDownFinishedFw(Arrays.asList(newer));
        drone.flying = true;
        X9MainActivity main = startMain();
        // Not yet on the drone's network, the screen opens the Wi-Fi scan dialog at start.
        WifiScanDialog dialog = (WifiScanDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ScanResult home = new ScanResult(), droneNet = new ScanResult();
        home.SSID = "Home";
        droneNet.SSID = droneSsid;
        droneNet.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // Two scan results go in but only the drone's may be listed; the broadcast makes the
        // dialog reload, and idle(0) runs the queued work.
        shadowOf(wifi).setScanResults(Arrays.asList(home, droneNet));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(0);
        ListView list = (ListView) dialog.findViewById(R.id.lv_wifi);
        // The list has to be measured and laid out before getChildAt returns row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 400);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(droneSsid, ((TextView) list.getChildAt(0).findViewById(R.id.tv_ssid_name)).getText().toString());
        // Selecting the row shows its password field, which is then filled and submitted.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_ssdid)).setText("secret88");
        dialog.findViewById(R.id.btn_submit).performClick();
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // The saved configuration wraps both the SSID and the key in double quotes.
        assertEquals("\"" + droneSsid + "\"", joined.SSID);
        assertEquals("\"secret88\"", joined.preSharedKey);

        // Reports the join as done, which has to close the dialog and remove the disconnect
        // overlay.
        joinDroneNetwork();
        assertFalse(dialog.isShowing());
        await(() -> main.findViewById(R.id.img_disconnect_bg).getVisibility() == View.GONE);
        // The battery view must be within 1 of the drone's level, the signal shows the strong icon
        // for an RSSI of -45, and the fly-mode background switches to vpu because the drone is
        // flying.
        await(() -> Math.abs((Integer) field(main.findViewById(R.id.battery_view), "percent") - drone.battery) <= 1
                && shadowOf(((ImageView) main.findViewById(R.id.wifi_signal)).getDrawable()).getCreatedFromResId() == R.drawable.wifi_level_strong
                && shadowOf(main.findViewById(R.id.flyModel).getBackground()).getCreatedFromResId() == R.drawable.vpu);
        // The versions the drone reports, shown with the offer of a newer downloaded image.
        await(() -> HostConstants.getSysVersion() != null
                && ((TextView) main.findViewById(R.id.tv_fw_version)).getText().toString().contains(HostConstants.getSysVersion()));
    }

    @Test
    public void sticksTakeoffFlipHeadlessGravityAndLandReachTheDrone() throws Exception {
        X9MainActivity main = linkedMain();
        // The takeoff button only becomes enabled once telemetry has arrived.
        await(() -> main.findViewById(R.id.takeoff_btn).isEnabled());
        View left = main.findViewById(R.id.leftremote);
        float density = app.getResources().getDisplayMetrics().density;
        // The touch starts 116.5 dp from the left edge and 120 dp above the bottom of the screen,
        // within the left stick.
        float x = 116.5f * density, y = app.getResources().getDisplayMetrics().heightPixels - 120 * density;
        touch(left, MotionEvent.ACTION_DOWN, x, y);
        touch(left, MotionEvent.ACTION_MOVE, x, y - 40 * density);
        // One draw pass runs before the channels are read; the assertion that follows is made
        // after it.
        left.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // Pushing the left stick up moves channel one below the 512 centre and leaves channel two
        // at 512.
        assertTrue(X9Presenter.channelOne < 512 && X9Presenter.channelTwo == 512);
        touch(left, MotionEvent.ACTION_UP, x, y);

        main.findViewById(R.id.takeoff_btn).performClick();
        // Takeoff asks for confirmation in a dialog before anything is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takeoff_confirm).performClick();
        await(() -> drone.flying && main.findViewById(R.id.ibtn_forward_flip).isEnabled());
        // The flip button is pressed only after the more-modes button.
        main.findViewById(R.id.ibtn_more_model).performClick();
        main.findViewById(R.id.ibtn_forward_flip).performClick();
        // A running flip shows up as ControlState.actionRunning equal to 1.
        await(() -> ControlState.actionRunning == 1);
        View headless = main.findViewById(R.id.ibtn_headless_model);
        headless.performClick();
        // Headless mode is turned on through a confirm dialog, while the second press turns it off
        // with no dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(() -> (Boolean) field(drone, "headless")
                && shadowOf(headless.getBackground()).getCreatedFromResId() == R.drawable.x9_headless_model_active_selector);
        headless.performClick();
        await(() -> !(Boolean) field(drone, "headless"));

        main.findViewById(R.id.grivaty_sensor_btn).performClick();
        // Eighty level samples, flat with gravity along z, are fed before the gravity-mode dialog
        // is confirmed.
        for (int i = 0; i < 80; i++) tilt(0, 0, 9.8f);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_gravity_layout).performClick();
        // A touch on the right stick precedes the tilts; the channel four values that follow are
        // read after it.
        touch(main.findViewById(R.id.rightremote), MotionEvent.ACTION_DOWN, 200 * density, y);
        tilt(20, 0, 9.8f);
        // A 20 degree pitch maps linearly on 512 per 45 degrees: 20 × 512 / 45 = 227.6, truncated
        // to 227, giving 739.
        assertEquals(512 + (int) (20 * 512f / 45), X9Presenter.channelFour);
        // Face down, the pitch comes from the y gravity, capped at -4.5 (read as -40 degrees).
        tilt(-60, -8, -1);
        // The -40 degree reading gives 512 − 40 × 512 / 45 = 512 − 455.1 = 56.9, which becomes 56
        // when cast to short.
        assertEquals((short) (512 - 40 * 512f / 45), X9Presenter.channelFour);

        // In the air the takeoff button lands, and it stays enabled.
        assertTrue(main.findViewById(R.id.takeoff_btn).isEnabled());
        main.findViewById(R.id.takeoff_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Landing must also disable the flip button again.
        await(() -> !drone.flying && !main.findViewById(R.id.ibtn_forward_flip).isEnabled());
        // Hand takeoff goes through the same confirm dialog and must leave FlightMode away from
        // ground.
        main.findViewById(R.id.hand_takeoff_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takeoff_confirm).performClick();
        await(() -> drone.flying && FlightMode.currentMode != FlightMode.GROUND);
        // A land at once after the takeoff: the takeoff's resends must not lift the drone again.
        main.findViewById(R.id.takeoff_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(() -> !drone.flying);
        long end = System.currentTimeMillis() + 4000;
        // For four seconds the drone must stay down; the assertion inside the condition fails at
        // once if it is seen flying again.
        await(() -> {
            assertFalse(drone.flying);
            return System.currentTimeMillis() > end;
        });
    }

    @Test
    public void droneErrorShowsInTheMarqueeIsSpokenOnceAndClears() throws Exception {
        // The default locale has to be marked available before the speech engine is used.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        X9MainActivity main = linkedMain();
        // The speech engine's init callback is fired by hand with SUCCESS.
        ConnectionWatcher.getInstance(app).onInit(TextToSpeech.SUCCESS);
        String warning = app.getString(R.string.battery_weak_error);
        // A battery of 15 puts the weak-battery warning in one of the marquees.
        drone.battery = 15;
        await(() -> marqueeText(main.findViewById(R.id.viewgroup)).contains(warning));
        // Three seconds pass before counting, so that repeated telemetry would have had time to
        // speak the warning again.
        long end = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > end);
        TextToSpeech speech = (TextToSpeech) field(ConnectionWatcher.getInstance(app), "speech");
        assertEquals(1, Collections.frequency(shadowOf(speech).getSpokenTextList(), warning));
        drone.battery = 80;
        // Once the battery is back at 80, every marquee has to be empty.
        await(() -> marqueeText(main.findViewById(R.id.viewgroup)).isEmpty());

        // USB and battery-temperature-low faults: none in flight, their messages on the ground.
        drone.flying = true;
        // Both faults are raised only while the drone is flying; after landing the
        // battery-temperature-low message must appear.
        drone.faults = 1 << 22 | 1 << 25;
        long flight = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > flight);
        drone.flying = false;
        await(() -> marqueeText(main.findViewById(R.id.viewgroup)).contains(app.getString(R.string.battery_temp_low)));
    }

    /** The phone already on the drone's network when the main screen opens. */
    private X9MainActivity linkedMain() throws Exception {
        // Joins before the screen opens, so it starts already linked and needs no Wi-Fi dialog.
        joinDroneNetwork();
        X9MainActivity main = startMain();
        await(() -> main.findViewById(R.id.img_disconnect_bg).getVisibility() == View.GONE);
        return main;
    }

    private X9MainActivity startMain() {
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails early if the card opened the guide instead; setUp marks the guide as done so it
        // should not.
        assertEquals(X9MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(X9MainActivity.class, intent).setup();
        return controller.get();
    }

    /** The phone on the drone's network, as the system reports it once the join succeeds. */
    private void joinDroneNetwork() {
        // A connected Wi-Fi network info, set as the active network and sent in the state-change
        // broadcast.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(droneSsid);
        // An RSSI of -45 is the value the status test expects to show as the strong signal icon.
        shadowOf(info).setRssi(-45);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // Runs the broadcast's receivers before the caller checks the screen.
        idle(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0; with no historical samples, a MOVE jumps straight to the
        // given point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The phone's orientation (pitch, roll 0) and gravity along y and z, as its sensors report them. */
    private void tilt(float pitch, float gravityY, float gravityZ) {
        // The accelerometer sample goes first and the orientation sample second, with the pitch
        // negated in the orientation's second value.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{0, gravityY, gravityZ}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                new float[]{0, -pitch, 0}).build());
        // Lets 50 ms of looper time pass so the screen can take in the two samples before the
        // caller reads the channels.
        idle(50);
    }

    /** A field the object keeps to itself (the drone's headless flag, the battery's percent, the speech engine). */
    private static Object field(Object target, String name) {
        try {
            // Looks only at fields declared on the object's own runtime class, not on its
            // superclasses; a missing field fails the test.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The messages of the five marquees (each takes the id of the error it shows). */
    private static String marqueeText(View view) {
        // A null message is read as "null" and then removed, so a view with no error adds an empty
        // string; any literal "null" inside a real message is removed too.
        if (view instanceof X9MarqueeView) return String.valueOf(((X9MarqueeView) view).getErrorMsg()).replace("null", "");
        StringBuilder text = new StringBuilder();
        // Walks every child of a ViewGroup depth first and joins the marquee texts in layout
        // order; other views add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(marqueeText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static void idle(int millis) {
        // Moves the paused main looper forward by this much virtual time, running every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to twenty real seconds; each round runs 50 ms of looper time and sleeps 20 ms
     * so the drone's threads can move on, and the test fails with "timed out" once the time is
     * used up.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(20);
        }
    }
}
