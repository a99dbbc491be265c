package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.presenter.AttitudeState;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.stubs.gimbal.GimbalStandIn;
import com.briritor.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextureView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The camera screen's gimbal-driven modes (G4, G5, G6), from the app's start with the gimbal stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MainMenuActivityTest.PhoneCamera.class, MainMenuMotionTest.Recorder.class, MainMenuMotionTest.Scene.class})
public class MainMenuMotionTest {
    // Attitude units per position step in the expected attitudes below, which are compared as
    // multiples of it within a tolerance.
    private static final int STEP = 4369;
    private GimbalStandIn gimbal;
    private MainMenuActivity main;

    /** The phone's encoder, keeping the time-lapse capture rate. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends MainMenuActivityTest.PhoneRecorder {
        /**
         * Static, because Robolectric creates the shadow per recorder; the value read is the last
         * rate set by any recorder.
         */
        static double rate;

        @Implementation
        protected void setCaptureRate(double fps) {
            // Only stored; the super method is not called.
            rate = fps;
        }
    }

    /** The phone camera's frames: a grey wall with a chequered target, seen as the gimbal turns. */
    @Implements(TextureView.class)
    public static class Scene extends ShadowTextureView {
        static GimbalStandIn gimbal;
        static boolean target = true;

        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.GRAY);
            int[] at = gimbal.attitude();
            // The target moves against the gimbal, 1 pixel per 16 units: at attitude {0, 0} its
            // corner is (900, 200), and at yaw 16 × 320 = 5120 it is (580, 200).
            float x = 900 - at[0] / 16f, y = 200 - at[1] / 16f;
            Paint paint = new Paint();
            if (target) {
                // A 120-pixel square in the Paint's default black, with white top-left and
                // bottom-right quarters, forms the chequered target.
                canvas.drawRect(x, y, x + 120, y + 120, paint);
                paint.setColor(Color.WHITE);
                canvas.drawRect(x, y, x + 60, y + 60, paint);
                canvas.drawRect(x + 60, y + 60, x + 120, y + 120, paint);
            }
            return frame;
        }
    }

    private void open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowCamcorderProfile.addProfile(0, 6, ShadowCamcorderProfile.createProfile(0, 6, 1, 2, 30, 4000000, 1920, 1080, 3, 96000, 44100, 1));
        // Both are static and the tracking test clears target, so each open sets them again.
        AppConfig.isEnabled = Scene.target = true;
        Scene.gimbal = gimbal = GimbalStandIn.install(RuntimeEnvironment.getApplication());
        PreferenceStore.getInstance().putString("ble_device_last_connection_key", GimbalStandIn.ADDRESS);
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewGroup) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(1).performClick();
        main = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Up to 300 rounds of idle(100); the test fails here if the session never connects and
        // becomes ready.
        assertTrue(await(() -> SessionManager.getInstance().isConnected() && SessionManager.getInstance().ready, 300));
        idle(1000);
    }

    @After
    public void close() throws Exception {
        // Finishes the screen first, then releases the proxy and its receiver, then disconnects,
        // so the next open starts with no link.
        main.finish();
        BleManagerProxy.getInstance().release();
        BleManagerProxy.getInstance().unregisterReceiver(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().disconnect();
        idle(1000);
    }

    private void idle(long ms) throws InterruptedException {
        // The real sleep is capped at 50 ms, while the looper advances by the full amount.
        Thread.sleep(Math.min(ms, 50));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private boolean await(Callable<Boolean> condition, int steps) throws Exception {
        for (int i = 0; i < steps && !condition.call(); i++) {
            idle(100);
        }
        return condition.call();
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        idle(500);
    }

    /** The camera delivers n preview frames. */
    private void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            ((CameraContainer) main.findViewById(R.id.container)).getCameraView().onSurfaceTextureUpdated(null);
            idle(100);
        }
    }

    /** Commands of msgId the gimbal got: {slot or cmdId, first s16, second s16}. */
    private List<int[]> sent(int msgId) {
        List<int[]> out = new ArrayList<>();
        // Iterates a copy, since the link thread may add frames while the list is read.
        for (CommandPacket p : new ArrayList<>(gimbal.frames)) {
            // Little-endian: byte 4 is read unsigned, and bytes 6 and 8 each start a signed 16-bit
            // value; bytes 40 01 at 6 and 7 read as 320.
            ByteBuffer b = ByteBuffer.wrap(p.payload.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            if (p.getMsgId() == msgId) out.add(new int[]{b.get(4) & 0xFF, b.getShort(6), b.getShort(8)});
        }
        return out;
    }

    private int files(int type) {
        String[] names = new File(PathUtils.getDirectory(RuntimeEnvironment.getApplication(), type)).list();
        // list returns null while the directory does not exist, and that is counted as 0.
        return names == null ? 0 : names.length;
    }

    /** Shoots a panorama of the given type; returns the gimbal's attitude at each shot. */
    private List<int[]> panorama(int type, int shots, boolean reverse) throws Exception {
        click(R.id.gh2_rbtn_panorama);
        ((ViewGroup) main.findViewById(R.id.gh2_rg_panorama)).getChildAt(type).performClick();
        ((SwitchButton) main.findViewById(R.id.gh2_panorama_sbtn_recerse)).setSwitchState(reverse);
        int photos = files(2);
        click(R.id.btn_shutter_camera);
        TextView hint = main.findViewById(R.id.gh2_stv_panorama_number_hint);
        List<int[]> at = new ArrayList<>();
        // Waits for the hint formatted with shot i of shots, then reads the attitude at that
        // moment, which is the position for that shot.
        for (int i = 1; i <= shots; i++) {
            String shot = main.getString(R.string.gh2_panorama_shoot_number, i, shots);
            assertTrue(await(() -> shot.equals(hint.getText().toString()), 100));
            at.add(gimbal.attitude());
        }
        // Only one new photo is expected, the stitched picture.
        assertTrue(await(() -> files(2) == photos + 1, 150));
        assertTrue(await(() -> main.findViewById(R.id.gh2_prl_show_image).getVisibility() == View.VISIBLE, 50));
        ImageView image = main.findViewById(R.id.gh2_zoom_iview);
        // The width must grow by 64 pixels, PhoneCamera's picture width, for each shot.
        assertEquals(64 * shots, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        main.findViewById(R.id.gh2_ibtn_close).performClick();
        return at;
    }

    /** G4: one row, then three rows turning the other way; a shot at each 24-degree step; the stitched picture saved and shown. */
    @Test
    public void panoramaStepsTheGimbalShootsAtEachStepAndShowsTheStitchedPicture() throws Exception {
        open();
        List<int[]> row = panorama(3, 3, false);
        for (int i = 0; i < 3; i++) {
            // Type 3 with three shots: shot i sits at yaw STEP × i, counting from 1, within 80
            // units.
            assertEquals(STEP * (i + 1), row.get(i)[0], 80);
        }
        List<int[]> rows = panorama(0, 9, true);
        // Reverse with nine shots: the yaw goes 2, 1, 0, then 0, 1, 2, then 2, 1, 0 while the
        // pitch moves from 1 to 0 to -1; shot 4, for example, is at yaw 0 and pitch 0.
        int[] yaw = {2, 1, 0, 0, 1, 2, 2, 1, 0}, pitch = {1, 1, 1, 0, 0, 0, -1, -1, -1};
        for (int i = 0; i < 9; i++) {
            assertEquals(STEP * yaw[i], rows.get(i)[0], 80);
            assertEquals(STEP * pitch[i], rows.get(i)[1], 50);
        }
    }

    /** G5: a time-lapse records at the interval chosen. */
    @Test
    public void timeLapseRecordsAtItsInterval() throws Exception {
        open();
        click(R.id.btn_switch_mode);
        click(R.id.rbtn_tl_photography);
        main.shootIntervalGroup.getChildAt(2).performClick();
        click(R.id.btn_shutter_record);
        // Interval choice 2 must set a capture rate of 0.5 fps, one frame every 2 s.
        assertEquals(0.5, Recorder.rate, 0.001);
    }

    /** G5: keyframes from the gimbal's attitude, each with its frame; one deleted; sent; replayed with progress while recording. */
    @Test
    public void motionTimeLapseSendsKeyframesAndTheGimbalReplaysThemWithProgress() throws Exception {
        open();
        click(R.id.btn_switch_mode);
        click(R.id.dynamic_delay_btn);
        RecyclerView gallery = main.findViewById(R.id.gallery);
        int[][] at = {{0, 0}, {STEP, -2000}, {2 * STEP, 0}};
        for (int[] a : at) {
            SessionManager.getInstance().sendCommand(new CalibrationResetCommand().createGimbalModeControl(a[0], a[1], 0, 0, (byte) 0xFE, (byte) 5, (byte) 0));
            idle(1000);
            // Looper time and real time together, for the move and for the attitude report that
            // follows it.
            Thread.sleep(800);
            gallery.getChildAt(gallery.getChildCount() - 1).findViewById(R.id.point_item).performClick();
            idle(500);
            // Two preview frames, so the new point gets its preview image.
            frames(2);
            idle(500);
        }
        List<AttitudeState> points = main.delayPresenter.getPoints();
        List<int[]> keys = sent(51);
        for (int i = 0; i < 3; i++) {
            assertNotNull(points.get(i).getPreview());
            assertEquals(at[i][0], points.get(i).getYaw(), 10);
            // Keyframes go out as message 51 with slots counted from 1, and the second value of
            // each carries the point's pitch.
            assertEquals(i + 1, keys.get(i)[0]);
            assertEquals(points.get(i).getPitch(), keys.get(i)[2]);
        }
        gallery.getChildAt(gallery.getChildCount() - 2).findViewById(R.id.del_btn).performClick();
        idle(500);
        // The delete is sent as a further message 51, whose first byte the test expects to be 103.
        assertEquals(103, sent(51).get(3)[0]);
        click(R.id.next_btn);
        main.findViewById(R.id.delay_time_view).findViewById(R.id.btn_shoot_confirm).performClick();
        // 60 × 500 ms is 30 s of looper time; the replay is then about halfway, with yaw near STEP
        // / 2 and progress between 30 and 70.
        for (int i = 0; i < 60; i++) {
            idle(500);
        }
        // The motion time-lapse records at 2.0 fps, unlike the 0.5 of the plain time-lapse.
        assertEquals(2.0, Recorder.rate, 0.001);
        assertEquals(STEP / 2, gimbal.attitude()[0], 300);
        ViewGroup strip = main.findViewById(R.id.galleryLayout);
        int half = ((ProgressBar) strip.getChildAt(0).findViewById(R.id.progressBar)).getProgress();
        assertTrue(half > 30 && half < 70);
        // A further 32 s ends the replay at {STEP, -2000}, with the strip's second point selected.
        for (int i = 0; i < 64; i++) {
            idle(500);
        }
        assertTrue(strip.getChildAt(1).findViewById(R.id.point_item).isSelected());
        assertEquals(STEP, gimbal.attitude()[0]);
        assertEquals(-2000, gimbal.attitude()[1]);
        click(R.id.btn_shutter_record);
        assertTrue(await(() -> files(3) == 1, 50));
        // The last message 51 sent before the file is written must carry 255 in its first byte.
        assertEquals(255, sent(51).get(sent(51).size() - 1)[0]);
    }

    // Scans every drawn pixel for exact Color.RED, so at least one pure red pixel is needed;
    // blended edge pixels do not count.
    private static boolean red(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] px = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(px, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        for (int p : px) {
            if (p == Color.RED) return true;
        }
        return false;
    }

    /** G6: a rectangle drawn round the target starts tracking; the gimbal follows its offsets; a lost target turns the box red; stop ends it. */
    @Test
    public void trackingFollowsTheTargetShowsTheLostColourAndStops() throws Exception {
        open();
        click(R.id.iv_follow);
        View overlay = main.findViewById(R.id.overlay), preview = main.findViewById(R.id.container);
        // The box is given in frame pixels of a 1280×720 frame and divided by sx and sy to get
        // view pixels; 890 to 1030 and 190 to 330 enclose the target at (900, 200) to (1020, 320).
        float sx = 1280f / preview.getWidth(), sy = 720f / preview.getHeight();
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 890 / sx, 190 / sy, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1030 / sx, 330 / sy, 0));
        frames(10);
        List<int[]> track = sent(53);
        // The first offset is the target's centre minus the frame's: (960, 260) − (640, 360) =
        // (320, -100).
        assertEquals(320, track.get(0)[1], 8);
        assertEquals(-100, track.get(0)[2], 8);
        // By the tenth frame the gimbal has turned far enough that the offset is near 0.
        assertEquals(0, track.get(track.size() - 1)[1], 10);
        // Centring moves the target by 320 and 100 pixels at 16 units each, giving attitudes of
        // 5120 and -1600.
        assertEquals(16 * 320, gimbal.attitude()[0], 200);
        assertEquals(-16 * 100, gimbal.attitude()[1], 200);
        assertFalse(red(overlay));
        Scene.target = false;
        frames(2);
        // Within two frames of the target disappearing, the box must be drawn in red.
        assertTrue(red(overlay));
        click(R.id.iv_follow);
        int n = sent(53).size();
        frames(3);
        // After tracking stops, further frames must add no message 53.
        assertEquals(n, sent(53).size());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
