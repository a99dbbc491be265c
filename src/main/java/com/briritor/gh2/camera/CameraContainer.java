/*
 * Camera preview container that turns touches into focus and exposure actions and passes camera
 * commands to its CameraView. A tap focuses at the touch point and clears an exposure lock. A long
 * press focuses and locks exposure until the next tap, and the focus mark hides one second after
 * focusing unless it is locked. Touch and focus events are also posted on EventBus under AppConfig
 * keys. Photos are written to files: panorama shots go into a per-session cache list, other photos
 * into the photo directory with a media scan and a thumbnail callback. The zoom bar drives the
 * camera zoom and hides itself two seconds after it is last used.
 */
package com.briritor.gh2.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.util.CameraImageUtil;
import com.briritor.kernel.utils.FileNameUtils;
import com.briritor.kernel.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's preview: a CameraView with a focus mark and a zoom bar over it. Photos go to
 * the photo folder (panorama shots to a cache folder, listed for the stitcher); recording, zoom,
 * flash, white balance and exposure are passed on to the CameraView. A tap focuses there and wakes
 * the screen, a long press locks exposure until the next tap.
 */
public class CameraContainer extends RelativeLayout {

    /**
     * Receives a picture or video thumbnail; isVideo tells which.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap, boolean isVideo);
    }

    private final CameraView cameraView;
    private final FocusImageView focusView;
    public SeekBar zoomSeekBar;
    /**
     * True while the zoom bar is dragged.
     */
    public boolean isZooming = false;
    /**
     * Set only by a long press and cleared only by the next single tap. setAutoExposureLock
     * changes the camera without touching this flag.
     */
    private boolean exposureLocked = false;
    private BitmapCallback photoCallback;
    /**
     * Files are named from the session number and the list size. Session 2 with no shots yet gives
     * shot_2_0.jpg, so a new session never overwrites an earlier one's files.
     */
    private List<String> panoramaPaths = new ArrayList<>();
    private int panoramaSession = 0;
    /**
     * Filled by setLowBright(true) and restored by setLowBright(false). It always holds the value
     * read by the last true call.
     */
    private int savedExposure;
    /**
     * Created on the constructing thread, so the hide runnables run there.
     */
    private final Handler handler = new Handler();
    private final Runnable hideZoom = new Runnable() {
        @Override
        public void run() {
            zoomSeekBar.setVisibility(View.GONE);
        }
    };
    private final Runnable hideFocus = new Runnable() {
        @Override
        public void run() {
            // A long-press lock keeps the focus mark on screen.
            if (!focusView.isLocked()) {
                focusView.hideFocus();
            }
        }
    };
    private final GestureDetector gestures;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gh2_camera_container, this);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        focusView = (FocusImageView) findViewById(R.id.focus_view);
        zoomSeekBar = (SeekBar) findViewById(R.id.zoom_seek_bar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This listener also fires for setProgress calls from code, so setZoomSeekBar,
                // setZoom and switchCamera all zoom the camera through here.
                cameraView.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isZooming = true;
                // While the bar is being dragged, any pending hide is cancelled so the bar stays
                // visible.
                handler.removeCallbacks(hideZoom);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isZooming = false;
                handler.postDelayed(hideZoom, 2000L);
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the rest of the gesture coming to this
                // detector. Without it, no tap or long press would be reported.
                EventBus.getDefault().post(new KeyValuePair<>(AppConfig.screenClickDownKey, ""));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap after a long press first releases the exposure lock and posts the cancel
                // event, then focuses as usual.
                if (exposureLocked) {
                    exposureLocked = false;
                    cameraView.setAutoExposureLock(false);
                    EventBus.getDefault().post(new KeyValuePair<>(AppConfig.cancelFocusKey, ""));
                }
                focusAt(e);
                EventBus.getDefault().post(new KeyValuePair<>(AppConfig.screenClickKey, ""));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Focuses first, then locks exposure. showLocked makes hideFocus leave the mark in
                // place.
                focusAt(e);
                exposureLocked = true;
                cameraView.setAutoExposureLock(true);
                focusView.showLocked();
                EventBus.getDefault().post(new KeyValuePair<>(AppConfig.focusLongPressKey, ""));
            }
        });
    }

    private void focusAt(MotionEvent e) {
        // The mark is placed at the touch point in this view's coordinates.
        focusView.showFocusAt(new Point((int) e.getX(), (int) e.getY()));
        cameraView.touchFocus(e, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The mark hides one second after autofocus ends, whether or not focus succeeded.
                handler.postDelayed(hideFocus, 1000L);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    /**
     * A panorama shot is only kept for the stitcher; any other picture is saved and its bitmap
     * handed to the callback.
     */
    public void takePicture(BitmapCallback callback, final boolean panorama) {
        photoCallback = callback;
        cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // android.hardware.Camera stops the preview after a picture is taken, so it is
                // restarted before the data is saved.
                camera.startPreview();
                if (panorama) {
                    File dir = new File(getContext().getCacheDir(), "panorama");
                    dir.mkdirs();
                    File shot = new File(dir, "shot_" + panoramaSession + "_" + panoramaPaths.size() + ".jpg");
                    // A shot joins the stitcher's list only if its file was written.
                    if (write(shot, data)) {
                        panoramaPaths.add(shot.getAbsolutePath());
                    }
                } else {
                    // Other pictures are saved as normal photos, with a thumbnail.
                    handlePhotoData(data, true);
                }
            }
        }, callback);
    }

    /**
     * Saves JPEG data as a new photo; with showThumbnail the last photo callback gets its bitmap.
     */
    public void handlePhotoData(byte[] data, boolean showThumbnail) {
        File file = new File(PathUtils.getDirectory(getContext(), 2), FileNameUtils.createFileName(".jpg"));
        if (write(file, data)) {
            // The media scan runs only after a successful write.
            CameraImageUtil.getInstance().notifyMediaScanner(file.getAbsolutePath(), getContext());
            if (showThumbnail && photoCallback != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height, 1/16 of the
                // pixels. The bitmap is reported as a photo (isVideo false).
                options.inSampleSize = 4;
                photoCallback.onBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), false);
            }
        }
    }

    /**
     * try-with-resources closes the stream on both paths. A false result makes callers skip
     * listing or scanning the file.
     */
    private static boolean write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<String> getPanoramaPaths() {
        // Returns the live list. After resetPanorama, a reference taken earlier still holds the
        // old session's shots.
        return panoramaPaths;
    }

    /**
     * Starts a new shot list; the files stay for a stitch already under way.
     */
    public void resetPanorama() {
        panoramaPaths = new ArrayList<>();
        panoramaSession++;
    }

    public void setPanoramaPictureSize(boolean panorama) {
        cameraView.setPanoramaPictureSize(panorama);
    }

    public boolean startRecording(int profile, double captureRate, long maxDuration, boolean landscape) {
        return cameraView.startRecording(profile, captureRate, maxDuration, landscape);
    }

    /**
     * Ends the recording; its segments are joined into one video.
     */
    public void stopRecord(BitmapCallback callback) {
        photoCallback = callback;
        cameraView.setVideoStatus(CameraView.VideoState.stop);
        cameraView.stopRecording(callback);
    }

    /**
     * pause true ends the current segment, false starts the next one.
     */
    public void resumeRecording(BitmapCallback callback, boolean pause) {
        photoCallback = callback;
        cameraView.setPaused(callback, pause);
    }

    public void switchCamera() {
        cameraView.switchCamera();
        // Setting progress 0 sends zoom 0 to the new camera through the bar's listener.
        zoomSeekBar.setProgress(0);
    }

    public void releaseCamera() {
        cameraView.releaseCamera();
    }

    public int getZoom() {
        return cameraView.getZoom();
    }

    public int getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    public void setZoom(int zoom) {
        cameraView.setZoom(zoom);
        // The bar is set to the zoom the camera actually reports, which passes that same value
        // through the listener once more.
        zoomSeekBar.setProgress(cameraView.getZoom());
    }

    /**
     * Moves the zoom bar, which zooms the camera.
     */
    public void setZoomSeekBar(int zoom) {
        // The max is set before the progress, so a zoom above the old max isn't clipped. A
        // negative max zoom is clamped to 0.
        zoomSeekBar.setMax(Math.max(0, getMaxZoom()));
        zoomSeekBar.setProgress(zoom);
    }

    /**
     * Shows the zoom bar at the camera's zoom for 2 s.
     */
    public void refreshZoom() {
        zoomSeekBar.setMax(Math.max(0, getMaxZoom()));
        zoomSeekBar.setProgress(cameraView.getZoom());
        zoomSeekBar.setVisibility(View.VISIBLE);
        // Any pending hide is cancelled before rescheduling, so the bar stays up for a full 2 s
        // after the last call.
        handler.removeCallbacks(hideZoom);
        handler.postDelayed(hideZoom, 2000L);
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public void setFlashMode(CameraView.FlashMode mode, boolean save) {
        cameraView.setFlashMode(mode, save);
    }

    public CameraView.WhiteBalanceMode getWhiteBalanceMode() {
        return cameraView.getWhiteBalanceMode();
    }

    public void setWhiteBalance(CameraView.WhiteBalanceMode mode) {
        cameraView.setWhiteBalance(mode);
    }

    /**
     * Whether a long press has locked the exposure.
     */
    public boolean getIsAutoExposureLock() {
        return exposureLocked;
    }

    public void setAutoExposureLock(boolean lock) {
        cameraView.setAutoExposureLock(lock);
    }

    /**
     * true returns to continuous focus, false holds the focus where it is.
     */
    public void setCameraAutoFocus(boolean auto) {
        // camera is read straight from the CameraView and can be null. In that case only the auto
        // branch acts.
        Camera camera = cameraView.camera;
        if (auto) {
            cameraView.setAutoFocus(null);
        } else if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // Focus is switched to "auto" only when the camera supports it; otherwise the
            // parameters are left unchanged.
            if (params.getSupportedFocusModes().contains("auto")) {
                params.setFocusMode("auto");
                camera.setParameters(params);
            }
        }
    }

    /**
     * While the screen is dimmed the preview runs at the lowest exposure; false restores it.
     */
    public void setLowBright(boolean low) {
        Camera camera = cameraView.camera;
        // Without an open camera, nothing is saved or restored.
        if (camera == null) {
            return;
        }
        if (low) {
            savedExposure = cameraView.getExposureCompensation();
            // The lowest compensation the camera allows is read from its parameters each time.
            cameraView.setExposureCompensation(camera.getParameters().getMinExposureCompensation());
        } else {
            cameraView.setExposureCompensation(savedExposure);
        }
    }

    public void setBitmapPreviewCallback(CameraCallbacks.PictureCallback callback, boolean async) {
        cameraView.setFrameListener(callback, async);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback, boolean remove) {
        cameraView.applyPreviewCallback(callback, remove);
    }

    public void layoutLandscape() {
        zoomSeekBar.setRotation(0.0F);
    }

    public void layoutPortrait() {
        // In portrait the bar is turned -90°, so it runs vertically.
        zoomSeekBar.setRotation(-90.0F);
    }
}
