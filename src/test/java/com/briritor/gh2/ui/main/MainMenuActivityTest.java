package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.gh2.R;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.widget.GimbalCaliProgressView;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.stubs.gimbal.GimbalStandIn;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The camera screen from the app's start (host card gh2), with the phone camera and the gimbal stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MainMenuActivityTest.PhoneCamera.class, MainMenuActivityTest.PhoneRecorder.class})
public class MainMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by open; tests call pressKey and setFault on it to make the gimbal report keys and
    // faults.
    private GimbalStandIn gimbal;
    // Assigned only in open, and exitApp uses it, so every test must call open first.
    private MainMenuActivity main;

    /** A phone's camera: the settings real cameras list, and a JPEG for each picture. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            // The max-zoom check makes the lists be appended only once, however often
            // getParameters is called.
            Camera.Parameters p = super.getParameters();
            if (p.get("max-zoom") == null) {
                // unflatten re-parses the whole key=value;key=value string, so the extra keys are
                // appended to flatten's output. A max-zoom of 10 admits the zoom of 4 set in the
                // first test.
                p.unflatten(p.flatten() + ";focus-mode-values=auto,continuous-picture,continuous-video;whitebalance-values="
                        + "auto,daylight,fluorescent,incandescent,cloudy-daylight;flash-mode-values=off,auto,on,torch;"
                        + "zoom-supported=true;max-zoom=10;zoom=0;max-exposure-compensation=2;min-exposure-compensation=-2");
            }
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 64×36 bitmap compressed to JPEG at quality 80 gives real JPEG bytes. The jpeg
            // callback is called at once, without the shutter or raw callback, so a picture
            // completes within the click that took it.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** The phone's encoder: a stopped recorder leaves a one-second MP4 at its output path. */
    @Implements(MediaRecorder.class)
    public static class PhoneRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Keeps the shadow's own stop handling before the file is written.
            super.stop();
            TextTrackImpl track = new TextTrackImpl();
            // One text line from 0 to 1000 ms gives the movie its one-second length without any
            // encoded video.
            track.getSubs().add(new TextTrackImpl.Line(0, 1000, "frame"));
            Movie movie = new Movie();
            movie.addTrack(track);
            // Written to the path the app set, so the app finds a real MP4 file where it expects
            // one when recording ends.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            } catch (Exception e) {
                // Any write failure surfaces as an unchecked exception from stop, failing the test
                // at the point where recording ends.
                throw new IllegalStateException(e);
            }
        }
    }

    private void open(boolean connected) throws Exception {
        // Granted up front so the activity's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers cameras 0 and 1 with facing equal to the id, back and front in
        // Camera.CameraInfo, so the switch-camera button has a second camera to open.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // A 1920×1080, 30 fps camcorder profile for camera 0, so recorder setup finds a profile to
        // read.
        ShadowCamcorderProfile.addProfile(0, 6, ShadowCamcorderProfile.createProfile(0, 6, 1, 2, 30, 4000000, 1920, 1080, 3, 96000, 44100, 1));
        gimbal = GimbalStandIn.install(app);
        // With connected false the stored address "x" matches no device, so the screen runs with
        // no gimbal link.
        PreferenceStore.getInstance().putString("ble_device_last_connection_key", connected ? GimbalStandIn.ADDRESS : "x");
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(1).performClick();
        main = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Up to 300 rounds of idle(100) for the session's ready flag; skipped at once when not
        // connected.
        for (int i = 0; connected && i < 300 && !SessionManager.getInstance().ready; i++) {
            idle(100);
        }
        // An extra second for the screen's own start-up work once the link is ready.
        idle(1000);
    }

    /** Leaves the app as its back key does, so the next test starts it anew. */
    @After
    public void exitApp() throws Exception {
        main.exitApp();
        // Six seconds of looper time let the work posted by the exit run before the next test.
        idle(6000);
    }

    private void idle(long ms) throws InterruptedException {
        // The real sleep, capped at 50 ms, gives the link's threads time to run, while the looper
        // still advances by the full amount; idle(2100) costs only 50 ms of wall time.
        Thread.sleep(Math.min(ms, 50));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the link and the main looper run until the condition holds (5 s at most). */
    private boolean await(Callable<Boolean> condition) throws Exception {
        // 50 rounds of idle(100): five seconds of looper time but only about 2.5 s of real sleep.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            idle(100);
        }
        return condition.call();
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        // Every click is followed by 2.1 s of looper time, so work the click posted with a delay
        // up to that has run before the next assertion.
        idle(2100);
    }

    private File[] files(int type) {
        // Type 2 holds the photos and type 3 the videos, as the counts below show; listFiles
        // returns null while the directory does not exist, so it is indexed only once a file is
        // expected.
        return new File(PathUtils.getDirectory(app, type)).listFiles();
    }

    private Camera.Parameters camera() {
        // Reads the live Camera's parameters through PhoneCamera, so the assertions see what the
        // app applied and not just what the UI shows.
        return ((CameraContainer) main.findViewById(R.id.container)).getCameraView().camera.getParameters();
    }

    /** Lays the view out at its size (the screen's for the whole window) and draws it, as a frame does. */
    private static Bitmap draw(View view) {
        // A width or height of 0 means the view has not been laid out yet, and the display's size
        // is used instead.
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Keeps the view's left and top and gives it the measured size, so getWidth and getHeight
        // below return w and h.
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** A frame after a layout pass, then the next one (the calibration bar reports its angle from the second). */
    private void frames() {
        draw(main.getWindow().getDecorView());
        draw(main.getWindow().getDecorView());
    }

    /** G2: photos (timer, white balance, flash), a paused video in one file, camera switch, zoom, grid. */
    @Test
    public void takesPhotosRecordsOneVideoSwitchesZoomsAndShowsTheGrid() throws Exception {
        open(false);
        click(R.id.rbtn_wb_daylight);
        click(R.id.rbtn_flashlamp_open);
        // Both values come from the camera itself, so the two radio clicks must have reached it.
        assertEquals("daylight", camera().getWhiteBalance());
        assertEquals("on", camera().getFlashMode());
        click(R.id.btn_shutter_camera);
        // The JPEG from PhoneCamera is written within the click's idle, so one photo exists right
        // away.
        assertEquals(1, files(2).length);
        assertTrue(main.thumbnailView.getDrawable() instanceof BitmapDrawable);
        click(R.id.timer_btn);
        click(R.id.btn_shutter_camera);
        // With the timer on, the count is still 1 right after the shutter, because the picture is
        // taken later.
        assertEquals(1, files(2).length);
        // Real time and looper time both pass here, so the timer runs out whichever of the two it
        // counts.
        Thread.sleep(3000);
        idle(1000);
        assertEquals(2, files(2).length);

        click(R.id.btn_switch_mode);
        click(R.id.btn_shutter_record);
        click(R.id.pause_btn);
        click(R.id.pause_btn);
        click(R.id.btn_shutter_record);
        // Exactly one file must appear, even though recording was paused and resumed; await allows
        // time for the file to be written after stop.
        assertTrue(await(() -> files(3).length == 1));
        assertTrue(files(3)[0].getName().startsWith("video"));

        click(R.id.btn_switch_camera);
        // Camera 1 is the second CameraInfo registered in open.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ((CameraContainer) main.findViewById(R.id.container)).zoomSeekBar.setProgress(4);
        // Seek bar progress 4 becomes camera zoom 4, inside PhoneCamera's max-zoom of 10.
        assertEquals(4, camera().getZoom());

        PreferenceStore.getInstance().putInt("grid_line_key", 2);
        EventBus.getDefault().post(new KeyValuePair<>("grid_line_refresh", ""));
        View grid = main.findViewById(R.id.grl_grid);
        // With grid_line_key 2 and the refresh event, a line is expected one pixel above a third
        // of the height at mid-width; a grid 1080 high is checked at row 359, and a value of 0
        // there means transparent, no line.
        assertTrue(draw(grid).getPixel(grid.getWidth() / 2, grid.getHeight() / 3 - 1) != 0);
    }

    /** G1: Back with nothing running leaves the camera screen. */
    @Test
    public void backWithNothingRunningLeaves() throws Exception {
        open(false);
        // onKeyDown is called directly, so the activity's own back handling decides; with nothing
        // running it must finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertTrue(main.isFinishing());
    }

    /** G3: the gimbal's shutter, record, zoom and M keys. */
    @Test
    public void gimbalKeysShootRecordZoomAndSwitch() throws Exception {
        open(true);
        // First value 0x01: the assertion after it expects one photo from this key.
        gimbal.pressKey(0x01, 0);
        assertTrue(await(() -> files(2).length == 1));
        View pause = main.findViewById(R.id.pause_btn);
        // First value 0x10 toggles recording; the pause button shows while recording and is gone
        // after the second press.
        gimbal.pressKey(0x10, 0);
        assertTrue(await(() -> pause.getVisibility() == View.VISIBLE));
        // Lets the recording run for 2.1 s of looper time before it is stopped.
        idle(2100);
        gimbal.pressKey(0x10, 0);
        assertTrue(await(() -> pause.getVisibility() == View.GONE));
        // Second value 0x20 raises the zoom to 1 and 0x10 brings it back to 0, as the awaits
        // check.
        gimbal.pressKey(0, 0x20);
        assertTrue(await(() -> camera().getZoom() == 1));
        gimbal.pressKey(0, 0x10);
        assertTrue(await(() -> camera().getZoom() == 0));
        PreferenceStore.getInstance().setInt("mkey_state_key", 3);
        // A real two-second gap between the earlier presses and the M key press.
        Thread.sleep(2000);
        // With mkey_state_key 3, the M key (second value 0x01) must take a second photo.
        gimbal.pressKey(0, 0x01);
        assertTrue(await(() -> files(2).length == 2));
        // Second value 0x03 must switch to camera 1.
        gimbal.pressKey(0, 0x03);
        assertTrue(await(() -> ShadowCamera.getLastOpenedCameraId() == 1));
    }

    private String toast() {
        // Reads tx_toast from the toast's custom view; it returns an empty string when no toast
        // has been shown, so the awaited equals stays false instead of throwing.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast)).getText().toString();
    }

    /** G7: a fault's banner and dialog, the motor and lock warnings, and clearing them. */
    @Test
    public void faultsShowTheirBannerDialogAndWarningsUntilCleared() throws Exception {
        open(true);
        View banner = main.findViewById(R.id.rl_error_vessel);
        // The dialog is child 1 of dialog_layout; its title and text are read below.
        View dialog = ((ViewGroup) main.findViewById(R.id.dialog_layout)).getChildAt(1);
        TextView title = dialog.findViewById(R.id.msg_title);
        gimbal.setFault(0, 0x21);
        idle(500);
        PreferenceStore.getInstance().setInt("mkey_state_key", 1);
        gimbal.pressKey(0, 0x01);
        assertTrue(await(() -> main.getString(R.string.gh2_lockc_loud_deck).equals(toast())));
        // A nonzero first value raises the banner, whose text starts with fault code 4's string.
        gimbal.setFault(1 << 9, 0x01);
        assertTrue(await(() -> banner.getVisibility() == View.VISIBLE));
        assertTrue(((TextView) main.findViewById(R.id.tx_error)).getText().toString().startsWith(main.getString(R.string.gh1_faultcode4)));
        // Opening the dialog from the banner shows the same fault text as its title.
        click(R.id.error_btn);
        assertEquals(main.getString(R.string.gh1_faultcode4), title.getText().toString());
        // A second value of 0x41 turns the dialog into the motor tip, which names a motor, and
        // leaves the banner invisible.
        gimbal.setFault(0, 0x41);
        assertTrue(await(() -> main.getString(R.string.motor_tip).equals(title.getText().toString())));
        assertTrue(((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString().matches("The \\w+ motor is overloaded\\..*"));
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // A zero first value with a second value of 0x01 removes the dialog.
        gimbal.setFault(0, 0x01);
        assertTrue(await(() -> dialog.getVisibility() == View.GONE));
    }

    /** G8: the horizontal calibration bar sends 0.1 degree steps within 10 degrees and shows the gimbal's reply. */
    @Test
    public void calibrationBarSendsStepsWithinTenDegreesAndShowsTheReply() throws Exception {
        open(true);
        // Zero fault values, so no banner or dialog covers the calibration view.
        gimbal.setFault(0, 0);
        EventBus.getDefault().post(new KeyValuePair<>("EnterHorCali", ""));
        idle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hor_cali_viewGroup).getVisibility());
        TextView angle = main.findViewById(R.id.show_degress);
        main.findViewById(R.id.add_calibration_btn).performClick();
        frames();
        // The add button is enabled again by the time the angle shows the gimbal's reply.
        assertTrue(await(() -> main.findViewById(R.id.add_calibration_btn).isEnabled()));
        assertEquals("0.1\u00b0", angle.getText().toString());
        GimbalCaliProgressView bar = main.findViewById(R.id.degress_progress);
        // 120 steps of 0.1 degree would come to 12.0, but the shown angle must stop at 10.0.
        for (int i = 0; i < 120; i++) {
            bar.adjust(GimbalCaliProgressView.AdjustType.add);
        }
        frames();
        idle(1000);
        assertEquals("10.0\u00b0", angle.getText().toString());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Dragging from x 1 to x -5000 goes far past the bar's left end, and the angle must stop
        // at -10.0.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -5000, 1, 0));
        frames();
        idle(1000);
        assertEquals("-10.0\u00b0", angle.getText().toString());
    }
}
