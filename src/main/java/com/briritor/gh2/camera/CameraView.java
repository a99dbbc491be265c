/*
 * Shows a live camera preview on a TextureView through the android.hardware.Camera API, and
 * records, pauses and resumes video with MediaRecorder. The TextureView listener callbacks drive
 * the lifecycle. An available texture starts the preview through setCameraParameters, size changes
 * and an orientation listener keep the preview size and JPEG rotation current, and a destroyed
 * texture releases the camera. Parameters are cached per camera in frontParameters and
 * rearParameters, so settings survive switching and recording. Recording writes temp_ segments;
 * pausing merges them, stopping merges or renames them and then thumbnails the result on
 * background threads, and EventBus posts announce each status change.
 */
package com.briritor.gh2.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.util.CameraImageUtil;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FileNameUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the TextureView listener and CameraCallbacks. The camera opens in the
 * constructor, before any texture exists, and the preview starts only once
 * onSurfaceTextureAvailable delivers a texture.
 */
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener, CameraCallbacks {
    private Context context;
    public Camera camera;
    SurfaceTexture surfaceTexture;

    /**
     * Last flash mode saved by setFlashMode with save true; a call with save false applies a mode
     * without changing this value.
     */
    private FlashMode flashMode = FlashMode.OFF;
    private WhiteBalanceMode whiteBalanceMode = WhiteBalanceMode.AUTO;
    /**
     * Zoom index last applied successfully. finishRecording applies it again after recording, and
     * it resets to 0 when setZoom runs without a camera.
     */
    private int zoom = 0;
    /**
     * Device orientation rounded to 0, 90, 180 or 270 by the orientation listener. It feeds the
     * JPEG rotation, the recording orientation hint and the toast layout.
     */
    public int displayOrientation = 0;
    /**
     * Cleared by the orientation listener when the orientation changes, so the next size update
     * skips setPreviewSize once and sets this back to true.
     */
    private boolean resizePending = true;
    /**
     * Chooses which camera openCamera opens, and which of the two Parameters caches and resolution
     * fields each setter reads and writes.
     */
    private boolean useFrontCamera = false;

    /**
     * Receives a copied preview frame on every texture update while a session is connected.
     */
    CameraCallbacks.PictureCallback bitmapListener;
    Handler handler = new Handler();

    /**
     * recordProfile through landscape keep the last startRecording arguments, so setPaused can
     * start the next segment with the same settings.
     */
    private int recordProfile;
    private double captureRate;
    private long maxDuration;
    //视频旋转方向
    private boolean landscape;
    private boolean recordingStarted = false;
    private MediaRecorder mediaRecorder;
    /**
     * Recording phase: ideal before and between recordings, pause while paused, resume after a
     * resumed segment starts, stop once finished. It picks the merged file name and decides
     * whether finishing merges and thumbnails.
     */
    public VideoState videoState = VideoState.ideal;
    /**
     * Parameters last read or set for each camera. openCamera reapplies the cached set when it
     * opens that camera, and several setters modify the cached object in place.
     */
    public Camera.Parameters frontParameters;
    public Camera.Parameters rearParameters;
    /**
     * Parameters built by the latest setCameraParameters; finishRecording passes them to
     * setAutoFocus to restore the focus mode.
     */
    Camera.Parameters currentParameters;
    /**
     * Values of video_resolution_key saved per camera; setCameraParameters writes them back so the
     * preference follows the open camera.
     */
    String frontResolution;
    String rearResolution;

    /**
     * 当前录制视频文件的路径
     */
    private String videoPath = null;
    int previewRotation = 0;

    /**
     * Field initialisers run after the TextureView constructor, so getContext already returns the
     * context here.
     */
    String videoDirectory = PathUtils.getDirectory(getContext(), 3);//video文件夹路径

    /**
     * Opens the camera at once. getSurfaceTexture is normally still null at this point, so the
     * preview starts only when onSurfaceTextureAvailable supplies the texture.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        openCamera();
        surfaceTexture = getSurfaceTexture();
        setSurfaceTextureListener(this);
    }

    public CameraView(Context context) {
        super(context);
        this.context = context;
        openCamera();
        surfaceTexture = getSurfaceTexture();
        setSurfaceTextureListener(this);
    }



    /**
     * Clearing supportHighProfileKey first makes setCameraParameters recompute it and rewrite
     * video_resolution_key from the field saved here for the open side. A null argument reads the
     * parameters from the camera; otherwise the given set is applied. A NullPointerException, as
     * when no camera could be opened, shows a toast oriented by displayOrientation and returns
     * false. Any other exception is only printed, and true is returned.
     */
    public boolean startPreview(Camera.Parameters backupParameters) {
        boolean result = true;
        try {
            PreferenceStore.getInstance().putString(KernelConstants.supportHighProfileKey, "");
            if (!useFrontCamera) {
                rearResolution = PreferenceStore.getInstance().getString("video_resolution_key", "");
            } else {
                frontResolution = PreferenceStore.getInstance().getString("video_resolution_key", "");
            }
            // The texture-destroyed path releases the camera and sets it to null, so it is
            // reopened here when the texture comes back.
            if (camera == null) {
                openCamera();
            }
            if (backupParameters == null) {
                setCameraParameters(null);
            } else {
                setCameraParameters(backupParameters);
            }
            // The texture is attached before startPreview, since the camera needs a target to draw
            // the preview into.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof NullPointerException) {
                Context myContext = this.getContext();
                String str = this.getResources().getString(R.string.gh2_camera_open_unusual);
                int duration = Toast.LENGTH_SHORT;
                ToastUtil.showCustomToast(myContext, str, duration, displayOrientation == 0);
                result = false;
            }
        }
        return result;
    }

    /**
     * Reapplies the JPEG rotation, then resizes the preview unless the orientation listener has
     * just cleared resizePending. In that case this one update is skipped and the flag is set
     * again.
     */
    public void updatePreviewSize(int width, int height) {
        applyDisplayRotation();
        if (camera != null && this.resizePending) {
            setPreviewSize(width, height);
        } else {
            resizePending = true;
        }
    }

    /**
     * Stores the new texture, builds the parameters and starts the preview, then picks a preview
     * size that matches the view's width and height.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        startPreview(null);
        updatePreviewSize(width, height);
    }

    /**
     * SurfaceHolder version of the same lifecycle: creation starts the preview, a change resizes
     * it, and destruction ends recording and stops the preview without releasing the camera.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startPreview(null);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            updatePreviewSize(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopRecording(null);
            if (camera != null) {
                camera.stopPreview();
            }
        }
    };

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updatePreviewSize(width, height);
    }

    /**
     * Stops any recording before releasing the camera, because the recorder is using it. Returning
     * true tells TextureView that the texture may be released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (isRecording()) {
            stopRecording(null);
        }
        surfaceTexture = null;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return true;
    }

    /**
     * Latest frame copied from the texture; releaseCamera clears it.
     */
    Bitmap lastBitmap;

    /**
     * Runs for each new preview frame. getBitmap copies the texture into a new 1280x720 bitmap, so
     * frames are copied only while a listener is set and the session manager reports a connection.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (bitmapListener != null && SessionManager.getInstance().isConnected()) {
            lastBitmap = getBitmap(1280, 720);
            if (camera != null) {
                bitmapListener.onPictureTaken(lastBitmap, camera);
            }
        }
    }

    /**
     * Recording is defined by a live MediaRecorder; finishRecording and failed starts set it back
     * to null.
     */
    protected boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * Starts one recording segment and returns true only when the recorder started. The camera is
     * unlocked so MediaRecorder can use it, and every failure path releases the recorder and locks
     * the camera again. The profile must exist; an unknown profile leaves result false and writes
     * no segment. The setters follow MediaRecorder's required order: sources, output format,
     * encoders and sizes, output file, then prepare and start.
     */
    public boolean startRecording(int recordProfile, double captureRate, long maxDuration, boolean landscape) {
        boolean result = false;
        // A segment started after a pause is marked resume, and a new recording after a stop goes
        // back to ideal. The state decides the naming in mergeTempFiles and whether
        // finishRecording merges.
        if (videoState == VideoState.pause) {
            videoState = VideoState.resume;
        } else if (videoState == VideoState.stop) {
            videoState = VideoState.ideal;
        }
        this.recordProfile = recordProfile;
        this.captureRate = captureRate;
        this.maxDuration = maxDuration;
        this.landscape = landscape;
        if (camera == null) {
            openCamera();
        }
        if (camera != null) {
            try {
                camera.unlock();
                // An existing recorder is reset to its initial state so it can be configured again
                // instead of being replaced.
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                } else {
                    mediaRecorder.reset();
                }
                mediaRecorder.setCamera(camera);
                if (CamcorderProfile.hasProfile(recordProfile)) {
                    CamcorderProfile camcorderProfile = CamcorderProfile.get(recordProfile);
                    // Audio is skipped while AppConfig.isScanning is set. The audio encoder block
                    // below checks the same flag, so the recorder gets either an audio source with
                    // its encoder or neither.
                    if (!AppConfig.isScanning) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
                    mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
                    mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                    mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
                    mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
                    if (!AppConfig.isScanning) {
                        mediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
                        mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
                        mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
                        mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
                    }
                    // captureRate is read as seconds between frames. Above about 1/30 s its
                    // reciprocal is passed as frames per second for time-lapse. Example: 2.0 gives
                    // a capture rate of 0.5 frames per second, while 0 leaves normal recording.
                    if (captureRate > 0.0333) {
                        mediaRecorder.setCaptureRate(1 / captureRate);
                    }
                    // Landscape recordings get a rotation hint from displayOrientation; portrait
                    // ones always get 0. Front camera: 90 or 270 give 0, 180 gives 90, and 0 gives
                    // 270. Rear camera, in the else branch: 0 gives 90, 90 gives 0, 180 gives 270,
                    // and 270 wraps to 0.
                    if ((useFrontCamera)) {
                        if (landscape) {
                            if (displayOrientation == 270 || displayOrientation == 90) {
                                mediaRecorder.setOrientationHint(0);
                            } else if (displayOrientation == 180) {
                                mediaRecorder.setOrientationHint(90);
                            } else {
                                mediaRecorder.setOrientationHint(displayOrientation == 0 ? 270 : displayOrientation + 90);
                            }
                        } else {
                            mediaRecorder.setOrientationHint(0);
                        }
                    } else {
                        if (landscape) {
                            if (displayOrientation == 90) {
                                mediaRecorder.setOrientationHint(0);
                            } else {
                                mediaRecorder.setOrientationHint(displayOrientation + 90 == 360 ? 0 : displayOrientation + 90);
                            }
                        } else {
                            mediaRecorder.setOrientationHint(0);
                        }
                    }
                    // Creates the video folder on demand, before the output path inside it is set.
                    File file = new File(videoDirectory);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Every segment name starts with temp_ so mergeTempFiles can find it. The two
                    // retryLimit variants insert a mode tag after the prefix but keep temp_ in the
                    // name. Example: a generated X.mp4 becomes temp_X.mp4, or temp_delay_modeX.mp4
                    // when retryLimit is 1.
                    String mp4 = FileNameUtils.createFileName(".mp4");
                    String fileName = "temp_" + mp4;
                    if (AppConfig.retryLimit == 1) {
                        fileName = fileName.replace("temp_", "temp_delay_mode");
                    } else if (AppConfig.retryLimit == 2) {
                        fileName = fileName.replace("temp_", "temp_dynamic_mode");
                    }
                    videoPath = videoDirectory + File.separator + fileName;
                    File videoFile = new File(videoPath);
                    mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                    //录制单文件大小设置为不限制
                    mediaRecorder.setMaxFileSize(-624951296L);
                    // maxDuration is in seconds of shooting; the recorder counts the time of the
                    // file, which a time-lapse shortens by captureRate * frame rate. It refuses
                    // limits of 100 ms or less, so those leave the file unlimited.
                    long maxDurationMs = maxDuration * 1000;
                    if (captureRate > 0.0333) {
                        // Example: 60 s at captureRate 0.5 with a 30 fps profile gives 60000 / 15
                        // = 4000 ms of file time.
                        maxDurationMs = (long) (maxDurationMs / (captureRate * camcorderProfile.videoFrameRate));
                    }
                    if (maxDurationMs > 100) {
                        mediaRecorder.setMaxDuration((int) maxDurationMs);
                    }
                    // Any info event, including reaching the duration limit, posts the stop-record
                    // event on EventBus instead of stopping the recorder here.
                    mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                        @Override
                        public void onInfo(MediaRecorder mr, int what, int extra) {
                            EventBus.getDefault().post(new KeyValuePair<>("event_bus_stop_record", ""));
                        }
                    });
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    // Installs the stored preview callback on the camera again once the recorder
                    // has started.
                    if (this.previewCallback != null) {
                        applyPreviewCallback(previewCallback, false);
                    }
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any failure the half-configured recorder is released and the camera is locked
            // back to this process, so preview and settings calls keep working.
            if (!result) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                try {
                    camera.lock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 录制视频结束调用
     */
    public void stopRecording(final CameraContainer.BitmapCallback listener) {
        // Posts the stop status even when no recorder was running, as on the surfaceDestroyed
        // path.
        finishRecording(listener);
        EventBus.getDefault().post(new KeyValuePair<>(AppConfig.recordStatusKey, "stop"));
    }

    /**
     * 合并分割保存的视频
     */
    private void mergeTempFiles() {
        // Collects every name containing temp_ in the video folder. This includes temp_0_ merged
        // results and the mode-tagged names.
        File dir = new File(videoDirectory);
        if (dir != null && dir.exists()) {
            //得到所有分段保存的视频文件
            final File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains("temp_");
                }
            });
            if (files != null) {
                // With two or more segments, only the first two entries are merged, the older one
                // by modification time first. The output name comes from the first entry: temp_0_
                // is folded to temp_, then temp_ becomes temp_0_ while paused, so the result stays
                // a segment for the next merge, or video otherwise. Example: temp_X.mp4 becomes
                // temp_0_X.mp4 while paused and videoX.mp4 after a stop.
                if (files.length > 1) {
                    String filePath = files[0].getAbsolutePath().replace("temp_0_", "temp_").replace("temp_", videoState == VideoState.pause ? "temp_0_" : "video");
                    // videoPath is updated before merging, so the thumbnail step reads the merged
                    // path.
                    videoPath = filePath;
                    if (files[0].lastModified() > files[1].lastModified()) {
                        FileNameUtils.mergeVideos(filePath, files[1].getAbsolutePath(), files[0].getAbsolutePath());
                    } else {
                        FileNameUtils.mergeVideos(filePath, files[0].getAbsolutePath(), files[1].getAbsolutePath());
                    }
                } else if (files.length == 1) {
                    // A single segment is only renamed on stop, before this method returns, so
                    // videoPath is already updated for the thumbnail.
                    if (files[0] != null && videoState == VideoState.stop) {
                        String rename = files[0].getAbsolutePath().replace("temp_0_", "temp_").replace("temp_", "video");
                        files[0].renameTo(new File(rename));
                        videoPath = rename;
                    }
                }
            }
        }
    }

    /**
     * Toggles the camera flag first, so the branch below caches the Parameters and resolution of
     * the camera being closed: switching to front saves the rear set. Clearing
     * supportHighProfileKey lets setCameraParameters restore the preference for the newly opened
     * side. Zoom restarts at 0 and the last chosen preview size is reused. If the new camera fails
     * to open, the exception that follows is caught and no preview runs.
     */
    public void switchCamera() {
        Camera cam = camera;
        try {
            if (cam != null) {
                useFrontCamera = !useFrontCamera;
                if (useFrontCamera) {
                    rearParameters = camera.getParameters();
                    rearResolution = PreferenceStore.getInstance().getString("video_resolution_key", "");
                } else {
                    frontParameters = camera.getParameters();
                    frontResolution = PreferenceStore.getInstance().getString("video_resolution_key", "");
                }
                PreferenceStore.getInstance().putString(KernelConstants.supportHighProfileKey, "");
                releaseCamera();
                openCamera();
                setZoom(0);
                setCameraParameters(null);
                applyDisplayRotation();
                if (previewSize != null) {
                    setPreviewSize(previewSize.width, previewSize.height);
                }
                // The new Camera instance has no preview target yet, so the texture is attached
                // again before the preview starts.
                camera.setPreviewTexture(surfaceTexture);
                if (this.previewCallback != null) {
                    applyPreviewCallback(previewCallback, false);
                }
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录制视频暂停调用
     */
    public void setPaused(final CameraContainer.BitmapCallback listener, boolean pause) {
        // Pausing ends the current segment and merges it with any earlier one into a temp_0_ file.
        // Resuming starts a fresh segment with the arguments saved by the last startRecording.
        if (pause) {
            videoState = VideoState.pause;
            finishRecording(listener);
            mergeTempFiles();
            EventBus.getDefault().post(new KeyValuePair<>(AppConfig.recordStatusKey, "pause"));
        } else {
            startRecording(recordProfile, captureRate, maxDuration, landscape);
            EventBus.getDefault().post(new KeyValuePair<>(AppConfig.recordStatusKey, "resume"));
        }
    }

    /**
     * 停止录制，释放MediaRecorder并恢复预览
     */
    private void finishRecording(final CameraContainer.BitmapCallback listener) {
        // A stop from ideal becomes stop, while pause and resume keep their value. Only stop or
        // ideal lead to the merge and thumbnail thread below.
        if (videoState == VideoState.ideal) {
            videoState = VideoState.stop;
        }
        try {
            if (mediaRecorder != null) {
                // stop() throws if no frames were recorded. The recorder is still released below.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // reset then release frees the recorder. Setting it to null makes isRecording
                // false, which the setAutoFocus call further down relies on.
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (camera != null) {
                // reconnect takes the camera back from MediaRecorder after startRecording unlocked
                // it. The preview is then restarted and the callback reinstalled.
                camera.reconnect();
                camera.stopPreview();
                camera.startPreview();
                if (this.previewCallback != null) {
                    applyPreviewCallback(previewCallback, false);
                }
                // Refreshes the cache for the open camera, so later setters start from the
                // parameters left after recording.
                if (useFrontCamera) {
                    frontParameters = camera.getParameters();
                } else {
                    rearParameters = camera.getParameters();
                }
                // With the recorder gone, setAutoFocus switches back to continuous-picture focus
                // where the camera supports it.
                if (currentParameters != null) {
                    setAutoFocus(currentParameters);
                } else {
                    setAutoFocus(null);
                }
                //开启视频录制之前设置的焦距初始值
                setZoom(zoom);
                //通知媒体库扫描生成的视频
                CameraImageUtil.getInstance().notifyMediaScanner(videoPath, context);
                if (videoState == VideoState.stop || videoState == VideoState.ideal) {
                    if (videoPath != null && !"".equals(videoPath)) {
                        // Merging and thumbnail creation run off the calling thread, in that
                        // order, so the thumbnail is taken from the merged or renamed video.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mergeTempFiles();
                                saveVideoThumbnail(listener);
                            }
                        }).start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 截取视频一帧保存为视频缩略图
     */
    private void saveVideoThumbnail(final CameraContainer.BitmapCallback callback) {
        // Extracts a MINI_KIND frame on another thread and writes it as a JPEG at quality 50 in
        // the thumbnail folder, under the video's name with every mp4 in it replaced by jpg. The
        // callback, when given, runs on that background thread with the bitmap. If no bitmap is
        // produced, nothing is written and no callback runs.
        if (videoPath != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bitmap != null) {
                        try {
                            String videoThumbnailDirectory = PathUtils.getDirectory(getContext(), 2);
                            File directory = new File(videoThumbnailDirectory);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            File videoFile = new File(videoPath);
                            File thumbnailFile = new File(directory + File.separator + videoFile.getName().replace("mp4", "jpg"));
                            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            out.flush();
                            out.close();
                            if (callback != null) {
                                callback.onBitmap(bitmap, true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * A value set here decides the next naming and merge choices in finishRecording and
     * mergeTempFiles.
     */
    public void setVideoStatus(VideoState state) {
        this.videoState = state;
    }


    /**
     * Releases any open camera, then opens the rear one with Camera.open, or the first camera
     * whose facing is 1 (front-facing), and reapplies that side's cached Parameters. Returns false
     * only when opening or applying the parameters throws. With no front camera the loop finds
     * nothing, so camera stays null and true is returned.
     */
    private boolean openCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!useFrontCamera) {
            try {
                camera = Camera.open();
                if (rearParameters != null) {
                    camera.setParameters(rearParameters);
                }
            } catch (Exception e) {
                camera = null;
                return false;
            }
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                //如果当前机器支持前置摄像头，则开启前置摄像头
                if (info.facing == 1) {
                    try {
                        camera = Camera.open(i);
                        if (frontParameters != null) {
                            camera.setParameters(frontParameters);
                        }
                    } catch (Exception e) {
                        camera = null;
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * Builds the flash parameters from the live camera, saves them in the open side's cache and
     * applies them. Without a camera nothing happens, and the remembered mode is not updated
     * either.
     */
    public void setFlashMode(FlashMode flashMode, boolean save) {
        if (camera != null) {

            if (save) {
                this.flashMode = flashMode;
            }
            Camera.Parameters params = camera.getParameters();
            switch (flashMode) {
                case OFF:
                    params.setFlashMode("off");
                    break;
                case AUTO:
                    params.setFlashMode("auto");
                    break;
                case ON:
                    params.setFlashMode("on");
                    break;
                case TORCH:
                    params.setFlashMode("torch");
                    break;
            }
            if (useFrontCamera) {
                frontParameters = params;
            } else {
                rearParameters = params;
            }
            camera.setParameters(params);
        }
    }

    /**
     * Without a camera AUTO is returned and the field is left alone. Otherwise the open side's
     * cache is refreshed from the camera, and its white-balance string is matched
     * case-insensitively against the enum names; CLOUDY_DAYLIGHT has its underscore turned into a
     * hyphen. An unmatched value or a failed read keeps the previous mode.
     */
    public WhiteBalanceMode getWhiteBalanceMode() {
        if (camera == null) {
            return WhiteBalanceMode.AUTO;
        } else {
            if (!useFrontCamera) {
                try {
                    this.rearParameters = camera.getParameters();
                    if (WhiteBalanceMode.AUTO.toString().equalsIgnoreCase(this.rearParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.AUTO;
                    } else if (WhiteBalanceMode.CLOUDY_DAYLIGHT.toString().replace("_", "-").equalsIgnoreCase(this.rearParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.CLOUDY_DAYLIGHT;
                    } else if (WhiteBalanceMode.DAYLIGHT.toString().equalsIgnoreCase(this.rearParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.DAYLIGHT;
                    } else if (WhiteBalanceMode.FLUORESCENT.toString().equalsIgnoreCase(this.rearParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.FLUORESCENT;
                    } else if (WhiteBalanceMode.INCANDESCENT.toString().equalsIgnoreCase(this.rearParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.INCANDESCENT;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    this.frontParameters = camera.getParameters();
                    if (WhiteBalanceMode.AUTO.toString().equalsIgnoreCase(this.frontParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.AUTO;
                    } else if (WhiteBalanceMode.CLOUDY_DAYLIGHT.toString().replace("_", "-").equalsIgnoreCase(this.frontParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.CLOUDY_DAYLIGHT;
                    } else if (WhiteBalanceMode.DAYLIGHT.toString().equalsIgnoreCase(this.frontParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.DAYLIGHT;
                    } else if (WhiteBalanceMode.FLUORESCENT.toString().equalsIgnoreCase(this.frontParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.FLUORESCENT;
                    } else if (WhiteBalanceMode.INCANDESCENT.toString().equalsIgnoreCase(this.frontParameters.getWhiteBalance())) {
                        whiteBalanceMode = WhiteBalanceMode.INCANDESCENT;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return whiteBalanceMode;
        }
    }

    /**
     * Stores the requested mode even when the camera lacks it; the camera then falls back to auto
     * while the field keeps the request. The parameters are cached for the open side before being
     * applied.
     */
    public void setWhiteBalance(WhiteBalanceMode whiteBalance) {
        this.whiteBalanceMode = whiteBalance;
        Camera cam = camera;
        try {
            if (cam != null) {
                Camera.Parameters params = camera.getParameters();
                List<String> supportedWhiteBalance = params.getSupportedWhiteBalance();
                if (whiteBalance == WhiteBalanceMode.AUTO && supportedWhiteBalance.contains("auto")) {
                    params.setWhiteBalance("auto");
                } else if (whiteBalance == WhiteBalanceMode.DAYLIGHT && supportedWhiteBalance.contains("daylight")) {
                    params.setWhiteBalance("daylight");
                } else if (whiteBalance == WhiteBalanceMode.FLUORESCENT && supportedWhiteBalance.contains("fluorescent")) {
                    params.setWhiteBalance("fluorescent");
                } else if (whiteBalance == WhiteBalanceMode.INCANDESCENT && supportedWhiteBalance.contains("incandescent")) {
                    params.setWhiteBalance("incandescent");
                } else if (whiteBalance == WhiteBalanceMode.CLOUDY_DAYLIGHT && supportedWhiteBalance.contains("cloudy-daylight")) {
                    params.setWhiteBalance("cloudy-daylight");
                } else {
                    params.setWhiteBalance("auto");
                }
                if (useFrontCamera) {
                    frontParameters = params;
                } else {
                    rearParameters = params;
                }
                camera.setParameters(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No raw callback is passed, so the JPEG data goes to listener after the shutter callback.
     * Without a camera the exception is only printed.
     */
    public void takePicture(final Camera.PictureCallback listener, final CameraContainer.BitmapCallback callback) {
        try {
            camera.takePicture(shutterCallback, null, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            Log.i("CameraView", "myShutterCallback:onShutter...");
        }
    };

    /**
     * Converts the touch into a 300-unit focus square and a 450-unit metering square in camera
     * coordinates, then runs a one-shot auto focus. Each area is set only when the camera supports
     * at least one, with the highest weight of 1000. setAutoFocus later restores continuous focus.
     */
    public void touchFocus(MotionEvent event, Camera.AutoFocusCallback listener) {
        try {
            if (camera != null) {
                Rect focusRect = this.calculateFocusArea(event.getRawX(), event.getRawY(), 1.0F);
                Rect meteringRect = this.calculateFocusArea(event.getRawX(), event.getRawY(), 1.5F);
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode("auto");
                if (params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusRectList = new ArrayList<>();
                    focusRectList.add(new Camera.Area(focusRect, 1000));
                    params.setFocusAreas(focusRectList);
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringRectList = new ArrayList<>();
                    meteringRectList.add(new Camera.Area(meteringRect, 1000));
                    params.setMeteringAreas(meteringRectList);
                }
                camera.setParameters(params);
                camera.autoFocus(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将屏幕坐标换算为相机区域坐标(-1000~1000)
    private Rect calculateFocusArea(float x, float y, float coefficient) {
        // Example: raw x 640 over a 1280-wide preview maps to centerX 0, and with coefficient 1.0
        // the square runs from -150 to 150. Right and bottom come from the clamped left and top,
        // so near an edge the square shrinks: centerX 1000 gives left 850 and right 1000.
        int areaSize = Float.valueOf(300.0F * coefficient).intValue();
        int centerX = (int) (x / (float) this.getResolution().width * 2000.0F - 1000.0F);
        int centerY = (int) (y / (float) this.getResolution().height * 2000.0F - 1000.0F);
        int left = this.clamp(centerX - areaSize / 2, -1000, 1000);
        int right = this.clamp(left + areaSize, -1000, 1000);
        int top = this.clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = this.clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    private int clamp(int value, int min, int max) {
        return value > max ? max : (value < min ? min : value);
    }

    /**
     * Preview size in camera pixels, read from the live camera; with no camera open the call
     * throws a NullPointerException.
     */
    public Camera.Size getResolution() {
        return camera.getParameters().getPreviewSize();
    }

    /**
     * Returns -1 when no camera is open, zoom is unsupported or reading the parameters fails;
     * otherwise returns the highest zoom index the camera allows.
     */
    public int getMaxZoom() {
        int maxZoom = -1;
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                Log.e("ExposureCompensation", "max:" + params.getMaxExposureCompensation() + "init" + params.getExposureCompensation());
                if (params.isZoomSupported()) {
                    maxZoom = params.getMaxZoom();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return maxZoom;
    }

    /**
     * Works on the open side's cached Parameters when present, falling back to the live ones, so
     * the zoom is also stored in that cache. zoom is updated only when the camera supports zoom
     * and setParameters succeeds.
     */
    public void setZoom(int zoomValue) {
        if (camera == null) {
            this.zoom = 0;
        } else {
            try {
                Camera.Parameters params;
                if (useFrontCamera) {
                    if (frontParameters != null) {
                        params = frontParameters;
                    } else {
                        params = camera.getParameters();
                    }
                } else {
                    if (rearParameters != null) {
                        params = rearParameters;
                    } else {
                        params = camera.getParameters();
                    }
                }
                if (params.isZoomSupported()) {
                    params.setZoom(zoomValue);
                    camera.setParameters(params);
                    this.zoom = zoomValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getZoom() {
        return this.zoom;
    }

    /**
     * 获取当前曝光补偿值
     */
    public int getExposureCompensation() {
        // Returns -1 when no camera is open or the read fails; otherwise returns the live
        // compensation index.
        int offset = -1;
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                offset = params.getExposureCompensation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offset;
    }

    /**
     * 曝光
     */
    public void setExposureCompensation(int exposureCompensation) {
        // Modifies the open side's cached Parameters when present, so the value is reapplied when
        // openCamera reopens that side. Out-of-range values make setParameters throw, and the
        // exception is only printed.
        if (camera != null) {
            try {
                Camera.Parameters params;
                if (useFrontCamera) {
                    if (frontParameters != null) {
                        params = frontParameters;
                    } else {
                        params = camera.getParameters();
                    }
                } else {
                    if (rearParameters != null) {
                        params = rearParameters;
                    } else {
                        params = camera.getParameters();
                    }
                }
                params.setExposureCompensation(exposureCompensation);
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getMaxExposureCompensation() {
        int offset = -1;
        if (camera != null) {
            try {
                offset = camera.getParameters().getMaxExposureCompensation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offset;
    }

    /**
     * Follows the same cache-first pattern as exposure compensation; setCameraParameters clears
     * the lock again on its next run.
     */
    public void setAutoExposureLock(boolean state) {
        if (camera != null) {
            try {
                Camera.Parameters params;
                if (useFrontCamera) {
                    if (frontParameters != null) {
                        params = frontParameters;
                    } else {
                        params = camera.getParameters();
                    }
                } else {
                    if (rearParameters != null) {
                        params = rearParameters;
                    } else {
                        params = camera.getParameters();
                    }
                }
                params.setAutoExposureLock(state);
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the full parameter set for the open camera: a given set becomes currentParameters,
     * otherwise the live parameters are read. It chooses a 16:9 preview size and a picture size,
     * sets JPEG output at quality 100, clears the exposure lock, sets the focus mode, applies
     * everything and restarts orientation tracking.
     */
    private void setCameraParameters(Camera.Parameters param) {
        if (camera != null) {
            if (param != null) {
                currentParameters = param;
            } else {
                currentParameters = camera.getParameters();
            }
            // Runs only when the key was cleared, as startPreview and switchCamera do. The open
            // camera's resolution is restored; the key is "true" only if profile 8 exists and the
            // rear camera is open.
            if (PreferenceStore.getInstance().getString(KernelConstants.supportHighProfileKey, "").equals("")) {
                try {
                    CamcorderProfile camcorderProfile = CamcorderProfile.get(8);
                    if (camcorderProfile != null && !useFrontCamera) {
                        PreferenceStore.getInstance().putString(KernelConstants.supportHighProfileKey, "true");
                        PreferenceStore.getInstance().putString("video_resolution_key", rearResolution);
                    } else {
                        PreferenceStore.getInstance().putString(KernelConstants.supportHighProfileKey, "false");
                        PreferenceStore.getInstance().putString("video_resolution_key", useFrontCamera ? frontResolution : rearResolution);
                    }
                } catch (Exception e) {
                    PreferenceStore.getInstance().putString(KernelConstants.supportHighProfileKey, "false");
                    if (!useFrontCamera) {
                        PreferenceStore.getInstance().putString("video_resolution_key", rearResolution);
                    } else {
                        PreferenceStore.getInstance().putString("video_resolution_key", frontResolution);
                    }
                }
            }
            // The target is 16:9 at screen height. Example: a 1080 px high screen asks for
            // 1920x1080, and a supported 1920x1080 beats 1280x720 on height distance.
            Camera.Size previewSize = chooseOptimalSize(currentParameters.getSupportedPreviewSizes(), ScreenUtils.getScreenHeight(context) * 16 / 9, ScreenUtils.getScreenHeight(context));
            currentParameters.setPreviewSize(previewSize.width, previewSize.height);
            pictureSizes = currentParameters.getSupportedPictureSizes();
            // The rear camera takes the helper's choice from its supported sizes; the front
            // camera, or a missing list, gets a fixed 1280x720 request.
            if(pictureSizes!=null&&!useFrontCamera) {
                Camera.Size pictureSize = CameraImageUtil.getInstance().getPictureSize(pictureSizes);
                currentParameters.setPictureSize(pictureSize.width, pictureSize.height);
            }else{
                currentParameters.setPictureSize(1280, 720);
            }
            currentParameters.setPictureFormat(ImageFormat.JPEG);
            currentParameters.setJpegQuality(100);
            currentParameters.setJpegThumbnailQuality(100);
            currentParameters.setAutoExposureLock(false);
            setAutoFocus(currentParameters);
            camera.setParameters(currentParameters);
            // Each call replaces the previous listener with a new enabled one.
            enableOrientationListener();
        }
    }

    /**
     * A null argument reads the live parameters. While recording, continuous-video focus is
     * chosen. Otherwise continuous-picture is chosen, and cancelAutoFocus ends any touch-triggered
     * auto focus so continuous focus can resume. If the camera lacks the mode, the focus mode is
     * left unchanged, though the set is still applied.
     */
    public void setAutoFocus(Camera.Parameters param) {
        if (camera != null) {
            if (param == null && camera != null) {
                try {
                    param = camera.getParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (param != null) {
                if (isRecording()) {
                    if (param.getSupportedFocusModes().contains("continuous-video")) {
                        param.setFocusMode("continuous-video");
                    }
                } else {
                    if (param.getSupportedFocusModes().contains("continuous-picture")) {
                        param.setFocusMode("continuous-picture");
                    }
                    camera.cancelAutoFocus();
                }
                camera.setParameters(param);
            }
        }
    }

    public void cancelFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    /**
     * There is a single listener at a time: enableOrientationListener disables the previous one
     * before replacing it, and releaseCamera disables it.
     */
    private OrientationEventListener orientationListener;

    private void enableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles within 10 degrees of upright, and ORIENTATION_UNKNOWN (-1), map to 0.
                // Otherwise only the windows 81-99, 171-189 and 261-279 degrees count; anything in
                // between returns early and the last value stays. Example: 95 gives 90, 45 keeps
                // the current value, and 355 gives 0.
                int newOrientation = 0;
                if (orientation <= 350 && orientation >= 10) {
                    if (orientation > 80 && orientation < 100) {
                        newOrientation = 90;
                    } else if (orientation > 170 && orientation < 190) {
                        newOrientation = 180;
                    } else {
                        if (orientation <= 260 || orientation >= 280) {
                            return;
                        }
                        newOrientation = 270;
                    }
                }
                // Only an actual change rotates the JPEG output and clears resizePending, so the
                // next size update skips resetting the preview.
                if (newOrientation != displayOrientation) {
                    displayOrientation = newOrientation;
                    resizePending = false;
                    applyDisplayRotation();
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * Turns displayOrientation into the JPEG rotation by adding 90 and wrapping, so 0 gives 90 and
     * 270 gives 0. For the front camera 90 and 270 swap, while 0 and 180 pass through. The
     * on-screen preview orientation is set to 0 here.
     */
    private void applyDisplayRotation() {
        Camera cam = camera;
        try {
            if (cam != null) {
                Camera.Parameters params = camera.getParameters();
                int rotation = 0;
                int displayRotation = displayOrientation + 90 == 360 ? 0 : displayOrientation + 90;
                if (useFrontCamera) {
                    if (displayRotation == 90) {
                        rotation = 270;
                    } else if (displayRotation == 270) {
                        rotation = 90;
                    } else {
                        rotation = displayRotation;
                    }
                } else {
                    rotation = displayRotation;
                }
                Log.e("rotation", rotation + "======");
                params.setRotation(rotation);
                camera.setDisplayOrientation(0);
                camera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the frame listener used by onSurfaceTextureUpdated; passing null stops frame
     * copying.
     */
    public void setFrameListener(CameraCallbacks.PictureCallback listener, boolean async) {
        bitmapListener = listener;
    }

    /**
     * Last callback installed through applyPreviewCallback; startRecording, finishRecording and
     * switchCamera reinstall it on the camera.
     */
    Camera.PreviewCallback previewCallback;

    /**
     * enabled false stores and installs the callback, clearing the old one first. enabled true
     * only removes the camera's callback and keeps the stored one, so later reinstalls bring it
     * back. Without a camera nothing changes, not even the stored callback.
     */
    public void applyPreviewCallback(Camera.PreviewCallback callback, boolean enabled) {
        if (camera != null) {
            if (!enabled) {
                previewCallback = callback;
                camera.setPreviewCallback(null);
                camera.setPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(null);
            }
        }
    }

    /**
     * Picks the supported size nearest the requested view size in ratio and height, keeps it for
     * switchCamera and restarts the preview with it.
     */
    public void setPreviewSize(int width, int height) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                Log.d("CameraView", "getSupportedPreviewSizes()");
                previewSize = chooseOptimalSize(parameters.getSupportedPreviewSizes(), width, height);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last size chosen by setPreviewSize; null until the first resize.
     */
    Camera.Size previewSize;

    //选择与目标比例和高度最接近的预览尺寸
    private Camera.Size chooseOptimalSize(final List<Camera.Size> parameterSizes, int width, int height) {
        // First pass: among sizes within 0.1 of the target ratio, the one with the closest height
        // wins, and ties keep the earlier entry. If none qualifies, the second pass takes the
        // closest height regardless of ratio. A null list returns null. Example: a 1280x720 target
        // (ratio 1.78) against 1920x1080 and 1440x1080 returns 1920x1080, the only one that passes
        // the ratio check.
        double targetRatio = (double) width / height;
        if (parameterSizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = height;
        // Try to find size.
        for (Camera.Size size : parameterSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find size. Ignore aspect ratio condition.找不到的话只能不管比例
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : parameterSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Supported picture sizes saved by setCameraParameters for setPanoramaPictureSize; null until
     * then.
     */
    List<Camera.Size> pictureSizes = null;

    /**
     * 拍摄全景图时设置尺寸，尺寸大小为1280
     */
    public void setPanoramaPictureSize(boolean setPanoramic) {
        // The rear camera outside panorama mode gets the usual picture size. Panorama mode, or the
        // front camera, gets a size from getPictureSizeWithinWidth with a 1280 limit. The chosen
        // size is written into the open side's cache before being applied.
        if (camera != null) {
            try {
                Camera.Parameters params;
                if (useFrontCamera) {
                    if (frontParameters != null) {
                        params = frontParameters;
                    } else {
                        params = camera.getParameters();
                    }
                } else {
                    if (rearParameters != null) {
                        params = rearParameters;
                    } else {
                        params = camera.getParameters();
                    }
                }
                if (pictureSizes != null && !useFrontCamera && !setPanoramic) {
                    Camera.Size pictureSize = CameraImageUtil.getInstance().getPictureSize(pictureSizes);
                    params.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    Camera.Size pictureSizeWithinWidth = CameraImageUtil.getInstance().getPictureSizeWithinWidth(pictureSizes, 1280);
                    params.setPictureSize(pictureSizeWithinWidth.width, pictureSizeWithinWidth.height);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the preview callback before stopping and releasing, so no frames reach a released
     * camera. camera becomes null, so later calls skip the camera or reopen it.
     */
    public void releaseCamera() {
        // setCameraParameters enables a new listener when the preview starts again.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            //如果已经销毁，则将该帧图片设置为null，防止持有之前的引用，导致内存泄露
            lastBitmap = null;
        }
    }

    /**
     * Each value maps to the matching camera flash string in setFlashMode.
     */
    public enum FlashMode {
        OFF,
        AUTO,
        ON,
        TORCH
    }

    /**
     * Names match the camera's white-balance strings case-insensitively, CLOUDY_DAYLIGHT once its
     * underscore becomes a hyphen.
     */
    public enum WhiteBalanceMode {
        AUTO,
        DAYLIGHT,
        FLUORESCENT,
        INCANDESCENT,
        CLOUDY_DAYLIGHT
    }

    public enum VideoState {
        pause,
        resume,
        stop,
        ideal,
    }
}
