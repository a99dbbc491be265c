/*
 * Drives the x9 main screen the way a user reaches it, by tapping the first product card on the
 * host launcher, and checks what happens at a DroneStandIn listening on port 7088. setUp points
 * the kernel at the local host, marks the beginner guide as done so the card opens the main screen
 * directly, and waits until KernelState reports a link. Each test then acts on views and polls
 * both the drone's counters and the screen through await, which advances the Robolectric main
 * looper while real threads run. The helpers read private fields, compare toasts and advance
 * looper time.
 */
package com.briritor.x9.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.briritor.x9.DroneNetwork;
import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.host.HostConstants;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.x9.R;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.ui.activity.X9MainActivity;
import com.briritor.x9.view.BulletsView;
import com.briritor.x9.view.HitEffectController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.DroneStandIn;

/** X4 camera, X6 IR battle and X14 flight-time records on the x9 main screen, from the launcher, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public class X9CameraBattleTest {
    /**
     * Shared by the tests for string lookups, the toast comparison and the vibrator service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private DroneStandIn drone;
    private ActivityController<X9MainActivity> controller;
    private X9MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Stored under the shared preference name before any activity starts, so the kernel
        // connects to this machine rather than a real drone.
        PreferenceStore.getByName(Constants.shareName).putString(KernelConfig.DEVICE_HOST_KEY, "127.0.0.1");
        // With the guide flag set, the launcher card starts X9MainActivity instead of the guide.
        PreferenceStore.getInstance().putBoolean(KernelConstants.BEGINNER_GUIDE_DONE, true);
        DroneNetwork.join(app);
        drone = new DroneStandIn(7088).start();
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(0).performClick();
        // Builds the main screen from the intent the card click queued on the host, so it starts
        // with the same extras as in the app.
        controller = Robolectric.buildActivity(X9MainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        main = controller.get();
        // Every test starts from a connected link; without this wait, early clicks would reach a
        // screen that has no session yet.
        await(() -> KernelState.connected);
    }

    @After
    public void tearDown() {
        // Runs the full lifecycle down to destroy so the screen lets go of its link before the
        // drone socket closes.
        controller.pause().stop().destroy();
        drone.stop();
    }

    @Test
    public void photoRecordFullCardAndLiveView() throws Exception {
        ViewGroup live = (ViewGroup) main.findViewById(R.id.video_view_containt);
        // The live view is added to the container at runtime, so the test waits for a child to
        // exist and report playing.
        await(() -> live.getChildCount() > 0 && ((VideoView) live.getChildAt(0)).isPlaying());
        assertEquals("rtsp://127.0.0.1/fpvview", shadowOf((VideoView) live.getChildAt(0)).getVideoPath());
        View photo = main.findViewById(R.id.img_take_photo), record = main.findViewById(R.id.img_record_video);
        photo.performClick();
        // The photo counts only when the drone has recorded it and the success toast is the latest
        // one.
        await(() -> drone.camera.photos == 1 && toast(R.string.x9_takephoto_success));
        record.performClick();
        TextView time = (TextView) main.findViewById(R.id.tv_recoding_time);
        // The timer text is compared as a string, which orders correctly because it is fixed-width
        // HH:MM:SS; for example "00:00:03" compares above "00:00:02", while "00:00:01" does not.
        await(() -> time.getText().toString().compareTo("00:00:02") >= 0 && record.isSelected());
        record.performClick();
        // Stopping the recording has to save the video on the drone, show the success toast and
        // hide the recording panel.
        await(() -> drone.camera.videos == 1 && toast(R.string.x9_video_success)
                && main.findViewById(R.id.camera_recode_layout).getVisibility() == View.GONE);
        // With this file count reported for the card, the next photo must fail, and the photos
        // counter has to stay at 1.
        drone.tfCardFiles = 1024;
        // Waits until the photo button is enabled again before it is clicked.
        await(photo::isEnabled);
        photo.performClick();
        await(() -> toast(R.string.x9_tf_fail));
        // Proves the refused photo never reached the drone's camera.
        assertEquals(1, drone.camera.photos);
    }

    @Test
    public void shootModeFireHitKillAndRevive() throws Exception {
        // Entering shoot mode has to tell the drone that the app is in a game.
        main.findViewById(R.id.ibtn_ir_shoot_model).performClick();
        await(() -> drone.battle.appInGame);
        ViewGroup overlay = (ViewGroup) main.findViewById(R.id.viewgroup);
        // Finds the BulletsView among the overlay's children and presses it once; if none is
        // present nothing is pressed and the fire-sound assertion fails.
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof BulletsView) {
                overlay.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                break;
            }
        }
        // The sound pool is a static field, so it is read with a null target.
        SoundPool sounds = (SoundPool) field(SoundPlayer.class, null, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.fire));
        await(() -> drone.battle.shotsTaken == 1);
        await(() -> shadowOf(sounds).wasResourcePlayed(R.raw.onhit));
        // A hit has to vibrate with exactly this pattern, read back from the shadow vibrator.
        assertArrayEquals(new long[]{0, 100, 20, 100}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // Gets the hit effect controller in two steps: the activity's recordPresenter field, then
        // that object's handleInput field as declared on VibrationPresenter.
        HitEffectController effect = (HitEffectController) field(VibrationPresenter.class, field(X9MainActivity.class, main, "recordPresenter"), "handleInput");
        // A kill ends the game on the drone and leaves the screen with no HP.
        await(() -> drone.battle.kills == 1 && !drone.battle.appInGame && !effect.hasHp());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.death));
        // Runs ten seconds of main-looper time at once, so that tasks posted with delays up to
        // that length run without a real wait.
        idle(10000);
        // After that time has passed, the drone is back in the game and HP has been restored.
        await(() -> drone.battle.appInGame && effect.hasHp());
    }

    @Test
    public void flightAndUseTimeRowsCarryTheDroneVersions() throws Exception {
        // The rows carry the reported firmware versions, so the test waits until both have arrived
        // before flying.
        await(() -> HostConstants.getSysVersion() != null && HostConstants.getMcuVersion() != null);
        drone.flying = true;
        // The flight lasts at least 1.5 real seconds, so the stored flight time can reach the
        // asserted minimum of 1.
        long landing = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > landing);
        drone.flying = false;
        await(() -> !DataStasicInfoHelper.getInstance().queryX9FlyTime().isEmpty());
        // A use-time row is waited for only after the link goes away, while the flight row appears
        // once the drone has landed.
        drone.stop();
        await(() -> !DataStasicInfoHelper.getInstance().queryX9UseTime().isEmpty());
        List<DataStaticInfo> flights = DataStasicInfoHelper.getInstance().queryX9FlyTime(), uses = DataStasicInfoHelper.getInstance().queryX9UseTime();
        // Takes the last row of each query as the one this run wrote.
        DataStaticInfo flight = flights.get(flights.size() - 1), use = uses.get(uses.size() - 1);
        assertTrue(Integer.parseInt(flight.getFlyTime()) >= 1 && Integer.parseInt(use.getUseTime()) >= 1);
        // Versions are stored as the decimal string of FirmwareUtils.parseVersionCode, not as the
        // raw version text the drone reports.
        assertEquals(String.valueOf(FirmwareUtils.parseVersionCode(drone.sysVersion)), flight.getSysVersion());
        assertEquals(String.valueOf(FirmwareUtils.parseVersionCode(drone.mcuVersion)), use.getMcuVersion());
    }

    /**
     * True only when the latest toast's text equals the given string resource; an older toast with
     * the same text does not count.
     */
    private boolean toast(int text) {
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a private field declared on the given class itself; pass null as the target for a
     * static field.
     */
    private static Object field(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Moves the paused main looper forward by this much virtual time, running every task that
     * falls due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to twenty real seconds; each round runs 50 ms of looper time and sleeps 20 ms
     * so the socket threads can make progress, and the test fails with "timed out" once the time
     * is used up.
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
