/*
 * Drives the main camera screen of an app paired over BLE with a motorized device. It lays out the
 * preview and controls for landscape or portrait, and routes button taps, hardware keys, EventBus
 * posts and device callbacks into photo, self-timer, panorama, video, time-lapse and dynamic-delay
 * shooting, object tracking and horizontal calibration. Camera frames arrive through one of two
 * callbacks; these start or update the tracker, send the target position to the device, and
 * capture pending stills or delay points. Presenters created in initView do the camera, recording,
 * delay and panorama work and call back through the listener interfaces. Mode state shared by
 * nearly every handler (recordMode, currentPanel, recording, cameraFlipped and several AppConfig
 * flags) lives here, and setup needs initView, then initData, then initListener.
 */
package com.briritor.gh2.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.ActivityStack;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.callback.DeviceListener;
import com.briritor.gh2.callback.FlagCallback;
import com.briritor.gh2.callback.ImageCallback;
import com.briritor.gh2.callback.IndexCallback;
import com.briritor.gh2.callback.ToggleCallback;
import com.briritor.gh2.callback.UpgradeViewCallback;
import com.briritor.gh2.camera.CameraCallbacks;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.camera.CameraView;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.presenter.AttitudeState;
import com.briritor.gh2.presenter.FaultItem;
import com.briritor.gh2.presenter.control.BurstPresenter;
import com.briritor.gh2.presenter.control.CameraPresenter;
import com.briritor.gh2.presenter.control.ForwardingPresenter;
import com.briritor.gh2.presenter.control.PanoramaPresenter;
import com.briritor.gh2.presenter.control.PanoramaStitcher;
import com.briritor.gh2.presenter.control.RecordPresenter;
import com.briritor.gh2.presenter.control.ShootCallback;
import com.briritor.gh2.presenter.control.UseTimeRecorder;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.FaultCodeResponse;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.event2.EventDispatcher;
import com.briritor.gh2.event2.EventListener;
import com.briritor.gh2.event2.Tickable;
import com.briritor.gh2.tracker.fmTk;
import com.briritor.gh2.ui.DelayVideoTimerView;
import com.briritor.gh2.ui.DelayVideoView;
import com.briritor.gh2.ui.HomeWatcherReceiver;
import com.briritor.gh2.ui.RecordZoomView;
import com.briritor.gh2.ui.media.Gh2MediaActivity;
import com.briritor.gh2.ui.setting.SettingActivity;
import com.briritor.gh2.upgrade.FirmwareUpgrader;
import com.briritor.gh2.util.CameraImageUtil;
import com.briritor.gh2.util.LayoutChangeWatcher;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.gh2.widget.CircleImageView;
import com.briritor.gh2.widget.DialogView;
import com.briritor.gh2.widget.GH2PanoramaStartCompound;
import com.briritor.gh2.widget.Gh2PanoramaStartView;
import com.briritor.gh2.widget.Gh2TakephotoPanoramaView;
import com.briritor.gh2.widget.GimbalCaliProgressView;
import com.briritor.gh2.widget.GridRelativeLayout;
import com.briritor.gh2.widget.Overlay;
import com.briritor.widget.SwitchButton;
import com.briritor.gh2.widget.listener.ThrottledClickListener;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.connect.BleDevice;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.StoreManager;
import com.briritor.kernel.utils.ActivityUtils;
import com.briritor.kernel.utils.ByteUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ScreenUtils;
import com.briritor.kernel.utils.ScreenUtils2;
import com.briritor.widget.StrokeTextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for clicks, radio groups, presenter callbacks, connection
 * events and the dispatcher tick, so most methods below are entry points called from outside.
 * Fields such as recording, recordMode, currentPanel and cameraFlipped are read by many of them,
 * so a branch that changes one must leave the others consistent.
 */
public class MainMenuActivity extends HostActivity<CameraPresenter> implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, UpgradeViewCallback, ToggleCallback, ImageCallback, IndexCallback,
        FlagCallback, EventListener, ShootCallback, DeviceListener, Tickable {

    // message that sends the calibration angle to the gimbal
    private static final int MSG_SEND_CALIBRATION = 20;

    ImageView flashModeIcon;
    ImageButton switchModeButton;
    ImageButton switchCameraButton;
    ImageView otherSettingButton;
    RelativeLayout thumbnailLayout;
    RelativeLayout headerBar;
    ImageButton connectStatusButton;
    RadioGroup flashlampGroup;
    RadioGroup whiteBalanceGroup;
    RadioGroup videoLengthGroup;
    RadioGroup shootIntervalGroup;
    TextView shootTimeText;
    TextView shootPhotoText;
    TextView timeLapseTitle;
    TextView shootPhotoHeadline;
    TextView shootTimeHeadline;
    TextView shootIntervalHeadline;
    TextView videoLengthHeadline;
    TextView whiteBalanceHeadline;
    TextView manualModeHeadline;
    Button confirmButton;
    Overlay overlay;
    GridRelativeLayout gridLayout;
    ImageView centralPointView;
    ImageButton goBackButton;
    ImageView followIcon;
    /**
     * Set by onFaultMessage when the fault-code-9 text arrives, and cleared by other faults and by
     * handleTrackResult. While true, each tracked frame also reports TRACKER_MAX_ANGLE, so the
     * trace text keeps showing that fault.
     */
    boolean trackMissed;
    /**
     * Last report from onDeviceStatus. updateCalibrationEnabled reads its gimbal status byte;
     * while it is still null, a connected device counts as calibratable.
     */
    FaultCodeResponse deviceStatus;
    /**
     * Records whether the last effective stopRecord call came from the UI path (true) or from the
     * delayed-shoot toggle event (false). The "stop" branch of onMoonEvent plays the completion
     * sound only when this is false.
     */
    boolean stopFlag;
    /**
     * Non-null exactly while a self-timer countdown is posted on msgHandler. takePhoto uses null
     * versus non-null to tell a start press from a cancel press, and every cancel path removes the
     * callback before clearing the field.
     */
    CountdownTask countdownTask;
    /**
     * Tracking rectangle in view pixels. It is recomputed from each tracker result by dividing the
     * frame coordinates by the presenter's scale, then handed to the overlay.
     */
    int rectLeft;
    int rectTop;
    int rectRight;
    int rectBottom;
    HomeWatcherReceiver homeReceiver;
    SoundPool soundPool;
    TextView statusText;
    /**
     * View size captured when the user finishes drawing a selection. The frame callbacks use it as
     * the view-side reference when scaling between view and camera-frame coordinates.
     */
    protected int previewWidth;
    protected int previewHeight;
    CameraPresenter menuPresenter;
    BurstPresenter delayPresenter;
    PanoramaPresenter panoramaPresenter;
    PanoramaStitcher panoramaCapturePresenter;
    UseTimeRecorder gimbalPresenter;
    RelativeLayout errorContainer;
    LinearLayout bottomBar;
    RadioButton timeLapseRadio;
    RadioButton videoDefaultRadio;
    RadioButton dynamicDelayRadio;
    RadioButton whiteBalanceRadio;
    RadioButton defaultPhotoRadio;
    RadioButton timerRadio;
    RadioButton panoramaRadio;
    RadioGroup timerGroup;
    /**
     * Mode code from the device report. Code 0 allows tracking and delay recording; codes 1 to 5
     * block them with different messages in onClick, updateModelState, canAddPoint and
     * onStartDelayRecord.
     */
    int modelType;
    CameraView.WhiteBalanceMode savedWhiteBalance;
    /**
     * Camera parameters captured in onPause and replayed in onResume. resetCameraSettings nulls
     * it, so the next resume starts the preview without saved parameters.
     */
    Camera.Parameters savedParameters;
    WindowManager.LayoutParams windowParams;
    Window window;
    RecordPresenter shootPresenter;
    private RelativeLayout errorLayout;
    private StrokeTextView traceCodeText;
    private PercentRelativeLayout traceCodeLayout;
    private RelativeLayout mainContainer;
    private RelativeLayout horCaliContainer;
    private RelativeLayout cameraControlContainer;
    private LinearLayout caliLayout;
    private ImageView quitCaliButton;
    private ImageButton minusCaliButton;
    private ImageButton addCaliButton;
    private GimbalCaliProgressView gimbalProgress;
    private StrokeTextView degressText;
    private boolean thumbnailIsVideo;
    /**
     * Fault category from the device report. It is passed to showFaultDialog when the error bar or
     * its button is tapped.
     */
    private int deviceMode;
    private DialogView dialog;
    private DialogView motorDialog;
    private LinearLayout galleryLayout;
    private HorizontalScrollView galleryScroll;
    private RelativeLayout galleryContainer;
    private TextView forbidTip;
    private ImageButton pauseButton;
    private StrokeTextView delayValueText;
    private RelativeLayout dialogLayout;
    private TextView lockTip;
    /**
     * Selection rectangle as drawn on the overlay. The frame callbacks overwrite trackLeft with
     * the transInputRect result, then scale all four values into frame coordinates.
     */
    private float trackLeft;
    private float trackTop;
    private float trackWidth;
    private DelayVideoView delayVideoView;
    private RelativeLayout delayLayout;
    private RelativeLayout forbidLayout;
    private DelayVideoTimerView delayTimerView;
    private RecordZoomView zoomView;
    /**
     * Settings panel of the current mode (time-lapse, dynamic delay, manual, timer or panorama),
     * or null for plain photo and video. Branches compare it by reference, so it must hold one of
     * those panel views or null.
     */
    private View currentPanel;
    private Button closeButton;
    private ImageView modelImage;
    private ImageView lockedImage;
    private View lockedModelView;
    private TextView errorText;
    private Button errorButton;
    private Gh2TakephotoPanoramaView panoramaTakePhotoView;
    private Gh2PanoramaStartView panoramaStartView;
    private GH2PanoramaStartCompound panoramaCompound;
    /**
     * Wall-clock start of the countdown. CountdownTask compares elapsed time with timerSeconds
     * instead of counting ticks, so a late tick does not lengthen the wait.
     */
    private long countdownStart;
    CameraContainer cameraContainer;
    CircleImageView thumbnailView;
    ImageView shutterButton;
    ImageView recordShutterButton;
    RadioGroup videoSettingGroup;
    RadioGroup photoSettingGroup;
    LinearLayout videoMenuLayout;
    View verticalLine;
    TextView settingMenuButton;
    RelativeLayout settingMenuLayout;
    RelativeLayout timeLapseSetting;
    SwitchButton delayedSwitch;
    SwitchButton alarmSwitch;
    LinearLayout cameraContainerLayout;
    PercentRelativeLayout slowMotionLayout;
    PercentRelativeLayout manualModeLayout;
    PercentRelativeLayout timerModeLayout;
    LinearLayout wbSettingLayout;
    LinearLayout timerLayout;
    PercentRelativeLayout delayedSettingLayout;
    ImageView shortcutKeyIcon;
    /**
     * True while the record shutter is shown (video mode) and false in photo mode. Only
     * switchToPhotoMode and switchToVideoMode assign it.
     */
    private boolean recordMode = false;
    /**
     * Time-lapse total in seconds: the selected length tag in minutes times 60. The default of 5
     * holds until a length option is checked.
     */
    private int totalSeconds = 5;
    /**
     * Time-lapse interval in seconds, taken from the selected interval tag. Together with
     * frameRate it yields estimatedDuration.
     */
    private double intervalRatio = 0.5;
    /**
     * Estimated length of the finished clip in seconds, totalSeconds / (frameRate *
     * intervalRatio), shown as hh:mm:ss.
     */
    private long estimatedDuration = 0L;
    private int frameRate = 30;
    private int zoomLevel = 0;
    private boolean recording = false;
    /**
     * Set by takePhoto while a recording runs. The next frame callback saves that frame as a still
     * and clears the flag.
     */
    private boolean pendingPhoto = false;
    private fmTk tracker = null;
    /**
     * Set when a selection is drawn. The next frame callback starts the tracker with it and clears
     * the flag, so initialization happens once per selection.
     */
    private boolean trackingPending = false;
    /**
     * Result of the last tracker init, with -1 meaning idle (set by resetTracker). Frames go to
     * the tracker's update only while this equals TRACKER_NO_ERROR, and handleTrackResult ignores
     * results while it is -1.
     */
    private int trackerState = -1;
    private float trackHeight = 0.0F;
    /**
     * The panels togglePanel switches between, filled by initData in a fixed order.
     */
    private List<View> panelViews = new ArrayList<>();
    /**
     * Toggled before onCameraSwitched runs. While true, the flash and follow icons are hidden,
     * tracking results are ignored and the portrait header uses the smaller offset.
     */
    private boolean cameraFlipped = false;
    public boolean paused = false;
    /**
     * When true, onPause leaves the camera open. startScan and the enable-Bluetooth result set it
     * before opening the scanning screen; onResume and the navigation taps clear it.
     */
    boolean keepCameraOpen = false;
    /**
     * Self-timer length in seconds chosen in timerGroup. 0 means none chosen yet, so entering
     * timer mode then defaults to 3.
     */
    private int timerSeconds = 0;
    /**
     * Posted 3 s after the focus-lock tip appears. The cancel-focus event removes it, so it cannot
     * hide a later tip early.
     */
    Runnable hideLockTipTask = new Runnable() {
        @Override
        public void run() {
            lockTip.setVisibility(View.GONE);
        }
    };
    /**
     * Latched on the first shown non-tracking fault, so that fault's side effects (stopping a
     * delay recording, the toast, ending a panorama) run only once. It is cleared when a fault
     * message arrives with showFlag false. canAddPoint refuses new points while it is set.
     */
    boolean cloudErrorShown = false;
    /**
     * Last motor code seen. A new non-zero code re-arms cloudDialogShown, so each distinct fault
     * shows its dialog once.
     */
    private int lastMotorCode = 0;
    /**
     * Receives the thumbnail of each captured photo or finished video. The image is set through
     * runOnUiThread because the callback may run off the UI thread; a null bitmap leaves both the
     * thumbnail and thumbnailIsVideo unchanged.
     */
    CameraContainer.BitmapCallback photoCallback = new CameraContainer.BitmapCallback() {
        @Override
        public void onBitmap(final Bitmap bitmap, boolean isVideo) {
            if (bitmap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailView.setImageBitmap(bitmap);
                    }
                });
                // Read later by the thumbnail tap to open the media screen on the matching type.
                thumbnailIsVideo = isVideo;
            }
        }
    };
    /**
     * Number currently shown during a self-timer countdown. CountdownTask decrements it once per
     * tick.
     */
    int countdownValue = 0;
    /**
     * Handles only MSG_SEND_CALIBRATION. The same handler also carries the delayed scan, relayout,
     * lock-tip and trace-tip runnables.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_SEND_CALIBRATION) {
                // The angle travels as a boxed Float in message.obj and is sent as a
                // calibration-reset command.
                sendCommand(new CalibrationResetCommand().setCalibrationAngle(((Float) message.obj).floatValue()));
            }
        }
    };
    /**
     * Preview frame size read from the camera parameters. The YUV callback needs it because the
     * byte array carries no dimensions; the update path reuses the value stored at init.
     */
    Camera.Size previewSize = null;
    // tracking on ARGB frames
    CameraCallbacks.PictureCallback bitmapFrameCallback = new CameraCallbacks.PictureCallback() {
        @Override
        public void onPictureTaken(Bitmap bitmap, Camera camera) {
            // A fresh selection is mapped into bitmap coordinates and the tracker is started on
            // this frame. Multiplying by getScale(viewSide, frameSide) converts view pixels to
            // frame pixels, and the update branch divides by the same factor to go back.
            if (trackingPending) {
                trackLeft = tracker.transInputRect(cameraFlipped, (int) trackLeft, (int) trackTop, (int) trackWidth,
                        (int) trackHeight, previewWidth, previewHeight);
                trackerState = tracker.tracker_Init_ARGB(bitmap,
                        (int) (trackLeft * menuPresenter.getScale(previewWidth, bitmap.getWidth())),
                        (int) (trackTop * menuPresenter.getScale(previewHeight, bitmap.getHeight())),
                        (int) (trackWidth * menuPresenter.getScale(previewWidth, bitmap.getWidth())),
                        (int) (trackHeight * menuPresenter.getScale(previewHeight, bitmap.getHeight())));
                // The tracker configuration is applied right after init, before the init result is
                // checked.
                tracker.fmCfg(3, 5000, 0, ',', 0.0F);
                // The pending flag is cleared even when init fails, so a failed init is not
                // retried on the next frame; the user must draw a new selection.
                trackingPending = false;
                trackFailed = false;
                // Tells the rest of the app that tracking is live again; resetTracker sets it back
                // to true.
                KernelConstants.trackingStopped = false;
                // On a failed init the method returns before the pending-photo and delay-point
                // checks below, so those wait for a later frame.
                if (trackerState != tracker.TRACKER_NO_ERROR) {
                    handleTrackResult(trackerState);
                    return;
                }
            } else if (trackerState == tracker.TRACKER_NO_ERROR) {
                // transTrackResult returns frame-space values. Going by the rectangle code below,
                // [0] to [3] are the target's left, top, width and height. [4] and [5] are the
                // pair sent to the device, [7] is the status flag set, and the low byte of [8] is
                // sent as the third value.
                int[] result = tracker.tracker_Update_ARGB(bitmap);
                int[] transResult = tracker.transTrackResult(cameraFlipped, result, bitmap.getWidth(),
                        bitmap.getHeight());
                // In portrait the pair is swapped and one value negated, ([5], -[4]) instead of
                // ([4], [5]), matching the preview turned 90 degrees against the device axes.
                if (isPortrait) {
                    sendTrackCommand(new CalibrationResetCommand()
                            .trackTarget(transResult[5], -transResult[4], ByteUtils.intToBytes(transResult[8])[0]));
                } else {
                    sendTrackCommand(new CalibrationResetCommand()
                            .trackTarget(transResult[4], transResult[5], ByteUtils.intToBytes(transResult[8])[0]));
                }
                // The status flags decide toasts, overlay colour and trace text, and may stop the
                // tracker.
                handleTrackResult(transResult[7]);
                // trackMissed comes from onFaultMessage. While it is set, the max-angle case is
                // reported again after the regular result.
                if (trackMissed) {
                    handleTrackResult(tracker.TRACKER_MAX_ANGLE);
                }
                // Frame to view: with a scale of 2, a target at frame x 400 and width 200 becomes
                // left 200 and right 300 on screen. Each term is truncated separately, so right
                // can be one pixel off a single division.
                rectLeft = (int) (transResult[0] / menuPresenter.getScale(previewWidth, bitmap.getWidth()));
                rectTop = (int) (transResult[1] / menuPresenter.getScale(previewHeight, bitmap.getHeight()));
                rectRight = (int) (transResult[0] / menuPresenter.getScale(previewWidth, bitmap.getWidth()))
                        + (int) (transResult[2] / menuPresenter.getScale(previewWidth, bitmap.getWidth()));
                int top = (int) (transResult[1] / menuPresenter.getScale(previewHeight, bitmap.getHeight()));
                rectBottom = (int) (transResult[3] / menuPresenter.getScale(previewHeight, bitmap.getHeight())) + top;
                overlay.setRect(rectLeft, rectTop, rectRight, rectBottom);
            }
            // A photo was requested during recording, so this frame is saved instead of making a
            // separate capture. The preview size is re-read because saveBitmapPhoto takes it.
            if (pendingPhoto) {
                Camera.Parameters parameters = camera.getParameters();
                previewSize = parameters.getPreviewSize();
                menuPresenter.saveBitmapPhoto(bitmap, previewSize, cameraContainer, isPortrait, cameraFlipped);
                pendingPhoto = false;
            }
            // onAddPointRequest asked for a dynamic-delay point; this frame becomes that point's
            // image.
            if (pendingDelayShot) {
                delayPresenter.addPointFromBitmap(bitmap, cameraContainer, isPortrait, cameraFlipped);
                pendingDelayShot = false;
            }
        }
    };
    // tracking on preview frames
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Same flow as the bitmap callback but on raw preview bytes. The preview size is read
            // here and passed to the tracker, and the update branch below reuses this previewSize.
            if (trackingPending) {
                Camera.Parameters parameters = camera.getParameters();
                previewSize = parameters.getPreviewSize();
                trackLeft = tracker.transInputRect(cameraFlipped, (int) trackLeft, (int) trackTop, (int) trackWidth,
                        (int) trackHeight, previewWidth, previewHeight);
                trackerState = tracker.tracker_Init(data, previewSize.width, previewSize.height,
                        (int) (trackLeft * menuPresenter.getScale(previewWidth, previewSize.width)),
                        (int) (trackTop * menuPresenter.getScale(previewHeight, previewSize.height)),
                        (int) (trackWidth * menuPresenter.getScale(previewWidth, previewSize.width)),
                        (int) (trackHeight * menuPresenter.getScale(previewHeight, previewSize.height)));
                // As in the bitmap path, the configuration runs before the init result is checked,
                // and the pending flag is cleared whether or not init succeeded.
                tracker.fmCfg(3, 5000, 0, ',', 0.0F);
                trackingPending = false;
                trackFailed = false;
                KernelConstants.trackingStopped = false;
                if (trackerState != tracker.TRACKER_NO_ERROR) {
                    handleTrackResult(trackerState);
                    return;
                }
            } else if (trackerState == tracker.TRACKER_NO_ERROR) {
                // Uses previewSize as last stored. The photo and delay branches below overwrite it
                // with the same camera parameters.
                int[] result = tracker.tracker_Update(data, previewSize.width, previewSize.height);
                int[] transResult = tracker.transTrackResult(cameraFlipped, result, previewSize.width,
                        previewSize.height);
                // Same portrait swap and negation as the bitmap path.
                if (isPortrait) {
                    sendTrackCommand(new CalibrationResetCommand()
                            .trackTarget(transResult[5], -transResult[4], ByteUtils.intToBytes(transResult[8])[0]));
                } else {
                    sendTrackCommand(new CalibrationResetCommand()
                            .trackTarget(transResult[4], transResult[5], ByteUtils.intToBytes(transResult[8])[0]));
                }
                handleTrackResult(transResult[7]);
                if (trackMissed) {
                    handleTrackResult(tracker.TRACKER_MAX_ANGLE);
                }
                // Same frame-to-view conversion, using previewSize as the frame side.
                rectLeft = (int) (transResult[0] / menuPresenter.getScale(previewWidth, previewSize.width));
                rectTop = (int) (transResult[1] / menuPresenter.getScale(previewHeight, previewSize.height));
                rectRight = (int) (transResult[0] / menuPresenter.getScale(previewWidth, previewSize.width))
                        + (int) (transResult[2] / menuPresenter.getScale(previewWidth, previewSize.width));
                int top = (int) (transResult[1] / menuPresenter.getScale(previewHeight, previewSize.height));
                rectBottom = (int) (transResult[3] / menuPresenter.getScale(previewHeight, previewSize.height)) + top;
                overlay.setRect(rectLeft, rectTop, rectRight, rectBottom);
            }
            // The raw bytes go out with previewSize so the presenter can decode them; the flag is
            // cleared after one frame.
            if (pendingPhoto) {
                Camera.Parameters parameters = camera.getParameters();
                previewSize = parameters.getPreviewSize();
                menuPresenter.savePreviewPhoto(data, previewSize, cameraContainer, isPortrait, cameraFlipped);
                pendingPhoto = false;
            }
            // Each requested delay point consumes exactly one preview frame.
            if (pendingDelayShot) {
                Camera.Parameters parameters = camera.getParameters();
                previewSize = parameters.getPreviewSize();
                delayPresenter.addPointFromPreview(data, previewSize, cameraContainer, isPortrait, cameraFlipped);
                pendingDelayShot = false;
            }
        }
    };
    /**
     * Set when the tracker reports TRACK_FAILED. It mutes the missed, max-angle and recovery
     * messages until the next init clears it.
     */
    boolean trackFailed = false;
    /**
     * Last applied calibration enable state, so setCalibrationEnabled touches the views only on a
     * change.
     */
    private boolean calibrationEnabled = false;
    /**
     * Set by onAddPointRequest and consumed by the next frame callback.
     */
    private boolean pendingDelayShot = false;
    /**
     * True from onStartDelayRecord until exitDynamicDelay. It separates a running delay recording
     * from the point-setting stage.
     */
    private boolean delayActive = false;
    /**
     * Points last shown in the gallery. They are indexed like galleryLayout's children, so
     * onDelayProgress can address both with pointIndex - 1.
     */
    private ArrayList<AttitudeState> galleryPoints = new ArrayList<>();
    /**
     * Message ids for msgHandler, separate from uiHandler's MSG_SEND_CALIBRATION. The dim and
     * restore pair implements the 10 s screen blanking during long recordings.
     */
    private final int MSG_HIDE_GALLERY = 1;
    private final int MSG_UPDATE_ZOOM = 2;
    private final int MSG_STOP_RECORD = 3;
    private final int MSG_DIM_SCREEN = 4;
    private final int MSG_RESTORE_SCREEN = 5;
    /**
     * Runs on the main looper. CountdownTask is also posted here, so removeCallbacks on this
     * handler is what cancels a countdown.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_GALLERY:
                    galleryContainer.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_ZOOM:
                    // A zoom recording starts as a plain recording with zero interval and length,
                    // like the record shutter outside time-lapse.
                    shootPresenter.startRecord(0.0, 0L, cameraContainer, isPortrait, recording);
                    break;
                case MSG_STOP_RECORD:
                    stopRecord(true);
                    break;
                // Blanks the screen and shows forbidLayout over the preview, so the next touch
                // only wakes the screen. The tip text stays hidden while the screen is dark.
                case MSG_DIM_SCREEN:
                    windowParams.screenBrightness = 0.0F;
                    window.setAttributes(windowParams);
                    cameraContainer.setLowBright(true);
                    forbidLayout.setVisibility(View.VISIBLE);
                    forbidTip.setVisibility(View.GONE);
                    break;
                case MSG_RESTORE_SCREEN:
                    // Waking restores the brightness captured in onStart and hides the dark layer
                    // again.
                    forbidTip.setVisibility(View.VISIBLE);
                    forbidLayout.setVisibility(View.GONE);
                    windowParams.screenBrightness = originalBrightness;
                    window.setAttributes(windowParams);
                    cameraContainer.setLowBright(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Ensures only the first onZoomChanged of a zoom recording starts the recording.
     * requestStopRecord resets it.
     */
    private boolean zoomStarted = false;
    /**
     * Counts gimbal-error dialogs during one delay recording. onGimbalErrorDuringDelay shows one
     * only while the count is not 1, and exitDynamicDelay resets it to 0.
     */
    int cloudDialogCount = 0;
    /**
     * Window brightness before any blanking. It stays 1.0 until onStart reads the real value.
     */
    float originalBrightness = 1.0F;
    /**
     * Screen-blanking option of the current dynamic-delay recording. In the delay panel,
     * restartDimTimer re-arms the dim timer only when this is on.
     */
    boolean delayAudioOn = false;
    /**
     * Sound option of the current dynamic-delay recording. When on, the "stop" status plays the
     * completion sound unless the stop came from the UI.
     */
    boolean audioStopped = false;
    List<FaultItem> motorMessages = new ArrayList<>();
    /**
     * Latches the motor dialog for the current code, so repeated reports of the same code do not
     * reopen it after dismissal.
     */
    private boolean cloudDialogShown = false;

    @Override
    public void initListener() {
        // window comes from initData and must already be set here. windowParams is read once here
        // and then shared by the dim, restore and touch handlers.
        windowParams = window.getAttributes();
        // Root id 1 marks motorDialog as the fault dialog. onFaultMessage hides it on recovery
        // only while that id is still set.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                motorDialog.setRoot_Id(1);
                menuPresenter.showFaultDialog(deviceMode, MainMenuActivity.this, motorDialog);
            }
        });
        recordShutterButton.setOnClickListener(this);
        flashModeIcon.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        connectStatusButton.setOnClickListener(this);
        settingMenuButton.setOnClickListener(this);
        shortcutKeyIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        flashlampGroup.setOnCheckedChangeListener(this);
        whiteBalanceGroup.setOnCheckedChangeListener(this);
        videoSettingGroup.setOnCheckedChangeListener(this);
        goBackButton.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        delayedSettingLayout.setOnClickListener(this);
        manualModeLayout.setOnClickListener(this);
        setDeviceListener(this);
        // In this class AppConfig.retryLimit works as a mode marker: 1 after choosing time-lapse,
        // 2 after dynamic delay, and 3 for default video. Later checks read it to decide on
        // exposure resets and on showing the pause button.
        timeLapseRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPresenter.togglePanel(delayedSettingLayout, panelViews);
                currentPanel = delayedSettingLayout;
                showShortcutKey();
                settingMenuButton.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.gh2_btn_delay_recod_selector));
                showSettingMenu(false);
                AppConfig.retryLimit = 1;
            }
        });
        dynamicDelayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking and dynamic delay do not run together. Tracking stops and the overlay
                // and follow icon are hidden before the delay panel opens.
                stopTracking();
                followIcon.setVisibility(View.GONE);
                followIcon.setImageResource(R.drawable.gh2_follow_stop_selector);
                overlay.setVisibility(View.INVISIBLE);
                menuPresenter.togglePanel(delayLayout, panelViews);
                currentPanel = delayLayout;
                AppConfig.isBound = true;
                showShortcutKey();
                settingMenuButton.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.btn_delay_selector));
                showSettingMenu(false);
                // The point-setting view is the default stage. If either delay view is already
                // showing, the user returns to that stage instead.
                if (delayVideoView.getVisibility() != View.VISIBLE && delayTimerView.getVisibility() != View.VISIBLE) {
                    delayVideoView.setVisibility(View.VISIBLE);
                }
                // Coming from time-lapse (marker 1) resets exposure; the marker then moves to 2.
                if (AppConfig.retryLimit == 1) {
                    resetCameraExposure();
                }
                AppConfig.retryLimit = 2;
            }
        });
        otherSettingButton.setOnClickListener(new ThrottledClickListener(500) {
            @Override
            public void onThrottledClick(View v) {
                // Clearing the flag makes onPause release the camera while the settings screen is
                // on top.
                keepCameraOpen = false;
                MainMenuActivity.this.openActivity(SettingActivity.class);
                MainMenuActivity.this.resetCameraExposure();
            }
        });
        switchCameraButton.setOnClickListener(new ThrottledClickListener(800) {
            @Override
            public void onThrottledClick(View v) {
                // The flag is flipped before onCameraSwitched because that method and the portrait
                // header layout read the new value. VISIBLE restores the flash and follow icons,
                // and GONE hides them.
                if (cameraFlipped) {
                    cameraFlipped = false;
                    MainMenuActivity.this.onCameraSwitched(View.VISIBLE);
                } else {
                    cameraFlipped = true;
                    MainMenuActivity.this.onCameraSwitched(View.GONE);
                }
                MainMenuActivity.this.resetCameraExposure();
            }
        });
        thumbnailView.setOnClickListener(new ThrottledClickListener(800) {
            @Override
            public void onThrottledClick(View v) {
                // The media screen opens only when requestPermissionIfNeeded returns false and no
                // countdown number is on screen. takePhoto gates shooting on the same call.
                if (!menuPresenter.requestPermissionIfNeeded(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE,
                        R.string.gh2_open_read_write_permission_hint)
                        && delayValueText.getVisibility() != View.VISIBLE) {
                    keepCameraOpen = false;
                    Bundle bundle = new Bundle();
                    // The key must match, spelling included, what the media screen reads.
                    bundle.putBoolean("categotyType", thumbnailIsVideo);
                    MainMenuActivity.this.openActivityWithExtras(Gh2MediaActivity.class, bundle);
                    MainMenuActivity.this.resetCameraExposure();
                }
            }
        });

        shutterButton.setOnClickListener(new ThrottledClickListener(800) {
            @Override
            protected void onThrottledClick(View v) {
                MainMenuActivity.this.takePhoto();
            }
        });

        // A 2 s throttle keeps a double tap from starting a recording and stopping it at once.
        recordShutterButton.setOnClickListener(new ThrottledClickListener(2000) {
            @Override
            protected void onThrottledClick(View v) {
                if (!recording) {
                    int checkedButtonId = videoSettingGroup.getCheckedRadioButtonId();
                    // Time-lapse applies when its panel is current or its radio is checked, and
                    // records with the chosen interval and length. In the delay panel, recording
                    // starts through the delay presenter with 90 in portrait and 0 in landscape.
                    // Anything else is a plain recording with zero interval and length.
                    if (currentPanel != delayedSettingLayout && checkedButtonId != R.id.rbtn_tl_photography) {
                        if (currentPanel == delayLayout) {
                            if (delayPresenter != null || checkedButtonId == R.id.dynamic_delay_btn) {
                                delayPresenter.startDelayRecord(isPortrait ? 90.0F : 0.0F);
                                currentPanel = delayLayout;
                            }
                        } else {
                            shootPresenter.startRecord(0.0, 0L, cameraContainer, isPortrait, recording);
                        }
                    } else {
                        currentPanel = delayedSettingLayout;
                        shootPresenter.startRecord(intervalRatio, totalSeconds, cameraContainer, isPortrait, recording);
                    }
                } else {
                    MainMenuActivity.this.stopRecord(true);
                }
            }
        });
        switchModeButton.setOnClickListener(new ThrottledClickListener(500) {
            @Override
            protected void onThrottledClick(View v) {
                // Any open settings panel is closed before the shutter set changes.
                menuPresenter.togglePanel(null, panelViews);
                if (recordMode) {
                    MainMenuActivity.this.switchToPhotoMode();
                } else {
                    MainMenuActivity.this.switchToVideoMode();
                }
            }
        });
        menuPresenter.setToggleListener((EventListener) this);
        // With no stored device address (null or empty), a scan starts half a second later, but
        // only if location permission is granted.
        if (StoreManager.getInstance().getString("ble_device_last_connection_key") == null
                || StoreManager.getInstance().getString("ble_device_last_connection_key").equals("")) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PermissionManager.hasLocaltionPermissions()) {
                        startScan();
                    }
                }
            }, 500L);
        }
        gimbalProgress.setmCallBackDegress(new GimbalCaliProgressView.DegreeCallback() {
            @Override
            public void onDegreeChanged(double degress) {
                // Java's == treats -0.0 and 0.0 as equal, so plain zero also matches. The effect
                // is to turn negative zero into 0.0, so the label never reads "-0.0°".
                if (degress == -0.0) {
                    degress = 0.0;
                }
                degressText.setText(degress + "\u00b0");
                // Debounce: any queued calibration message is removed and the new angle is sent
                // after 250 ms. A drag that fires three changes within 200 ms therefore sends one
                // command with the last angle.
                Message message = Message.obtain();
                message.what = MSG_SEND_CALIBRATION;
                message.obj = (float) degress;
                if (uiHandler.hasMessages(MSG_SEND_CALIBRATION)) {
                    uiHandler.removeMessages(MSG_SEND_CALIBRATION);
                }
                uiHandler.sendMessageDelayed(message, 250L);
            }
        });
        addCaliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each step button disables itself until onCalibrationAngle reports the new angle
                // and re-enables both. This keeps steps from piling up before the device answers.
                gimbalProgress.adjust(GimbalCaliProgressView.AdjustType.add);
                addCaliButton.setEnabled(false);
            }
        });
        minusCaliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gimbalProgress.adjust(GimbalCaliProgressView.AdjustType.reduct);
                minusCaliButton.setEnabled(false);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shootPresenter.togglePause(cameraContainer, photoCallback);
            }
        });
        whiteBalanceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving panorama restores the normal picture size. timerSeconds returns to 0, so
                // a later timer selection defaults to 3 s again.
                cameraContainer.setPanoramaPictureSize(false);
                timerSeconds = 0;
                menuPresenter.togglePanel(manualModeLayout, panelViews);
                currentPanel = manualModeLayout;
                showSettingMenu(false);
                settingMenuButton.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.hander_model_icon_selector));
                showShortcutKey();
                resetCameraExposure();
            }
        });
        timerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraContainer.setPanoramaPictureSize(false);
                // The first entry into timer mode picks 3 s and checks the matching button; a
                // length chosen earlier is kept.
                if (timerSeconds == 0) {
                    timerSeconds = 3;
                    timerGroup.check(R.id.three_btn);
                }
                showSettingMenu(false);
                menuPresenter.togglePanel(timerModeLayout, panelViews);
                currentPanel = timerModeLayout;
                showShortcutKey();
                settingMenuButton.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.timer_small_icon_selector));
                resetCameraExposure();
            }
        });
        panoramaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panorama uses its own picture size; every other photo mode switches back.
                cameraContainer.setPanoramaPictureSize(true);
                showSettingMenu(false);
                menuPresenter.togglePanel(panoramaTakePhotoView, panelViews);
                currentPanel = panoramaTakePhotoView;
                showShortcutKey();
                settingMenuButton.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.gh2_btn_icon_panorama_selector));
                resetCameraExposure();
            }
        });
        defaultPhotoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraContainer.setPanoramaPictureSize(false);
                timerSeconds = 0;
                showSettingMenu(false);
                menuPresenter.togglePanel(null, panelViews);
                currentPanel = null;
                settingMenuButton.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.btn_manual_remotecontrol_selector));
                ((RadioButton) whiteBalanceGroup.getChildAt(0)).setChecked(true);
                // Default photo has no panel, so the shortcut icon is hidden rather than shown.
                shortcutKeyIcon.clearAnimation();
                shortcutKeyIcon.setVisibility(View.GONE);
                resetCameraExposure();
            }
        });
        timerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than these four leave timerSeconds unchanged.
                if (checkedId == R.id.three_btn) {
                    timerSeconds = 3;
                } else if (checkedId == R.id.five_btn) {
                    timerSeconds = 5;
                } else if (checkedId == R.id.ten_btn) {
                    timerSeconds = 10;
                } else if (checkedId == R.id.fifteen_btn) {
                    timerSeconds = 15;
                }
            }
        });
        forbidLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the screen is blanked (brightness 0), a touch wakes it and restarts the 10
                // s dim timer. The touch is consumed and the parent is told not to intercept, so
                // nothing beneath the dark layer reacts to it.
                if (windowParams.screenBrightness == 0.0F) {
                    msgHandler.sendEmptyMessage(MSG_RESTORE_SCREEN);
                    if (msgHandler.hasMessages(MSG_DIM_SCREEN)) {
                        msgHandler.removeMessages(MSG_DIM_SCREEN);
                    }
                    msgHandler.sendEmptyMessageDelayed(MSG_DIM_SCREEN, 10000L);
                    forbidLayout.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (v == forbidLayout) {
                    forbidLayout.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            }
        });
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                motorDialog.setRoot_Id(1);
                menuPresenter.showFaultDialog(deviceMode, MainMenuActivity.this, motorDialog);
            }
        });
        dialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches reported for the dialog container itself pass through. Other touches are
                // consumed, and they close the dialog when an upgrade is listed but none is
                // running.
                if (v.getId() == R.id.dialog_layout) {
                    return false;
                }
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (FirmwareManager.getInstance().getUpgradeList().size() > 0 && !FirmwareUpgrader.running) {
                    dialog.setVisibility(View.GONE);
                }
                return true;
            }
        });
        delayVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showCustomToast(MainMenuActivity.this, getResources().getString(R.string.delay_close_tip_1), 1, isPortrait);
            }
        });
        delayTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showCustomToast(MainMenuActivity.this, getResources().getString(R.string.delay_close_tip_2), 1, isPortrait);
            }
        });
    }

    /**
     * Does nothing while the container reports auto-exposure lock on, which panorama start sets.
     * Otherwise it writes the lock off and re-enables autofocus; most mode switches call this so a
     * new mode starts with automatic exposure.
     */
    public void resetCameraExposure() {
        if (!cameraContainer.getIsAutoExposureLock()) {
            cameraContainer.setAutoExposureLock(false);
            cameraContainer.setCameraAutoFocus(true);
        }
    }

    private void showShortcutKey() {
        shortcutKeyIcon.clearAnimation();
        shortcutKeyIcon.setVisibility(View.VISIBLE);
        // -90 matches the rotation rotateViews gives the other controls in portrait.
        if (isPortrait) {
            shortcutKeyIcon.setRotation(-90.0F);
        } else {
            shortcutKeyIcon.setRotation(0.0F);
        }
    }

    private void applyLandscapeLayout() {
        // Other components learn the orientation from this EventBus post before the views are
        // rearranged.
        EventBus.getDefault().post(new KeyValuePair<>(AppConfig.screenOrientationKey, orientation));
        // The flash menu is closed on every orientation change; landscape uses GONE here, while
        // the portrait header path uses INVISIBLE.
        menuPresenter.setViewsVisibility(View.GONE, new View[]{flashlampGroup});
        headerBar.setRotation(0.0F);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerBar.setLayoutParams(headerParams);
        errorContainer.setRotation(0.0F);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        errorParams.addRule(RelativeLayout.BELOW, R.id.camera_header_bar);
        errorParams.addRule(RelativeLayout.LEFT_OF, R.id.camera_bottom_bar);
        // The right margin scales with screen width, about 88 px on a 1920 px wide screen (0.046 ×
        // 1920 = 88.3).
        errorParams.setMargins(10, 10, (int) (ScreenUtils2.getScreenWidth(this) * 0.046), 0);
        errorContainer.setLayoutParams(errorParams);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(44, 0, 0, 10);
        otherSettingButton.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParamsShotCutIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsShotCutIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsShotCutIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsShotCutIcon.setMargins(44, 10, 11, 0);
        shortcutKeyIcon.setLayoutParams(layoutParamsShotCutIcon);
        timeLapseSetting.setRotation(0.0F);
        wbSettingLayout.setRotation(0.0F);
        // Trace-bar height and top margin scale with screen height. On a 1080 px screen the bar is
        // about 87 px high and sits about 868 px from the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (ScreenUtils2.getScreenHeight(this) * 0.08055555555));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(10, 0, 10, 0);
        params.topMargin = (int) (ScreenUtils2.getScreenHeight(this) * 0.8037037037037);
        traceCodeLayout.setLayoutParams(params);
        traceCodeLayout.setRotation(0.0F);
        // Each in-window dialog gets a synthetic landscape Configuration plus setPortrait(false),
        // so it relays itself out.
        if (dialog != null) {
            Configuration newConfig = new Configuration();
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
            dialog.dispatchConfigurationChanged(newConfig);
            dialog.setPortrait(false);
        }
        if (motorDialog != null) {
            Configuration newConfig = new Configuration();
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
            motorDialog.dispatchConfigurationChanged(newConfig);
            motorDialog.setPortrait(false);
        }
        // The delay views and the calibration bar are laid out by their own helpers before the
        // degree label is placed above cali_layout.
        updateDelayViewsOrientation(false);
        applyLandscapeCalibrationLayout();
        RelativeLayout.LayoutParams degressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        degressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        degressParams.addRule(RelativeLayout.ABOVE, R.id.cali_layout);
        degressParams.setMargins(0, 0, 0, 153);
        degressText.setRotation(0.0F);
        degressText.setLayoutParams(degressParams);
        RelativeLayout.LayoutParams quitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        quitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        quitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        quitParams.setMargins(0, 56, 61, 0);
        quitCaliButton.setLayoutParams(quitParams);
        // The container lays out the camera preview for landscape.
        cameraContainer.layoutLandscape();
        settingMenuButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.gh2_btn_sub_menu_selector), null, null, null);
        // Turns every listed control back to 0 degrees; applyPortraitLayout sends the same list to
        // -90.
        menuPresenter.rotateViews(100, 0.0F, new
                View[]{timeLapseRadio, videoDefaultRadio, switchCameraButton, switchModeButton, thumbnailView, settingMenuButton, shortcutKeyIcon, dynamicDelayRadio,
                whiteBalanceRadio, defaultPhotoRadio, timerRadio, panoramaRadio});
        menuPresenter.setPortrait(false);
        forbidTip.setRotation(0.0F);
        pauseButton.setRotation(0.0F);
        delayValueText.setRotation(0.0F);
        lockTip.setRotation(0.0F);
    }

    private void applyLandscapeCalibrationLayout() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Centres the calibration bar horizontally, with the slider taking the space between the
        // two step buttons.
        caliLayout.setBackgroundResource(R.drawable.gh2_cali_hor_bg);
        RelativeLayout.LayoutParams caliParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        caliParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        caliLayout.setLayoutParams(caliParams);
        caliLayout.setOrientation(LinearLayout.HORIZONTAL);
        caliLayout.setRotation(0.0F);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.weight = 1.0F;
        progressParams.gravity = Gravity.CENTER;
        progressParams.setMargins(48, 0, 48, 0);
        gimbalProgress.setLayoutParams(progressParams);
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addParams.setMargins(0, 0, 30, 0);
        addParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addParams.weight = 0.0F;
        addCaliButton.setLayoutParams(addParams);
        LinearLayout.LayoutParams minusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        minusParams.setMargins(0, 0, 30, 0);
        minusParams.weight = 0.0F;
        minusParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // This second setMargins replaces the earlier one, so the minus button ends with a 30 px
        // left margin and no right margin.
        minusParams.setMargins(30, 0, 0, 0);
        minusCaliButton.setLayoutParams(minusParams);
        delayVideoView.setPraitView(false);

        // In landscape the gallery has no rotation and no right-margin offset.
        layoutGallery(false);
        timerLayout.setRotation(0.0F);
        panoramaTakePhotoView.setViewRotation(0);
        panoramaStartView.setViewRotation(0);
    }

    private void applyPortraitLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(20, 20, 15, 0);
        otherSettingButton.setLayoutParams(params);
        // 0.205 is the offset for the idle, unflipped state; layoutPortraitHeaderBar itself
        // switches to 0.125 while recording, flipped or in panorama.
        layoutPortraitHeaderBar(0.205F);
        RelativeLayout.LayoutParams layoutParamsShotCutIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsShotCutIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsShotCutIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsShotCutIcon.setMargins(0, 10, 11, 0);
        shortcutKeyIcon.setLayoutParams(layoutParamsShotCutIcon);
        timeLapseSetting.setRotation(-90.0F);
        wbSettingLayout.setRotation(-90.0F);
        // The bar's width is the screen height because the bar is then turned -90 degrees. Its
        // left margin is 0.38679 of the width on screens wider than 1920 px, else 0.44679 × 0.875
        // of it; for example 750 px on a 1920 px wide screen.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ScreenUtils2.getScreenHeight(this), (int) (ScreenUtils2.getScreenHeight(this) * 0.08055555555));
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.setMargins(10, 0, 10, 0);
        if (ScreenUtils2.getScreenWidth(this) > 1920) {
            params1.leftMargin = (int) (ScreenUtils2.getScreenWidth(this) * 0.38679);
        } else {
            params1.leftMargin = (int) (ScreenUtils2.getScreenWidth(this) * 0.44679 * 0.875);
        }
        traceCodeLayout.setLayoutParams(params1);
        traceCodeLayout.setRotation(-90.0F);
        if (dialog != null) {
            Configuration newConfig = new Configuration();
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            dialog.dispatchConfigurationChanged(newConfig);
            dialog.setPortrait(true);
        }
        if (motorDialog != null) {
            Configuration newConfig = new Configuration();
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            motorDialog.dispatchConfigurationChanged(newConfig);
            motorDialog.setPortrait(true);
        }
        updateDelayViewsOrientation(true);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The display height sets the calibration bar length in portrait.
        int height = wm.getDefaultDisplay().getHeight();
        applyPortraitCalibrationLayout(height);
        RelativeLayout.LayoutParams quitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        quitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        quitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        quitParams.setMargins(61, 56, 0, 0);
        quitCaliButton.setLayoutParams(quitParams);
        cameraContainer.layoutPortrait();
        // The same control list as landscape, turned to -90 degrees.
        menuPresenter.rotateViews(100, -90.0F, new
                View[]{timeLapseRadio, videoDefaultRadio, switchCameraButton, switchModeButton, thumbnailView, settingMenuButton, shortcutKeyIcon, dynamicDelayRadio,
                whiteBalanceRadio, defaultPhotoRadio, timerRadio, panoramaRadio});
        menuPresenter.setPortrait(true);
        settingMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.gh2_btn_sub_menu_top_selector), null, null);
        // In portrait the gallery is turned 270 degrees and shifted by a negative right margin.
        layoutGallery(true);
        forbidTip.setRotation(270.0F);
        timerLayout.setRotation(-90.0F);
        panoramaTakePhotoView.setViewRotation(-90);
        panoramaStartView.setViewRotation(-90);
        pauseButton.setRotation(-90.0F);
        delayValueText.setRotation(-90.0F);
        lockTip.setRotation(-90.0F);
    }

    private void updateDelayViewsOrientation(boolean portrait) {
        // Both orientations dispatch a landscape Configuration. The portrait state reaches the two
        // delay views only through setSettingRotated and setReversed.
        Configuration newConfig = new Configuration();
        newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        if (delayVideoView != null) {
            delayVideoView.dispatchConfigurationChanged(newConfig);
            delayVideoView.setSettingRotated(portrait);
        }
        if (delayTimerView != null) {
            delayTimerView.dispatchConfigurationChanged(newConfig);
            delayTimerView.setReversed(portrait);
        }
    }

    private void applyPortraitCalibrationLayout(int height) {
        caliLayout.setBackgroundResource(R.drawable.gh2_cali_hor_bg);
        // The bar is height - 150 px wide before its -90 degree turn, for example 930 px on a 1080
        // px high display.
        RelativeLayout.LayoutParams caliParams = new RelativeLayout.LayoutParams(height - 150,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        caliParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        caliLayout.setOrientation(LinearLayout.HORIZONTAL);
        caliLayout.setLayoutParams(caliParams);
        caliLayout.setRotation(-90.0F);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.weight = 1.0F;
        progressParams.gravity = Gravity.CENTER;
        progressParams.setMargins(30, 0, 30, 0);
        gimbalProgress.setLayoutParams(progressParams);
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addParams.weight = 0.0F;
        addParams.setMargins(0, 0, 30, 0);
        addCaliButton.setLayoutParams(addParams);
        LinearLayout.LayoutParams minusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        minusParams.setMargins(0, 0, 30, 0);
        minusParams.weight = 0.0F;
        minusParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // As in landscape, this second call leaves only a 30 px left margin.
        minusParams.setMargins(30, 0, 0, 0);
        minusCaliButton.setLayoutParams(minusParams);
        delayVideoView.setPraitView(true);
        RelativeLayout.LayoutParams degressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        degressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        degressParams.addRule(RelativeLayout.LEFT_OF, R.id.cali_layout);
        degressParams.setMargins(0, 0, 0, 153);
        degressText.setGravity(Gravity.CENTER);
        // The label is turned 270 degrees to read along the rotated bar.
        degressText.setRotation(270.0F);
        degressText.setLayoutParams(degressParams);
    }

    private void layoutPortraitHeaderBar(float ratio) {
        menuPresenter.setViewsVisibility(View.INVISIBLE, new View[]{flashlampGroup});
        RelativeLayout.LayoutParams headBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A negative bottom margin pushes the bar past the bottom edge, and the 270 degree turn
        // about its top-left corner then stands it along the left side. On a 1080 px high screen,
        // 0.205 pushes it 221 + 20 = 241 px; while recording, flipped or in panorama, 0.125 gives
        // 135 + 20 = 155 px.
        if (!recording && !cameraFlipped && !AppConfig.panoramaShooting) {
            headBarParams.setMargins(0, 0, 0, -(int) (ScreenUtils2.getScreenHeight(this) * ratio) - 20);
        } else {
            headBarParams.setMargins(0, 0, 0, -(int) (ScreenUtils2.getScreenHeight(this) * 0.125) - 20);
        }
        headerBar.setLayoutParams(headBarParams);
        headerBar.setPivotX(0.0F);
        headerBar.setPivotY(0.0F);
        headerBar.setRotation(270.0F);
        // The error container gets the same pivot and turn so it stays beside the header, and its
        // width is the screen height for the same reason.
        errorContainer.setPivotX(0.0F);
        errorContainer.setPivotY(0.0F);
        errorContainer.setRotation(270.0F);
        RelativeLayout.LayoutParams errorContainerParams = new RelativeLayout.LayoutParams(ScreenUtils2.getScreenHeight(this), RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        errorContainerParams.addRule(RelativeLayout.BELOW, R.id.camera_header_bar);
        errorContainerParams.setMargins((int) (ScreenUtils2.getScreenWidth(this) * 0.065), 0, 0,
                -(int) (ScreenUtils2.getScreenHeight(this) * 0.155));
        errorContainer.setLayoutParams(errorContainerParams);
    }

    @Override
    public void onFlagChanged(boolean isOrientation) {
        // true means portrait.
        if (isOrientation) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_menu;
    }

    @Override
    protected void configureWindow() {
        super.configureWindow();
        // Full screen is added on every window configuration, on top of what the base class sets.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initView() {
        degressText = (StrokeTextView) findViewById(R.id.show_degress);
        FontUtils.applyStrokeFont(getAssets(), degressText);
        gimbalProgress = (GimbalCaliProgressView) findViewById(R.id.degress_progress);
        addCaliButton = (ImageButton) findViewById(R.id.add_calibration_btn);
        minusCaliButton = (ImageButton) findViewById(R.id.minus_calibration_btn);
        quitCaliButton = (ImageView) findViewById(R.id.quit_cali_btn);
        quitCaliButton.setOnClickListener(this);
        cameraControlContainer = (RelativeLayout) findViewById(R.id.camera_control_viewgroup);
        horCaliContainer = (RelativeLayout) findViewById(R.id.hor_cali_viewGroup);
        caliLayout = (LinearLayout) findViewById(R.id.cali_layout);

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        cameraContainer = (CameraContainer) findViewById(R.id.container);
        // On long screens the preview root is sized 16:9 from the real height, so 1080 px high
        // gives 1920 px wide, centred in the parent.
        if (ScreenUtils.isLongScreen(this)) {
            // keep the preview at 16:9
            View cameraRootLayout = findViewById(R.id.root_layout);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getRealHeight(this) * 16 / 9, ScreenUtils.getRealHeight(this));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 17);
            cameraRootLayout.setLayoutParams(layoutParams);
        }
        thumbnailView = (CircleImageView) findViewById(R.id.btn_thumbnail);
        shutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        recordShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        videoSettingGroup = (RadioGroup) findViewById(R.id.rg_setting_menu_video);
        photoSettingGroup = (RadioGroup) findViewById(R.id.menu_takePhoto);
        videoMenuLayout = (LinearLayout) findViewById(R.id.ll_video_menu);
        verticalLine = findViewById(R.id.gh2_v_line_two);
        settingMenuButton = (TextView) findViewById(R.id.btn_setting_menu);
        settingMenuLayout = (RelativeLayout) findViewById(R.id.ll_setting_menu);
        cameraContainerLayout = (LinearLayout) findViewById(R.id.ll_camera_container);
        slowMotionLayout = (PercentRelativeLayout) findViewById(R.id.il_slow_motion);
        manualModeLayout = (PercentRelativeLayout) findViewById(R.id.il_manualmode_setting);
        timerModeLayout = (PercentRelativeLayout) findViewById(R.id.timer_mode_setting);
        timerModeLayout.setOnClickListener(this);
        wbSettingLayout = (LinearLayout) findViewById(R.id.ll_wb_setting);
        delayValueText = (StrokeTextView) findViewById(R.id.delay_value_tv);
        timerGroup = (RadioGroup) findViewById(R.id.timer_group);
        timerLayout = (LinearLayout) findViewById(R.id.timer_layout_setting);
        delayedSettingLayout = (PercentRelativeLayout) findViewById(R.id.il_delayed_settting);
        timeLapseSetting = (RelativeLayout) findViewById(R.id.rl_time_lapse_setting);
        delayedSwitch = (SwitchButton) findViewById(R.id.swh_delayed_setting);
        alarmSwitch = (SwitchButton) findViewById(R.id.swh_alarm_btn);
        shortcutKeyIcon = (ImageView) findViewById(R.id.btn_shortcut_key);
        flashModeIcon = (ImageView) findViewById(R.id.iv_flash_mode);
        switchModeButton = (ImageButton) findViewById(R.id.btn_switch_mode);
        switchCameraButton = (ImageButton) findViewById(R.id.btn_switch_camera);
        otherSettingButton = (ImageView) findViewById(R.id.btn_other_setting);
        thumbnailLayout = (RelativeLayout) findViewById(R.id.rl_thumbnail);
        headerBar = (RelativeLayout) findViewById(R.id.camera_header_bar);
        connectStatusButton = (ImageButton) findViewById(R.id.btn_connect_status);
        flashlampGroup = (RadioGroup) findViewById(R.id.rg_flashlamp);
        whiteBalanceGroup = (RadioGroup) findViewById(R.id.rg_white_balance);
        videoLengthGroup = (RadioGroup) findViewById(R.id.rg_video_length);
        shootIntervalGroup = (RadioGroup) findViewById(R.id.rg_shoot_interval);
        shootTimeText = (TextView) findViewById(R.id.tv_shoot_time);
        shootPhotoText = (TextView) findViewById(R.id.tv_shoot_photograph);
        timeLapseTitle = (TextView) findViewById(R.id.tv_time_lapse_setting_title);
        shootPhotoHeadline = (TextView) findViewById(R.id.tv_shoot_photograph_headline);
        shootTimeHeadline = (TextView) findViewById(R.id.tv_shoot_time_headline);
        shootIntervalHeadline = (TextView) findViewById(R.id.tv_shoot_interval_headline);
        videoLengthHeadline = (TextView) findViewById(R.id.tv_video_length_headline);
        whiteBalanceHeadline = (TextView) findViewById(R.id.tv_white_balance_headline);
        manualModeHeadline = (TextView) findViewById(R.id.tv_manual_mode_setting_headline);
        confirmButton = (Button) findViewById(R.id.btn_shoot_confirm);
        overlay = (Overlay) findViewById(R.id.overlay);
        gridLayout = (GridRelativeLayout) findViewById(R.id.grl_grid);
        centralPointView = (ImageView) findViewById(R.id.iv_central_point);
        goBackButton = (ImageButton) findViewById(R.id.btn_go_back);
        followIcon = (ImageView) findViewById(R.id.iv_follow);
        statusText = (TextView) findViewById(R.id.tx_s);
        modelImage = (ImageView) findViewById(R.id.img_model);
        lockedImage = (ImageView) findViewById(R.id.img_locked);
        lockedModelView = findViewById(R.id.rl_locked_model);
        errorText = (TextView) findViewById(R.id.tx_error);
        errorButton = (Button) findViewById(R.id.error_btn);
        errorLayout = (RelativeLayout) findViewById(R.id.ll_error);
        errorContainer = (RelativeLayout) findViewById(R.id.rl_error_vessel);
        traceCodeText = (StrokeTextView) findViewById(R.id.tv_trace_code);
        traceCodeLayout = (PercentRelativeLayout) findViewById(R.id.prl_trace_code);
        timeLapseRadio = (RadioButton) findViewById(R.id.rbtn_tl_photography);
        videoDefaultRadio = (RadioButton) findViewById(R.id.rbtn_video_default);
        dynamicDelayRadio = (RadioButton) findViewById(R.id.dynamic_delay_btn);
        // When KernelConstants says so, the dynamic-delay option is hidden, but it stays wired to
        // this listener.
        if (KernelConstants.hideDynamicDelay()) {
            dynamicDelayRadio.setVisibility(View.GONE);
        }
        dynamicDelayRadio.setOnClickListener(this);
        bottomBar = (LinearLayout) findViewById(R.id.camera_bottom_bar);
        // The presenters are created here, so initData and initListener must run after this
        // method. shootPresenter takes menuPresenter, so it is created second.
        menuPresenter = new CameraPresenter(this, this);
        shootPresenter = new RecordPresenter(this, this, menuPresenter);
        panoramaPresenter = new PanoramaPresenter(this, this);
        panoramaCapturePresenter = new PanoramaStitcher(this, this);
        gimbalPresenter = new UseTimeRecorder(this);
        delayVideoView = (DelayVideoView) findViewById(R.id.delay_view);
        delayLayout = (RelativeLayout) findViewById(R.id.delay_layout);
        delayLayout.setOnClickListener(this);
        forbidLayout = (RelativeLayout) findViewById(R.id.forbid_layout);
        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        delayPresenter = new BurstPresenter(this, this);
        // The delay presenter is added as a listener on MessageDispatcher; exitApp releases it.
        MessageDispatcher.getInstance().addListener(delayPresenter);
        delayPresenter.setCameraContainer(cameraContainer);
        delayVideoView.setDelayPresenter(delayPresenter);
        delayTimerView = (DelayVideoTimerView) findViewById(R.id.delay_time_view);
        delayTimerView.bindPresenter(delayPresenter, this);
        LayoutChangeWatcher.attach(cameraContainer);
        dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        // Two in-window dialogs: dialog for prompts (root id 0), and motorDialog for faults (root
        // id 1) and motor messages (root id 2). Both start hidden.
        dialog = new DialogView(this);
        motorDialog = new DialogView(this);
        dialog.setVisibility(View.GONE);
        motorDialog.setVisibility(View.GONE);
        dialogLayout.addView(dialog);
        dialogLayout.addView(motorDialog);
        ForwardingPresenter forwardingPresenter = new ForwardingPresenter(this);
        zoomView = (RecordZoomView) findViewById(R.id.zoomView);
        zoomView.setZoomPresenter(forwardingPresenter);
        // The zoom range is read from the container once, at creation.
        zoomView.setRange(cameraContainer.getMaxZoom(), cameraContainer.getZoom());
        galleryLayout = (LinearLayout) findViewById(R.id.galleryLayout);
        galleryScroll = (HorizontalScrollView) findViewById(R.id.galleryScroll);
        galleryContainer = (RelativeLayout) findViewById(R.id.rlgallery);
        forbidTip = (TextView) findViewById(R.id.forbid_tip);
        pauseButton = (ImageButton) findViewById(R.id.pause_btn);
        whiteBalanceRadio = (RadioButton) findViewById(R.id.white_balance_btn);
        timerRadio = (RadioButton) findViewById(R.id.timer_btn);
        panoramaRadio = (RadioButton) findViewById(R.id.gh2_rbtn_panorama);
        defaultPhotoRadio = (RadioButton) findViewById(R.id.def_takePhoto_btn);
        lockTip = (TextView) findViewById(R.id.lockTip);
        panoramaTakePhotoView = (Gh2TakephotoPanoramaView) findViewById(R.id.gh2_layout_takepoto_panorama);
        panoramaTakePhotoView.setOnClickListener(this);
        panoramaStartView = (Gh2PanoramaStartView) findViewById(R.id.gh2_layout_panorama_start);
        panoramaCompound = (GH2PanoramaStartCompound) findViewById(R.id.gh2_panorama_start_compound);
    }

    /**
     * Runs after initView: the window (initListener reads its attributes), then the shoot options
     * that use the views.
     */
    @Override
    public void initData() {
        window = getWindow();
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The session is not marked ready until onConnected.
        SessionManager.getInstance().ready = false;
        AppConfig.isBound = false;
        setController(this);
        menuPresenter.connectBle(this);
        // Creates the tracker and the time-lapse option buttons, and registers with
        // EventDispatcher.
        initShootOptions();
        AppConfig.initModeNames(this);
        for (int i = 0; i < videoSettingGroup.getChildCount(); i++) {
            FontUtils.applyFont(getAssets(), (RadioButton) videoSettingGroup.getChildAt(i));
        }
        for (int i = 0; i < photoSettingGroup.getChildCount(); i++) {
            FontUtils.applyFont(getAssets(), (RadioButton) photoSettingGroup.getChildAt(i));
        }
        for (int i = 0; i < whiteBalanceGroup.getChildCount(); i++) {
            FontUtils.applyFont(getAssets(), (RadioButton) whiteBalanceGroup.getChildAt(i));
        }
        for (int i = 0; i < flashlampGroup.getChildCount(); i++) {
            FontUtils.applyFont(getAssets(), (RadioButton) flashlampGroup.getChildAt(i));
        }
        FontUtils.applyFont(getAssets(), timeLapseTitle, shootTimeText, shootPhotoText, shootPhotoHeadline, shootTimeHeadline, shootIntervalHeadline, videoLengthHeadline, confirmButton, whiteBalanceHeadline, manualModeHeadline,
                errorText, timeLapseRadio, videoDefaultRadio, forbidTip);
        // togglePanel receives the panels in this order.
        panelViews.add(delayedSettingLayout);
        panelViews.add(manualModeLayout);
        panelViews.add(slowMotionLayout);
        panelViews.add(delayLayout);
        panelViews.add(timerModeLayout);
        panelViews.add(panoramaTakePhotoView);
        // Pairs with the unregister in exitApp; onMoonEvent receives the posts.
        EventBus.getDefault().register(this);
        // Manufacturer and model are stored once, when no value exists yet.
        if (StoreManager.getInstance().getString("manufacturer_mode_key") == null) {
            StoreManager.getInstance().putString("manufacturer_mode_key", ActivityUtils.getManufacturer() + ActivityUtils.getModel());
        }
        if (!StoreManager.getInstance().getBoolean("gh2_newbie_guide_key")) {
            StoreManager.getInstance().putBoolean("gh2_newbie_guide_key", true);
        }
        // Marker 3 means default video, as resetToDefaultVideo also sets.
        AppConfig.retryLimit = 3;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Parameters are captured before the camera may be released below. A failure only logs,
        // and savedParameters keeps its previous value.
        try {
            if (cameraContainer != null) {
                savedParameters = cameraContainer.getCameraView().camera.getParameters();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        // A running recording is stopped. Otherwise tracking stops, the trace text hides, and a
        // dynamic-delay session whose panel is hidden is left.
        if (recording) {
            stopRecord(true);
        } else if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this) || paused) {
            stopTracking();
            trackingPending = false;
            traceCodeText.setVisibility(View.GONE);
            if (currentPanel == delayLayout && delayLayout.getVisibility() != View.VISIBLE) {
                exitDynamicDelay(true);
            }
        }
        // A running self-timer is cancelled and its UI restored; no photo is taken.
        if (countdownTask != null) {
            msgHandler.removeCallbacks(countdownTask);
            countdownTask = null;
            delayValueText.setVisibility(View.GONE);
            setRecordingUi(false);
            shutterButton.setImageResource(R.drawable.btn_shutter_camera);
        }
        // The camera is released unless the scanning screen was opened, which keeps it for the
        // return.
        if (!keepCameraOpen) {
            cameraContainer.releaseCamera();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        // A panorama in progress is abandoned.
        if (AppConfig.panoramaShooting) {
            finishPanorama();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview with the parameters captured in onPause, or with none. A false
        // return is taken as missing camera permission.
        if (savedParameters != null) {
            if (!cameraContainer.getCameraView().startPreview(savedParameters)) {
                showPermissionDialog(R.string.gh2_open_camera_permission_hint);
            }
        } else if (!cameraContainer.getCameraView().startPreview((Camera.Parameters) null)) {
            showPermissionDialog(R.string.gh2_open_camera_permission_hint);
        }
        // Frame source for tracking and frame capture: decoded bitmaps on API 23 and up unless
        // KernelConstants forces YUV, raw preview bytes otherwise. Both callbacks share the same
        // pending flags.
        if (Build.VERSION.SDK_INT >= 23 && !KernelConstants.forceYuvPreview()) {
            cameraContainer.setBitmapPreviewCallback(bitmapFrameCallback, false);
        } else {
            cameraContainer.setPreviewCallback(previewCallback, false);
        }
        hideSystemUi();
        keepCameraOpen = false;
        paused = false;
        menuPresenter.resume();
        updateGridLine();
        // In portrait the layout is redone after 500 ms, with the header offset chosen from
        // cameraFlipped.
        if (isPortrait) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraFlipped) {
                        layoutPortraitHeaderBar(0.125F);
                        applyPortraitLayout();
                    } else {
                        layoutPortraitHeaderBar(0.205F);
                        applyPortraitLayout();
                    }
                }
            }, 500L);
        }
        // Device state is requested again on return, unless an upgrade is running.
        if (!FirmwareUpgrader.running && SessionManager.getInstance().isConnected()) {
            requestDeviceInfo();
        }
        // A flipped flag with no saved parameters is cleared, and onCameraSwitched(VISIBLE)
        // switches the camera and restores the icons.
        if (cameraFlipped && savedParameters == null) {
            cameraFlipped = false;
            onCameraSwitched(View.VISIBLE);
        }
    }

    private void updateGridLine() {
        // The stored grid index is resolved through AppConfig.meshModeNames and compared with the
        // localized names. An index whose name matches none clears the grid and hides the centre
        // point.
        if (getResources().getString(R.string.squares_and_diagonal).equals(
                AppConfig.meshModeNames.get(StoreManager.getInstance().getInt("grid_line_key")))) {
            centralPointView.setVisibility(View.GONE);
            gridLayout.setGrid(4, 4, gridLayout.getWidth(), gridLayout.getHeight(), true);
        } else if (getResources().getString(R.string.grid).equals(
                AppConfig.meshModeNames.get(StoreManager.getInstance().getInt("grid_line_key")))) {
            centralPointView.setVisibility(View.GONE);
            gridLayout.setGrid(4, 4, gridLayout.getWidth(), gridLayout.getHeight(), false);
        } else if (getResources().getString(R.string.central_point).equals(
                AppConfig.meshModeNames.get(StoreManager.getInstance().getInt("grid_line_key")))) {
            centralPointView.setVisibility(View.VISIBLE);
            gridLayout.clearGrid();
        } else {
            centralPointView.setVisibility(View.GONE);
            gridLayout.clearGrid();
        }
    }

    void resetCameraSettings() {
        // Runs on the camera_init_key event. It forgets the saved parameters, zoom, white balance
        // and per-camera parameter sets, then checks the first or last option of each group.
        savedParameters = null;
        cameraContainer.zoomSeekBar.setProgress(0);
        cameraContainer.setZoom(0);
        cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.AUTO);
        cameraContainer.getCameraView().frontParameters = null;
        cameraContainer.getCameraView().rearParameters = null;
        ((RadioButton) videoSettingGroup.getChildAt(videoSettingGroup.getChildCount() - 1)).setChecked(true);
        ((RadioButton) photoSettingGroup.getChildAt(photoSettingGroup.getChildCount() - 1)).setChecked(true);
        // Leaves video mode; switchToPhotoMode also resets flash and white balance.
        if (recordMode) {
            switchToPhotoMode();
        }
        ((RadioButton) flashlampGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) whiteBalanceGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) videoLengthGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) shootIntervalGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) timerGroup.getChildAt(0)).setChecked(true);
        delayedSwitch.setSwitchState(false);
        alarmSwitch.setSwitchState(false);
        shortcutKeyIcon.setVisibility(View.GONE);
        stopFollow();
        delayTimerView.setAutoSwitch(false);
        delayTimerView.setAudioOpen(false);
        ((RadioButton) delayTimerView.recordLenGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) delayTimerView.intervalGroup.getChildAt(1)).setChecked(true);
        // Removes any dynamic-delay points.
        delayPresenter.clearPoints();
    }

    public void exitApp() {
        // While AppConfig.isReset is set, exit is refused with a reconnection toast. Otherwise
        // BLE, the session, camera, listeners and presenters are released, and every activity
        // finishes 300 ms later.
        if (AppConfig.isReset) {
            AppConfig.isFocusLocked = true;
            ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_ble_reconnection_hint), 1, isPortrait);
        } else {
            BleManagerProxy.getInstance().unregisterReceiver(this);
            BleManagerProxy.getInstance().release();
            SessionManager.getInstance().close();
            AppConfig.scannedDevices.clear();
            cameraContainer.releaseCamera();
            EventDispatcher.getInstance().removeListener(this);
            EventBus.getDefault().unregister(this);
            thumbnailView.recycleBitmap();
            KernelConstants.deviceInfoReady = false;
            menuPresenter.release();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().ready = false;
                    ActivityStack.finishAll();
                    finish();
                }
            }, 300L);
            if (delayPresenter != null) {
                delayPresenter.release();
            }
            if (panoramaPresenter != null) {
                panoramaPresenter.unregister();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back follows the same rules as the on-screen back button, except that the panorama
        // overlay may consume it first. The back key is never passed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!recording && forbidLayout.getVisibility() != View.VISIBLE) {
                if (AppConfig.panoramaShooting) {
                    showConfirmDialog(R.string.gh2_panorama_cancel_hint, true);
                } else if (!panoramaCompound.handleBack()) {
                    exitApp();
                }
            } else {
                showConfirmDialog(R.string.exit_record_tip, true);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(KeyValuePair event) {
        // Keys posted on the app-wide EventBus, handled on the main thread; each branch handles
        // one key and unknown keys are ignored.
        if (event.getKey().equals("grid_line_refresh")) {
            updateGridLine();
            hideSystemUi();
        } else if (event.getKey().equals("camera_init_key")) {
            resetCameraSettings();
        } else if ("event_bus_stop_record".equals(event.getKey())) {
            stopRecord(true);
        } else if (AppConfig.screenClickKey.equals(event.getKey())) {
            restartDimTimer();
        } else if (AppConfig.screenClickDownKey.equals(event.getKey())) {
            // A finger-down cancels the pending dim; the matching click key restarts it through
            // restartDimTimer.
            if (msgHandler.hasMessages(MSG_DIM_SCREEN)) {
                msgHandler.removeMessages(MSG_DIM_SCREEN);
            }
        } else if (AppConfig.delayRecordFinishKey.equals(event.getKey())) {
            if (currentPanel == delayLayout) {
                dialog.setVisibility(View.GONE);
            }
        } else if (event.getKey().equals("EnterHorCali")) {
            // Horizontal calibration hides the main UI and the controls, refreshes the enable
            // state and asks the device to start.
            mainContainer.setVisibility(View.GONE);
            horCaliContainer.setVisibility(View.VISIBLE);
            cameraControlContainer.setVisibility(View.INVISIBLE);
            updateCalibrationEnabled();
            startHorizontalCalibration();
        } else if (event.getKey().equals(AppConfig.focusLongPressKey)) {
            // On a focus-lock long press with the camera not flipped, if the second or third flash
            // option is checked, the first is checked instead. The lock tip then shows for 3 s.
            RadioButton openButton = (RadioButton) flashlampGroup.getChildAt(2);
            RadioButton autoButton = (RadioButton) flashlampGroup.getChildAt(1);
            if ((openButton.isChecked() || autoButton.isChecked()) && !cameraFlipped) {
                ((RadioButton) flashlampGroup.getChildAt(0)).setChecked(true);
            }
            lockTip.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(hideLockTipTask, 3000L);
        } else if (event.getKey().equals(AppConfig.recordStatusKey)) {
            String state = event.getValue().toString();
            if (state.equals("pause")) {
                pauseButton.setBackgroundResource(R.drawable.btn_resume_record);
            } else if (state.equals("resume")) {
                pauseButton.setBackgroundResource(R.drawable.btn_pause_record);
            } else if (state.equals("stop")) {
                // Completion sound: in dynamic delay when its sound option is on, in time-lapse
                // when the alarm switch is on, and in neither case when the stop came from the UI
                // (stopFlag).
                if (currentPanel == delayLayout) {
                    if (audioStopped && !stopFlag) {
                        playSound(this, R.raw.qucik_audio);
                    }
                } else if (currentPanel == delayedSettingLayout && alarmSwitch.getToggleOn() && !stopFlag) {
                    playSound(this, R.raw.qucik_audio);
                }
                // Restores the idle UI, leaves dynamic delay, wakes the screen and resets the
                // pause state for the next recording.
                recordShutterButton.setImageResource(R.drawable.btn_shutter_record);
                if (currentPanel != null) {
                    shortcutKeyIcon.setVisibility(View.VISIBLE);
                }
                cameraContainerLayout.setBackgroundResource(R.color.main_menu_bg);
                setRecordingUi(false);
                if (currentPanel == delayLayout) {
                    exitDynamicDelay(true);
                }
                delayAudioOn = false;
                audioStopped = false;
                msgHandler.removeMessages(MSG_DIM_SCREEN);
                msgHandler.sendEmptyMessage(MSG_RESTORE_SCREEN);
                dialog.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                shootPresenter.setPaused(false);
                pauseButton.setBackgroundResource(R.drawable.btn_pause_record);
            }
        } else if (event.getKey().equals(AppConfig.cancelFocusKey)) {
            if (lockTip.getVisibility() == View.VISIBLE) {
                lockTip.setVisibility(View.GONE);
            }
            uiHandler.removeCallbacks(hideLockTipTask);
        }
    }

    @Override
    public void onThumbnail(Bitmap bitmap, boolean isVideo) {
        thumbnailIsVideo = isVideo;
        // A null bitmap shows the default colour instead of an image.
        if (bitmap == null) {
            thumbnailView.setImageBitmap(null);
            thumbnailView.setImageResource(R.color.gh2_iocn_default);
        } else {
            thumbnailView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCameraError() {
        // A camera error during a panorama asks whether to cancel; otherwise tracking stops.
        if (AppConfig.panoramaShooting) {
            showConfirmDialog(R.string.gh2_panorama_cancel_hint, false);
        } else {
            trackingPending = false;
            stopTracking();
        }
    }

    @Override
    public void onCommandReplied() {
        // Counted only after a disconnect has set showDialogAfterReply. requestDeviceInfo sets
        // pendingReplies to 2 for its two commands, so the status dialog opens on the second
        // reply.
        if (menuPresenter.showDialogAfterReply) {
            menuPresenter.pendingReplies--;
            if (menuPresenter.pendingReplies == 0) {
                menuPresenter.showStatusDialog(dialog, this);
            }
        }
    }

    /**
     * The presenter has stored a firmware version; the update prompt follows from onCommandReplied.
     */
    @Override
    public void onVersionReceived() {
    }

    /**
     * The update prompt was declined; full screen comes back as after the other prompts.
     */
    public void skipUpdate() {
        hideSystemUi();
    }

    @Override
    public void onFaultMessage(String errorLog, boolean showFlag) {
        // The fault-9 text is treated as a tracking message. Unless tracking already failed, it
        // sets trackMissed and shows in the trace bar; it never touches the error bar.
        if (errorLog.contains(getString(R.string.gh1_faultcode9))) {
            if (!trackFailed) {
                trackMissed = true;
                traceCodeText.setText(errorLog);
                traceCodeText.setVisibility(View.VISIBLE);
            }
        } else {
            traceCodeText.setVisibility(View.GONE);
            trackMissed = false;
            errorText.setText(errorLog);
            // An open flash menu is shown again, with the error container passed in.
            if (flashlampGroup.getVisibility() == View.VISIBLE) {
                menuPresenter.showFlashMenu(flashlampGroup, errorContainer);
            }
            // A shown fault stops tracking and sets AppConfig.isSyncing; a recovery call (showFlag
            // false) clears both flags.
            if (showFlag) {
                errorContainer.setVisibility(View.VISIBLE);
                followIcon.setImageResource(R.drawable.gh2_follow_stop_selector);
                stopTracking();
                overlay.setVisibility(View.INVISIBLE);
                AppConfig.isSyncing = true;
                // Only the first non-empty fault after a recovery gets these extra effects. Fault
                // code 1 stops a running dynamic-delay recording; a visible delay layout gets a
                // toast and flags the delay presenter; otherwise a running panorama ends.
                if (errorLog != null && !"".equals(errorLog) && !cloudErrorShown) {
                    cloudErrorShown = true;
                    if (errorLog.contains(getString(R.string.gh1_faultcode1)) && currentPanel == delayLayout && recording) {
                        stopRecord(true);
                    }
                    if (delayLayout != null && delayLayout.getVisibility() == View.VISIBLE) {
                        ToastUtil.showCustomToast(this, getString(R.string.cloud_error_done_tip), 0, isPortrait);
                        if (delayPresenter != null) {
                            delayPresenter.setGimbalError(true);
                        }
                    } else if (AppConfig.panoramaShooting) {
                        finishPanorama();
                        ToastUtil.showCustomToast(this, getString(R.string.gh2_panorama_stop_two), 0, isPortrait);
                    }
                }
            } else {
                errorContainer.setVisibility(View.INVISIBLE);
                // On recovery only the fault dialog (root 1) closes; a motor dialog stays.
                if (motorDialog.getRoot_Id() == 1) {
                    motorDialog.setVisibility(View.GONE);
                }
                AppConfig.isSyncing = false;
                cloudErrorShown = false;
                if (delayLayout != null && currentPanel == delayLayout && delayPresenter != null) {
                    delayPresenter.setGimbalError(false);
                }
            }
        }
    }

    @Override
    public void onMotorStatus(int code) {
        // Code 0 closes a motor dialog (root 2). A non-zero code shows the dialog once per
        // distinct code: two reports of 1 show one dialog, and a following 2 shows another.
        if (code == 0) {
            if (motorDialog.getRoot_Id() == 2) {
                motorDialog.setVisibility(View.GONE);
            }
            lastMotorCode = code;
        } else {
            modelImage.setImageResource(R.drawable.cloud_no_okay);
            if (lastMotorCode != code) {
                lastMotorCode = code;
                cloudDialogShown = false;
            }
            if (!cloudDialogShown) {
                cloudDialogShown = true;
                showMotorDialog(code);
            }
        }
    }

    @Override
    public void onGimbalLock(boolean locked) {
        if (locked) {
            // Lock toasts appear only while this activity is on top.
            if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this)) {
                ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_lockc_loud_deck), 1, isPortrait);
            }
        } else if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this)) {
            ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_no_lockc_loud_deck), 1, isPortrait);
        }
    }

    @Override
    public void onShutterKey() {
        // Ignored while the dynamic-delay dark layer shows. From idle video mode, the hardware
        // shutter switches to photo mode before shooting, and the dim timer restarts in every case
        // that passes this check.
        if (currentPanel != delayLayout || forbidLayout.getVisibility() != View.VISIBLE) {
            if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this) && !paused) {
                // In the delay panel before a delay recording starts, the follow icon is shown
                // again.
                if (currentPanel == delayLayout && !cameraFlipped && !delayActive) {
                    followIcon.setVisibility(View.VISIBLE);
                }
                if (!recording && recordShutterButton.getVisibility() == View.VISIBLE) {
                    switchToPhotoMode();
                    menuPresenter.togglePanel(null, panelViews);
                }
                takePhoto();
            }
            restartDimTimer();
        }
    }

    @Override
    public void onRecordKey() {
        // Ignored during a self-timer countdown. It follows the same three recording paths as the
        // record shutter, but also switches to video mode and leaves calibration. For dynamic
        // delay it needs at least two points and the timer stage before starting.
        if (delayValueText.getVisibility() != View.VISIBLE) {
            if (AppConfig.panoramaShooting) {
                showConfirmDialog(R.string.gh2_panorama_cancel_hint, false);
            } else if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this) && !paused) {
                if (!recording) {
                    int checkedRadioButtonId = videoSettingGroup.getCheckedRadioButtonId();
                    if (currentPanel != delayedSettingLayout && checkedRadioButtonId != R.id.rbtn_tl_photography) {
                        if (currentPanel != delayLayout && checkedRadioButtonId != R.id.dynamic_delay_btn) {
                            if (!recordMode) {
                                switchToVideoMode();
                            }
                            if (horCaliContainer.getVisibility() == View.VISIBLE) {
                                exitCalibration();
                            }
                            shootPresenter.startRecord(0.0, 0L, cameraContainer, isPortrait, recording);
                        } else {
                            if (delayPresenter != null) {
                                // With only one point set, the toast shows and nothing records.
                                if (delayPresenter.getPoints() == null || delayPresenter.getPoints().size() < 2) {
                                    ToastUtil.showCustomToast(this, getString(R.string.gh2_no_point_tip), 0, isPortrait);
                                    return;
                                }
                                if (delayTimerView.getVisibility() != View.VISIBLE) {
                                    ToastUtil.showCustomToast(this, getString(R.string.delay_set_no_finish), 0, isPortrait);
                                    return;
                                }
                                delayPresenter.startDelayRecord(isPortrait ? 90.0F : 0.0F);
                                // The blanking and sound options are read from the timer view at
                                // start.
                                setDelayAudioOn(delayTimerView.getAutoSwitch());
                                setAudioStopped(delayTimerView.getAudioOpen());
                            }
                            currentPanel = delayLayout;
                        }
                    } else {
                        if (recordShutterButton.getVisibility() == View.GONE) {
                            switchToVideoMode();
                        }
                        if (horCaliContainer.getVisibility() == View.VISIBLE) {
                            exitCalibration();
                        }
                        setDelayAudioOn(delayedSwitch.getToggleOn());
                        shootPresenter.startRecord(intervalRatio, totalSeconds, cameraContainer, isPortrait, recording);
                        currentPanel = delayedSettingLayout;
                    }
                } else {
                    stopRecord(true);
                }
            }
        }
    }

    @Override
    public void onZoomKey(boolean up) {
        // Ignored while the tracking overlay is visible, during a container zoom, or in a
        // panorama. Each key press moves one level and is applied only within 0..max: with max 10
        // at level 10, up computes 11 and the level stays, though refreshZoom still runs.
        if (overlay.getVisibility() != View.VISIBLE && !cameraContainer.isZooming && !AppConfig.panoramaShooting) {
            zoomLevel = cameraContainer.getZoom();
            if (up) {
                zoomLevel++;
            } else {
                zoomLevel--;
            }
            if (zoomLevel <= cameraContainer.getMaxZoom() && zoomLevel >= 0) {
                cameraContainer.setZoomSeekBar(zoomLevel);
            }
            cameraContainer.refreshZoom();
            restartDimTimer();
        }
    }

    @Override
    public void onDeviceStatus(FaultCodeResponse response) {
        // Stores the report and updates the model icons, which may stop tracking or delay
        // recording for codes 1 to 5. It also stores the fault category and refreshes the
        // calibration enable state.
        deviceStatus = response;
        updateModelState(response.isEnabled(), response.getModel(), true);
        deviceMode = response.getFaultCategory();
        updateCalibrationEnabled();
    }

    @Override
    public void onSwitchCameraKey() {
        // Same flip as the switch-camera button, but not while recording, paused or in dynamic
        // delay. It also cancels a running self-timer.
        if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this) && !recording && !paused
                && currentPanel != delayLayout) {
            resetCameraExposure();
            if (cameraFlipped) {
                cameraFlipped = false;
                onCameraSwitched(View.VISIBLE);
            } else {
                cameraFlipped = true;
                onCameraSwitched(View.GONE);
            }
            msgHandler.removeCallbacks(countdownTask);
            countdownTask = null;
            delayValueText.setVisibility(View.GONE);
            setRecordingUi(false);
            shutterButton.setImageResource(R.drawable.btn_shutter_camera);
        }
    }

    @Override
    public void onCalibrationAngle(float degrees, float progressValue) {
        // -0.0F == 0.0F holds, so this only normalizes negative zero for display. The reply
        // re-enables both step buttons that the taps disabled.
        float shownDegrees = degrees == -0.0F ? 0.0F : degrees;
        degressText.setText(shownDegrees + "\u00b0");
        gimbalProgress.setDegress(progressValue);
        addCaliButton.setEnabled(true);
        minusCaliButton.setEnabled(true);
    }

    @Override
    public void onDelayInterrupted(boolean ifWarn) {
        // Leaves dynamic delay only when its panel is current but hidden.
        if (currentPanel == delayLayout && delayLayout.getVisibility() != View.VISIBLE) {
            exitDynamicDelay(true);
        }
    }

    private void initShootOptions() {
        overlay.setCustomOverlay(false);
        // The tracker must exist before a selection can be drawn or stopTracking called.
        tracker = new fmTk();
        overlay.setOverlayListener(new Overlay.OverlayListener() {
            @Override
            public void onCancel() {
                resetTracker(false, 0);
                trackingPending = false;
                menuPresenter.togglePanel(null, panelViews);
            }

            @Override
            public void onRectSelected(float left, float top, float width, float height) {
                // A rectangle of non-negative size stores the view-space selection and the current
                // preview size, then sets trackingPending so the next frame starts the tracker. A
                // negative size just clears the rectangle.
                if (width >= 0.0F && height >= 0.0F) {
                    overlay.setLostColor(overlay.defaultColor);
                    trackLeft = left;
                    trackTop = top;
                    trackHeight = height;
                    trackWidth = width;
                    previewWidth = cameraContainer.getWidth();
                    previewHeight = cameraContainer.getHeight();
                    trackingPending = true;
                } else {
                    overlay.clearRect();
                }
            }
        });
        videoLengthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateTimeLapseText(group);
            }
        });
        // Lengths in minutes; multiples of 60 are labelled in hours (60 gives 1 h, 360 gives 6 h).
        // The tag holds the minute count, which updateTimeLapseText multiplies by 60.
        int[] arr = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 60, 120, 240, 360};
        for (int i = 0; i < arr.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dynamic_radiobutto, null);
            if (arr[i] % 60 == 0) {
                rb.setText((arr[i] / 60) + getResources().getString(R.string.hourly_basis_h));
            } else {
                rb.setText(arr[i] + getResources().getString(R.string.hourly_basis_min));
            }
            rb.setTag(String.valueOf(arr[i]));
            FontUtils.applyFont(getAssets(), rb);
            videoLengthGroup.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
            // Checking the first option (1 min) after the listener is set runs
            // updateTimeLapseText, so the figures are filled from the start.
            if (i == 0) {
                rb.setChecked(true);
            }
        }
        shootIntervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateTimeLapseText(group);
            }
        });
        // Intervals in seconds. Whole values drop the decimal (2.0 is labelled 2 s), 0.5 keeps it,
        // and 60 is labelled 1 min. Tags keep the double form, e.g. "60.0".
        double[] doubleArr = new double[]{0.5, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 8.0, 10.0, 15.0, 20.0, 25.0, 30.0, 40.0, 50.0, 60.0};
        for (int i = 0; i < doubleArr.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dynamic_radiobutto, null);
            if (doubleArr[i] % 1.0 == 0.0) {
                if (doubleArr[i] == 60.0) {
                    rb.setText((int) (doubleArr[i] / 60.0) + getResources().getString(R.string.hourly_basis_min));
                } else {
                    rb.setText((int) doubleArr[i] + getResources().getString(R.string.hourly_basis_s));
                }
            } else {
                rb.setText(doubleArr[i] + getResources().getString(R.string.hourly_basis_s));
            }
            rb.setTag(String.valueOf(doubleArr[i]));
            FontUtils.applyFont(getAssets(), rb);
            shootIntervalGroup.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                rb.setChecked(true);
            }
        }
        // Registers for EventDispatcher ticks and events; exitApp removes this listener.
        EventDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm copies delayedSwitch into delayAudioOn and starts a time-lapse recording with
        // the current interval and length, unless a recording already runs.
        if (id == R.id.btn_shoot_confirm) {
            if (!recording) {
                setDelayAudioOn(delayedSwitch.getToggleOn());
                shootPresenter.startRecord(intervalRatio, totalSeconds, cameraContainer, isPortrait, recording);
            }
        } else if (id == R.id.iv_flash_mode) {
            if (flashlampGroup.getVisibility() == View.VISIBLE) {
                menuPresenter.hideFlashMenu(flashlampGroup, errorContainer);
            } else {
                menuPresenter.showFlashMenu(flashlampGroup, errorContainer);
            }
        } else if (id == R.id.btn_setting_menu) {
            // The setting menu opens on the group that matches the current mode.
            if (videoMenuLayout.getVisibility() != View.VISIBLE) {
                showSettingMenu(true);
                if (recordMode) {
                    videoSettingGroup.setVisibility(View.VISIBLE);
                    photoSettingGroup.setVisibility(View.GONE);
                } else {
                    videoSettingGroup.setVisibility(View.GONE);
                    photoSettingGroup.setVisibility(View.VISIBLE);
                }
            } else {
                showSettingMenu(false);
            }
        } else if (id == R.id.btn_connect_status) {
            showConnectDialog();
        } else if (id == R.id.btn_shortcut_key) {
            menuPresenter.togglePanel(currentPanel, panelViews);
        } else if (id == R.id.btn_go_back) {
            if (!recording && forbidLayout.getVisibility() != View.VISIBLE) {
                if (AppConfig.panoramaShooting) {
                    showConfirmDialog(R.string.gh2_panorama_cancel_hint, true);
                } else {
                    exitApp();
                }
            } else {
                showConfirmDialog(R.string.exit_record_tip, true);
            }
        } else if (id == R.id.iv_follow) {
            // A visible overlay stops following. Otherwise the first blocking case wins: delay
            // panel, no connection, a visible fault, then mode codes 1, 2 or 3, and 4 or 5. Only
            // other codes, such as 0, show the overlay for drawing a selection, with a warning
            // toast when zoom is above 1.
            if (overlay.getVisibility() == View.VISIBLE) {
                stopFollow();
            } else if (currentPanel == delayLayout) {
                ToastUtil.showCustomToast(this, getResources().getString(R.string.forbid_track_tip), 1, isPortrait);
            } else if (!SessionManager.getInstance().isConnected()) {
                ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_equipment_not_connected), 1, isPortrait);
            } else if (errorContainer.getVisibility() == View.VISIBLE) {
                ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_yuntai_fault_trace_disable), 1, isPortrait);
            } else if (modelType == 1) {
                ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_suspend_trace_disable), 1, isPortrait);
            } else if (modelType != 2 && modelType != 3) {
                if (modelType != 4 && modelType != 5) {
                    followIcon.setImageResource(R.drawable.gh2_follow_selector);
                    overlay.setVisibility(View.VISIBLE);
                    AppConfig.isBound = true;
                    if (cameraContainer.getZoom() > 1) {
                        ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_enlarg_focal_length_hint), 1, isPortrait);
                    }
                    resetCameraExposure();
                } else {
                    ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_lateral_shoot_trace_disable), 1, isPortrait);
                }
            } else {
                ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_flashlight_trace_disable), 1, isPortrait);
            }
        } else if (id == R.id.il_delayed_settting) {
            menuPresenter.togglePanel(null, panelViews);
        } else if (id == R.id.il_manualmode_setting) {
            menuPresenter.togglePanel(null, panelViews);
        } else if (id == R.id.timer_mode_setting) {
            menuPresenter.togglePanel(null, panelViews);
        } else if (id == R.id.gh2_layout_takepoto_panorama) {
            menuPresenter.togglePanel(null, panelViews);
        } else if (id == R.id.quit_cali_btn) {
            exitCalibration();
        } else if (id == R.id.close_btn) {
            // Closing the delay layout returns to default video.
            delayLayout.setVisibility(View.GONE);
            resetToDefaultVideo();
        }
    }

    void showSettingMenu(boolean show) {
        if (show) {
            videoMenuLayout.setVisibility(View.VISIBLE);
        } else {
            videoMenuLayout.setVisibility(View.GONE);
        }
    }

    public void stopFollow() {
        // Full stop of following: the overlay hides, any pending start is dropped and
        // AppConfig.isBound clears.
        followIcon.setImageResource(R.drawable.gh2_follow_stop_selector);
        trackingPending = false;
        stopTracking();
        overlay.setVisibility(View.GONE);
        AppConfig.isBound = false;
    }

    @SuppressLint("StringFormatInvalid")
    public void showConnectDialog() {
        dialog.setRoot_Id(0);
        // Connected and ready offers to disconnect. A reset state only shows a toast. Missing
        // location permission asks for it; otherwise the scanner opens.
        if (SessionManager.getInstance().isConnected() && SessionManager.getInstance().ready) {
            BleDevice device = SessionManager.getInstance().getDevice();
            if (dialog.getVisibility() != View.VISIBLE) {
                dialog.setVisibility(View.VISIBLE);
                dialog.setSignalBtn(false);
                dialog.showCheckBox(false);
            }
            dialog.setTitle(getString(R.string.gh2_request_hint, device.getName()), ContextCompat.getColor(this, R.color.dialog_title));
            dialog.setMessage(getString(R.string.gh2_request_disconnect_hint, device.getName()), ContextCompat.getColor(this, R.color.dialog_title));
            dialog.setRightButton(getString(R.string.ensure), ContextCompat.getColor(this, R.color.dialog_title));
            dialog.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BleManagerProxy.getInstance().disconnect(true);
                    hideSystemUi();
                    dialog.setVisibility(View.GONE);
                }
            });
            dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(this, R.color.dialog_title));
            dialog.setLyoautBgColor(false);
            dialog.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSystemUi();
                    dialog.setVisibility(View.GONE);
                }
            });
        } else if (AppConfig.isReset) {
            AppConfig.isFocusLocked = true;
            ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_ble_reconnection_hint), 1, isPortrait);
        } else if (!PermissionManager.hasLocaltionPermissions()) {
            menuPresenter.requestPermissionIfNeeded(PermissionManager.PERMISSIONS_COARSE_LOCATION, R.string.fimi_sdk_open_location_permission_hint);
        } else {
            startScan();
        }
    }

    private void startScan() {
        // The scanner opens only while this activity is on top or not paused. keepCameraOpen stops
        // onPause from releasing the camera. With Bluetooth off, the enable request comes back
        // through onActivityResult.
        if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), this) || !paused) {
            if (BleManagerProxy.getInstance().isBluetoothEnabled()) {
                keepCameraOpen = true;
                Bundle bundle = new Bundle();
                bundle.putInt(AppConfig.screenOrientationKey, orientation);
                openActivityForResult(ScanningActivity.class, 0, bundle);
            } else {
                BleManagerProxy.getInstance().requestEnable(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth was enabled, so the scanner opens 500 ms later under the same condition as
        // startScan.
        if (requestCode == BleManagerProxy.getInstance().requestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtils.isActivityOnTop(MainMenuActivity.class.getName(), MainMenuActivity.this)
                                    || !paused) {
                                keepCameraOpen = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt(AppConfig.screenOrientationKey, orientation);
                                openActivityForResult(ScanningActivity.class, 0, bundle);
                            }
                        }
                    }, 500L);
                    break;
                default:
                    break;
            }
        }
    }

    void stopTracking() {
        // Acts only while the overlay is visible, and then hides the trace text 200 ms later.
        if (overlay.getVisibility() == View.VISIBLE) {
            resetTracker(true, 200);
        }
    }

    void resetTracker(boolean hideTip, int delay) {
        // Returns to the idle state: tracker stopped, trackerState -1 so frames no longer reach
        // the update, rectangle cleared, and trackingStopped set for the rest of the app.
        // trackingPending is left alone; callers that cancel a pending start clear it themselves.
        overlay.tracking = false;
        tracker.fmStop();
        trackerState = -1;
        overlay.clearRect();
        KernelConstants.trackingStopped = true;
        if (hideTip) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    traceCodeText.setVisibility(View.GONE);
                }
            }, delay);
        }
    }

    private void switchToPhotoMode() {
        // currentPanel is cleared first, then restored from the checked photo option: timer and
        // manual modes get back their panel and shortcut icon.
        currentPanel = null;
        shortcutKeyIcon.clearAnimation();
        shortcutKeyIcon.setVisibility(View.GONE);
        switchModeButton.setImageResource(R.drawable.btn_switch_video_selector);
        setSettingMenuVisibility(View.GONE);
        shutterButton.setVisibility(View.VISIBLE);
        recordShutterButton.setVisibility(View.GONE);
        recordMode = false;
        int checkedRadioButtonId = photoSettingGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.timer_btn) {
            currentPanel = timerModeLayout;
            showShortcutKey();
            settingMenuButton.setBackground(ContextCompat.getDrawable(this, R.drawable.timer_small_icon_selector));
        } else if (checkedRadioButtonId == R.id.white_balance_btn) {
            currentPanel = manualModeLayout;
            showShortcutKey();
            settingMenuButton.setBackground(ContextCompat.getDrawable(this, R.drawable.hander_model_icon_selector));
        } else if (checkedRadioButtonId == R.id.def_takePhoto_btn) {
            settingMenuButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_manual_remotecontrol_selector));
        }
        ((RadioButton) flashlampGroup.getChildAt(0)).setChecked(true);
        // Shows the second flash option again; video mode hides it.
        flashlampGroup.getChildAt(1).setVisibility(View.VISIBLE);
        ((RadioButton) whiteBalanceGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) videoSettingGroup.getChildAt(videoSettingGroup.getChildCount() - 1)).setChecked(true);
        resetCameraExposure();
    }

    private void switchToVideoMode() {
        // A running countdown is cancelled before leaving photo mode.
        if (countdownTask != null) {
            msgHandler.removeCallbacks(countdownTask);
            countdownTask = null;
            delayValueText.setVisibility(View.GONE);
            setRecordingUi(false);
            shutterButton.setImageResource(R.drawable.btn_shutter_camera);
        }
        currentPanel = null;
        shortcutKeyIcon.clearAnimation();
        shortcutKeyIcon.setVisibility(View.GONE);
        // The photo white balance is saved before video resets it to auto.
        savedWhiteBalance = cameraContainer.getWhiteBalanceMode();
        switchModeButton.setImageResource(R.drawable.gh2_btn_switch_take_selector);
        setSettingMenuVisibility(View.GONE);
        shutterButton.setVisibility(View.GONE);
        recordShutterButton.setVisibility(View.VISIBLE);
        recordMode = true;
        int checkedRadioButtonId = videoSettingGroup.getCheckedRadioButtonId();
        // A checked dynamic delay falls back to default video, so entering video mode never
        // resumes delay mode directly.
        if (checkedRadioButtonId == R.id.dynamic_delay_btn) {
            resetToDefaultVideo();
        }
        if (checkedRadioButtonId == R.id.rbtn_tl_photography) {
            settingMenuButton.setBackground(ContextCompat.getDrawable(this, R.drawable.gh2_btn_delay_recod_selector));
            currentPanel = delayedSettingLayout;
            showShortcutKey();
        } else if (checkedRadioButtonId == R.id.rbtn_video_default) {
            settingMenuButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_manual_recode_selector));
        }
        cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.AUTO);
        // Video mode hides the second flash option.
        flashlampGroup.getChildAt(1).setVisibility(View.GONE);
        ((RadioButton) flashlampGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) photoSettingGroup.getChildAt(photoSettingGroup.getChildCount() - 1)).setChecked(true);
        timerSeconds = 0;
        resetCameraExposure();
    }

    private void stopRecord(boolean fromUI) {
        // No-op when not recording. stopFlag records whether the stop came from the UI path; when
        // it is true, onMoonEvent skips the completion sound.
        if (recording) {
            recording = false;
            cameraContainer.stopRecord(photoCallback);
            stopFlag = fromUI;
        }
    }

    private void exitDynamicDelay(boolean immediately) {
        if (delayPresenter != null) {
            // The immediate path resets both delay views and the presenter in place; the other
            // path returns to default video. Either way the gallery and dark layer hide, and
            // leaving a running delay recording also resets zoom.
            if (immediately) {
                delayVideoView.reset();
                delayTimerView.reset();
                delayTimerView.setVisibility(View.GONE);
                delayTimerView.setAutoSwitch(false);
                delayTimerView.setAudioOpen(false);
                delayPresenter.setRecording(false);
                delayAudioOn = false;
                msgHandler.removeMessages(MSG_DIM_SCREEN);
                msgHandler.sendEmptyMessage(MSG_RESTORE_SCREEN);
            } else {
                resetToDefaultVideo();
            }
        }
        if (!cameraFlipped) {
            followIcon.setVisibility(View.VISIBLE);
        }
        galleryContainer.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
        if (delayActive) {
            resetToDefaultVideo();
            delayActive = false;
            cameraContainer.setZoom(0);
        }
        cloudDialogCount = 0;
    }

    void takePhoto() {
        // Nothing happens when a permission prompt is raised. Otherwise there are four cases:
        // during recording the next frame is saved; timer mode starts or cancels the countdown;
        // panorama mode starts the sequence, which needs a connection; any other mode takes a
        // picture.
        if (!menuPresenter.requestPermissionIfNeeded(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE, R.string.gh2_open_read_write_permission_hint)) {
            if (recording) {
                pendingPhoto = true;
            } else if (photoSettingGroup.getCheckedRadioButtonId() == R.id.timer_btn) {
                // Example with 3 s: the text shows 3, then ticks come about every second. The
                // quick sound plays on the tick that sees 3, and the picture is taken on the first
                // tick after more than 3000 ms.
                if (countdownTask == null) {
                    countdownTask = new CountdownTask();
                    countdownStart = System.currentTimeMillis();
                    countdownValue = timerSeconds;
                    delayValueText.setText(String.valueOf(countdownValue));
                    delayValueText.setVisibility(View.VISIBLE);
                    msgHandler.postDelayed(countdownTask, 1000L);
                    timerModeLayout.setVisibility(View.GONE);
                    playSound(this, R.raw.long_aduio);
                    shutterButton.setImageResource(R.drawable.timer_back_icon);
                    setRecordingUi(true);
                    showSettingMenu(false);
                } else {
                    // A second press cancels the countdown and restores the timer panel and
                    // shortcut icon.
                    msgHandler.removeCallbacks(countdownTask);
                    countdownTask = null;
                    delayValueText.setVisibility(View.GONE);
                    setRecordingUi(false);
                    shutterButton.setImageResource(R.drawable.btn_shutter_camera);
                    if (soundPool != null) {
                        soundPool.release();
                    }
                    showShortcutKey();
                    currentPanel = timerModeLayout;
                }
            } else if (photoSettingGroup.getCheckedRadioButtonId() == R.id.gh2_rbtn_panorama) {
                if (!SessionManager.getInstance().isConnected()) {
                    ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_equipment_not_connected), 1, isPortrait);
                } else {
                    if (panoramaTakePhotoView.getVisibility() == View.VISIBLE) {
                        panoramaTakePhotoView.setVisibility(View.GONE);
                    }
                    // A running panorama asks whether to cancel instead of starting again.
                    if (AppConfig.panoramaShooting) {
                        showConfirmDialog(R.string.gh2_panorama_cancel_hint, false);
                    } else {
                        shutterButton.setImageResource(R.drawable.timer_back_icon);
                        setRecordingUi(true);
                        showSettingMenu(false);
                        stopTracking();
                        followIcon.setVisibility(View.GONE);
                        followIcon.setImageResource(R.drawable.gh2_follow_stop_selector);
                        overlay.setVisibility(View.INVISIBLE);
                        // The flag goes up before the sequence starts, so other handlers treat the
                        // screen as busy. Exposure is locked and autofocus turned off for the
                        // whole sequence, and flash is forced off.
                        AppConfig.panoramaShooting = true;
                        cameraContainer.setAutoExposureLock(true);
                        cameraContainer.setCameraAutoFocus(false);
                        if (cameraContainer.getFlashMode() != CameraView.FlashMode.OFF) {
                            ((RadioButton) flashlampGroup.getChildAt(0)).setChecked(true);
                        }
                        // The shot count follows the chosen panorama type and sets the progress
                        // total.
                        int shotCount = CameraImageUtil.getInstance().getPanoramaShotCount(panoramaTakePhotoView.getPanoramaTakephotoType());
                        panoramaPresenter.startPanorama(panoramaTakePhotoView.getPanoramaTakephotoType(), shotCount, panoramaTakePhotoView.getPanoramaReverse());
                        panoramaStartView.updateProgress(0, shotCount);
                    }
                }
            } else {
                if (manualModeLayout.getVisibility() == View.VISIBLE) {
                    manualModeLayout.setVisibility(View.GONE);
                }
                cameraContainer.takePicture(photoCallback, false);
            }
        }
    }

    @Override
    public void onIndexChanged(int index, boolean isEnd) {
        // Each index report takes one panorama shot; after the last index, stitching starts 2 s
        // later.
        cameraContainer.takePicture(photoCallback, true);
        panoramaStartView.updateProgress(index, CameraImageUtil.getInstance().getPanoramaShotCount(panoramaTakePhotoView.getPanoramaTakephotoType()));
        if (isEnd) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    panoramaCapturePresenter.stitchImages(cameraContainer.getPanoramaPaths(), cameraContainer);
                    panoramaCompound.showProgressHint();
                    // finishPanorama clears AppConfig.panoramaShooting. Setting it back afterwards
                    // keeps the screen in panorama state while the stitched image is pending;
                    // onImageReady clears it when stitching returns null.
                    finishPanorama();
                    AppConfig.panoramaShooting = true;
                }
            }, 2000L);
        }
    }

    @Override
    public void onImageReady(final Bitmap bitmap) {
        // onImageReady may arrive off the UI thread, so view work goes through runOnUiThread.
        resetCameraExposure();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panoramaCompound.showImage(bitmap);
                if (bitmap == null) {
                    // The stitch failed: close the overlay as its close button does.
                    panoramaCompound.contentView.setVisibility(View.GONE);
                    AppConfig.panoramaShooting = false;
                }
            }
        });
    }

    private void finishPanorama() {
        // Restores the idle shooting UI and clears container and presenter panorama state. Pause,
        // disconnect, fault and the confirm dialog all end a panorama here.
        panoramaStartView.setPanoramaNumberView(View.GONE);
        followIcon.setVisibility(View.VISIBLE);
        setRecordingUi(false);
        showShortcutKey();
        shutterButton.setImageResource(R.drawable.btn_shutter_camera);
        cameraContainer.resetPanorama();
        panoramaPresenter.stopPolling();
        panoramaPresenter.reset();
        AppConfig.panoramaShooting = false;
    }

    private void setSettingMenuVisibility(int visibility) {
        videoMenuLayout.setVisibility(visibility);
    }

    protected void handleTrackResult(int result) {
        // Results are ignored while flipped or while the tracker is idle (-1). The value is a bit
        // set, and each flag is tested with its mask.
        if (!cameraFlipped && trackerState != -1) {
            String troubleCode = null;
            // A missed target shows the missed text unless tracking already failed.
            if ((tracker.TARGET_MISSED & result) == tracker.TARGET_MISSED && !trackFailed) {
                trackMissed = false;
                traceCodeText.setVisibility(View.VISIBLE);
                troubleCode = getString(R.string.gh2_target_missed);
            }
            // A too-dark image stops tracking at once with a toast, and no other flag is examined.
            if ((tracker.IMAGE_TOO_DARK & result) == tracker.IMAGE_TOO_DARK) {
                resetTracker(false, 0);
                traceCodeText.setVisibility(View.GONE);
                ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_target_not_obvious), 0, isPortrait);
            } else {
                if (result == tracker.TRACKER_NO_ERROR) {
                    overlay.setLostColor(overlay.defaultColor);
                    if (!trackMissed) {
                        traceCodeText.setVisibility(View.GONE);
                    }
                }
                // Low confidence paints the rectangle red.
                if ((tracker.LOW_CONFIDENCE & result) == tracker.LOW_CONFIDENCE) {
                    overlay.setLostColor(Color.RED);
                }
                // Only the first of too big, too small, not obvious or failed is handled, and each
                // stops the tracker. Failed also sets trackFailed, which mutes the later messages
                // until the next selection.
                if ((tracker.TARGET_TOO_BIG & result) == tracker.TARGET_TOO_BIG) {
                    traceCodeText.setVisibility(View.GONE);
                    resetTracker(false, 0);
                    ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_target_too_big), 0, isPortrait);
                } else if ((tracker.TARGET_TOO_SMALL & result) == tracker.TARGET_TOO_SMALL) {
                    traceCodeText.setVisibility(View.GONE);
                    resetTracker(false, 0);
                    ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_target_too_small), 0, isPortrait);
                } else if ((tracker.TARGET_NOT_OBVIOUS & result) == tracker.TARGET_NOT_OBVIOUS) {
                    traceCodeText.setVisibility(View.GONE);
                    resetTracker(false, 0);
                    ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_target_not_obvious), 1, isPortrait);
                } else if ((tracker.TRACK_FAILED & result) == tracker.TRACK_FAILED) {
                    trackFailed = true;
                    resetTracker(true, 0);
                    ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_target_failed), 0, isPortrait);
                } else {
                    // Otherwise the max-angle and recovery cases may set the trace text; if no
                    // message was chosen, the text hides.
                    if (result == tracker.TRACKER_MAX_ANGLE && !trackFailed) {
                        if ((tracker.TRACK_FAILED & result) == tracker.TRACK_FAILED) {
                            return;
                        }
                        ToastUtil.cancelToast();
                        traceCodeText.setVisibility(View.VISIBLE);
                        troubleCode = getString(R.string.gh1_faultcode9);
                    }
                    if ((tracker.OBJ_RECOVERY & result) == tracker.OBJ_RECOVERY && !trackFailed) {
                        if ((tracker.TRACK_FAILED & result) == tracker.TRACK_FAILED) {
                            return;
                        }
                        trackMissed = false;
                        ToastUtil.cancelToast();
                        traceCodeText.setVisibility(View.VISIBLE);
                        troubleCode = getString(R.string.gh2_obj_recovery);
                        overlay.setLostColor(Color.RED);
                    }
                    if (troubleCode != null) {
                        traceCodeText.setText(troubleCode);
                    } else {
                        traceCodeText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves the flash, white-balance and video-mode groups; their ids are
        // distinct, so a single chain covers all three.
        if (checkedId == R.id.rbtn_flashlamp_close) {
            cameraContainer.setFlashMode(CameraView.FlashMode.OFF, true);
            flashModeIcon.setImageResource(R.drawable.gh2_flash_close_selector);
            menuPresenter.hideFlashMenu(flashlampGroup, errorContainer);
        } else if (checkedId == R.id.rbtn_flashlamp_auto) {
            flashModeIcon.setImageResource(R.drawable.gh2_flash_auto_selector);
            cameraContainer.setFlashMode(CameraView.FlashMode.AUTO, true);
            menuPresenter.hideFlashMenu(flashlampGroup, errorContainer);
            resetCameraExposure();
        } else if (checkedId == R.id.rbtn_flashlamp_open) {
            // The open flash option is a torch in video mode and flash at capture in photo mode.
            if (recordMode) {
                cameraContainer.setFlashMode(CameraView.FlashMode.TORCH, true);
            } else {
                cameraContainer.setFlashMode(CameraView.FlashMode.ON, true);
            }
            flashModeIcon.setImageResource(R.drawable.gh2_flash_open_selector);
            menuPresenter.hideFlashMenu(flashlampGroup, errorContainer);
            resetCameraExposure();
        } else if (checkedId == R.id.rbtn_wb_auto) {
            cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.AUTO);
        } else if (checkedId == R.id.rbtn_wb_daylight) {
            cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.DAYLIGHT);
        } else if (checkedId == R.id.rbtn_wb_fluorescent) {
            cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.FLUORESCENT);
        } else if (checkedId == R.id.rbtn_wb_incandescent) {
            cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.INCANDESCENT);
        } else if (checkedId == R.id.rbtn_wb_shade) {
            cameraContainer.setWhiteBalance(CameraView.WhiteBalanceMode.CLOUDY_DAYLIGHT);
        } else if (checkedId == R.id.rbtn_video_default) {
            resetToDefaultVideo();
        } else if (checkedId == R.id.rbtn_tl_photography) {
            resetCameraExposure();
        }
    }

    private void resetToDefaultVideo() {
        // If the radio was not yet checked, this fires onCheckedChanged, which runs this method
        // once more before continuing. The nested call finds the radio checked and goes no deeper.
        videoDefaultRadio.setChecked(true);
        menuPresenter.togglePanel(null, panelViews);
        currentPanel = null;
        shortcutKeyIcon.clearAnimation();
        shortcutKeyIcon.setVisibility(View.GONE);
        settingMenuButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_manual_recode_selector));
        showSettingMenu(false);
        if (!cameraFlipped) {
            followIcon.setVisibility(View.VISIBLE);
        }
        // Exposure resets only when coming from time-lapse (marker 1); the marker then becomes 3.
        if (AppConfig.retryLimit == 1) {
            resetCameraExposure();
        }
        AppConfig.retryLimit = 3;
    }

    private void updateTimeLapseText(RadioGroup group) {
        if (group == videoLengthGroup) {
            // Example: the 10 min option sets totalSeconds to 600. At 30 fps with a 2 s interval
            // the clip lasts 600 / (30 × 2) = 10 s, shown as "00:00:10". The photo label shows
            // totalSeconds.
            totalSeconds = Integer.parseInt(((RadioButton) findViewById(group.getCheckedRadioButtonId())).getTag().toString()) * 60;
            shootPhotoText.setText("" + totalSeconds);
            estimatedDuration = (long) (totalSeconds / (frameRate * intervalRatio));
            shootTimeText.setText(String.format("%02d:%02d:%02d", estimatedDuration / 3600L, estimatedDuration % 3600L / 60L, estimatedDuration % 60L).toString());
        } else if (group == shootIntervalGroup) {
            // Changing the interval keeps totalSeconds: 60 s at 0.5 s gives 60 / (30 × 0.5) = 4 s,
            // shown as "00:00:04".
            intervalRatio = Double.parseDouble(((RadioButton) findViewById(group.getCheckedRadioButtonId())).getTag().toString());
            estimatedDuration = (long) (totalSeconds / (frameRate * intervalRatio));
            shootTimeText.setText(String.format("%02d:%02d:%02d", estimatedDuration / 3600L, estimatedDuration % 3600L / 60L, estimatedDuration % 60L).toString());
        } else {
            // Any other group shows totalSeconds × frameRate and the same duration.
            shootPhotoText.setText("" + totalSeconds * frameRate);
            estimatedDuration = (long) (totalSeconds / (intervalRatio * frameRate));
            shootTimeText.setText(String.format("%02d:%02d:%02d", estimatedDuration / 3600L, estimatedDuration % 3600L / 60L, estimatedDuration % 60L).toString());
        }
    }

    void setTopIconsVisibility(int visibility) {
        // The flash icon is left alone while flipped, and an open flash menu is closed.
        if (!cameraFlipped) {
            flashModeIcon.setVisibility(visibility);
        }
        connectStatusButton.setVisibility(visibility);
        if (flashlampGroup.getVisibility() == View.VISIBLE) {
            menuPresenter.hideFlashMenu(flashlampGroup, errorContainer);
        }
    }

    @Override
    public void onEvent(String toggleName, String toggleState) {
        // delayed_shoot_key stops a recording as not coming from the UI, so the completion sound
        // can play.
        if ("delayed_shoot_key".equals(toggleName)) {
            stopRecord(false);
        }
    }

    private void updateModelState(boolean isLockModel, int modelCode, boolean isConnected) {
        // For a connected report this stores the code, shows the lock state and picks a model
        // image. Codes 1, 2 or 3, and 4 or 5 each end or refuse dynamic delay in the delay panel,
        // or disable tracking elsewhere, with their own message; code 0 only sets its image.
        if (isConnected) {
            modelType = modelCode;
            lockedModelView.setVisibility(View.VISIBLE);
            if (isLockModel) {
                lockedImage.setVisibility(View.VISIBLE);
            } else {
                lockedImage.setVisibility(View.GONE);
            }
            if (modelCode == 0) {
                modelImage.setImageResource(R.drawable.gh2_modle1);
            } else if (modelCode == 1) {
                modelImage.setImageResource(R.drawable.gh2_modle2);
                if (currentPanel == delayLayout) {
                    if (delayActive) {
                        // Stopping a running delay recording goes through stopRecord;
                        // showToastIfNotSuppressed also receives paused.
                        stopRecord(true);
                        ToastUtil.showToastIfNotSuppressed(this, paused, getString(R.string.forbid_delay_record), 1, isPortrait);
                    } else if (delayLayout.getVisibility() != View.VISIBLE) {
                        exitDynamicDelay(true);
                        resetToDefaultVideo();
                        ToastUtil.showToastIfNotSuppressed(this, paused, getString(R.string.forbid_delay_record), 1, isPortrait);
                    }
                } else {
                    stopTracking();
                    menuPresenter.disableTracking(overlay, followIcon, getResources().getString(R.string.gh2_suspend_trace_disable), this);
                }
            } else if (modelCode != 2 && modelCode != 3) {
                if (modelCode == 4 || modelCode == 5) {
                    modelImage.setImageResource(R.drawable.gh2_modle4);
                    if (currentPanel == delayLayout) {
                        if (delayActive) {
                            stopRecord(true);
                            ToastUtil.showToastIfNotSuppressed(this, paused, getString(R.string.forbid_delay_record), 1, isPortrait);
                        } else if (delayLayout.getVisibility() != View.VISIBLE) {
                            exitDynamicDelay(true);
                            resetToDefaultVideo();
                            ToastUtil.showToastIfNotSuppressed(this, paused, getString(R.string.forbid_delay_record), 1, isPortrait);
                        }
                    } else {
                        stopTracking();
                        menuPresenter.disableTracking(overlay, followIcon, getResources().getString(R.string.gh2_lateral_shoot_trace_disable), this);
                    }
                }
            } else {
                modelImage.setImageResource(R.drawable.gh2_modle3);
                if (currentPanel == delayLayout) {
                    if (delayActive) {
                        stopRecord(true);
                        ToastUtil.showToastIfNotSuppressed(this, paused, getString(R.string.forbid_delay_record), 1, isPortrait);
                    } else if (delayLayout.getVisibility() != View.VISIBLE) {
                        exitDynamicDelay(true);
                        resetToDefaultVideo();
                        ToastUtil.showToastIfNotSuppressed(this, paused, getString(R.string.forbid_delay_record), 1, isPortrait);
                    }
                } else {
                    stopTracking();
                    menuPresenter.disableTracking(overlay, followIcon, getResources().getString(R.string.gh2_flashlight_trace_disable), this);
                }
            }
            if (modelImage.getVisibility() != View.VISIBLE) {
                modelImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Disconnected: the button returns to the idle icon and the model views hide.
            connectStatusButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gh2_ble_start_default));
            lockedModelView.setVisibility(View.GONE);
            modelImage.setVisibility(View.GONE);
            lockedImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnected() {
        onDeviceConnected();
        // Other components learn of the connection through this post; the session is then marked
        // ready and the reset, lock, error and status values are cleared.
        EventBus.getDefault().post(new KeyValuePair<>(AppConfig.bleConnectStateKey, ""));
        SessionManager.getInstance().ready = true;
        AppConfig.isReset = false;
        AppConfig.isFocusLocked = false;
        AppConfig.errorCode = 0;
        AppConfig.statusCode = 0;
    }

    private void onDeviceConnected() {
        connectStatusButton.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.gh2_ble_start_connect_selector)
        );
        BleDevice device = SessionManager.getInstance().getDevice();
        if (device != null) {
            // The address is saved, so initListener's first-start scan is skipped next time, and
            // it becomes the proxy's target.
            StoreManager.getInstance().putString("ble_device_last_connection_key", device.getAddress());
            BleManagerProxy.getInstance().setTargetAddress(StoreManager.getInstance().getString("ble_device_last_connection_key"));
        }
        // A scanning screen still on top is closed.
        if (ScanningActivity.class != null && ActivityUtils.isActivityOnTop(ScanningActivity.class.getName(), this)) {
            ActivityStack.get(ScanningActivity.class).finish();
        }
        // Firmware version and serial number are queried right after connecting.
        sendCommand(new CalibrationResetCommand().queryFirmwareVersion());
        sendCommand(new CalibrationResetCommand().querySerialNumber());
    }

    @Override
    public void onConnectStart(String address) {
    }

    @Override
    public void onDisconnected(String address) {
        // AppConfig.isEnabled stays false for 5 s after a disconnect. showDialogAfterReply makes
        // the replies to the next device-info request open the status dialog.
        AppConfig.isEnabled = false;
        menuPresenter.showDialogAfterReply = true;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConfig.isEnabled = true;
            }
        }, 5000L);
        updateModelState(false, 0, false);
        // The fault-3 text is passed with showFlag false, so it takes the recovery path: the error
        // bar hides, fault flags clear and the fault dialog closes.
        onFaultMessage(getString(R.string.gh1_faultcode3), false);
        updateCalibrationEnabled();
        followIcon.setImageResource(R.drawable.gh2_follow_stop_selector);
        stopTracking();
        overlay.setVisibility(View.INVISIBLE);
        if (dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.GONE);
        }
        // Outside the delay panel with no points, only a running panorama is ended. Otherwise a
        // running delay recording stops, or the delay setup is left, with a disconnect toast.
        if (currentPanel != delayLayout && delayPresenter.getPoints().size() <= 0) {
            if (AppConfig.panoramaShooting) {
                finishPanorama();
                ToastUtil.showCustomToast(this, getString(R.string.gh2_panorama_stop_one), 0, isPortrait);
            }
        } else {
            if (delayActive) {
                stopRecord(true);
            } else {
                exitDynamicDelay(true);
            }
            ToastUtil.showCustomToast(this, getString(R.string.gh2_disconnect), 0, isPortrait);
        }
        // Pairs with gimbalPresenter.start in onDeviceReady.
        gimbalPresenter.stop();
    }

    @Override
    public void onConnectError(String event) {
    }

    @Override
    public void onDeviceReady() {
        requestDeviceInfo();
        gimbalPresenter.start();
    }

    @Override
    public void onBleDisabled() {
    }

    private void requestDeviceInfo() {
        // Skipped once KernelConstants.deviceInfoReady is set. pendingReplies matches the two
        // commands sent.
        if (!KernelConstants.deviceInfoReady) {
            menuPresenter.pendingReplies = 2;
            sendCommand(new CalibrationResetCommand().queryDeviceState());
            sendCommand(new CalibrationResetCommand().setReportInterval(100));
        }
    }

    void onCameraSwitched(int visibility) {
        // The zoom count resets. The flash menu closes, or if it is already closed the first flash
        // option is checked; panels close, and the portrait header takes the offset for the new
        // state.
        zoomLevel = 0;
        flashModeIcon.setVisibility(visibility);
        followIcon.setVisibility(visibility);
        if (flashlampGroup.getVisibility() == View.VISIBLE) {
            menuPresenter.hideFlashMenu(flashlampGroup, errorContainer);
        } else {
            ((RadioButton) flashlampGroup.getChildAt(0)).setChecked(true);
        }
        cameraContainer.switchCamera();
        menuPresenter.togglePanel(null, panelViews);
        if (isPortrait) {
            if (visibility == View.VISIBLE) {
                layoutPortraitHeaderBar(0.205F);
            } else {
                layoutPortraitHeaderBar(0.125F);
            }
        }
        stopTracking();
        // After the flip, tracking is stopped and a still-visible overlay hides. The white-balance
        // radio is then chosen by the enum ordinal, so the group's children must follow the enum
        // order.
        if (overlay.getVisibility() == View.VISIBLE && cameraFlipped) {
            overlay.setVisibility(View.GONE);
            followIcon.setImageResource(R.drawable.gh2_follow_stop_selector);
        }
        ((RadioButton) whiteBalanceGroup.getChildAt(cameraContainer.getWhiteBalanceMode().ordinal())).setChecked(true);
    }

    private void startHorizontalCalibration() {
        sendCommand(new CalibrationResetCommand().startHorizontalCalibration());
    }

    private void exitCalibration() {
        // Restores the main UI only; no command is sent to the device.
        mainContainer.setVisibility(View.VISIBLE);
        horCaliContainer.setVisibility(View.GONE);
        cameraControlContainer.setVisibility(View.VISIBLE);
    }

    private void updateCalibrationEnabled() {
        // Not connected disables calibration, and connected without a report enables it. With a
        // report, only the low byte of the gimbal status is used, and any isBitSet hit for
        // positions 0 to 3 disables calibration.
        if (!SessionManager.getInstance().isConnected()) {
            setCalibrationEnabled(false);
        } else if (deviceStatus != null) {
            short status = (short) (deviceStatus.getGimbalStatus() & 0xff);
            if (!menuPresenter.isBitSet(status, 0) && !menuPresenter.isBitSet(status, 1)
                    && !menuPresenter.isBitSet(status, 2) && !menuPresenter.isBitSet(status, 3)) {
                setCalibrationEnabled(true);
            } else {
                setCalibrationEnabled(false);
            }
        } else {
            setCalibrationEnabled(true);
        }
    }

    private void setCalibrationEnabled(boolean calibrationEnabled) {
        // The views are updated only when the state changes.
        if (calibrationEnabled != this.calibrationEnabled) {
            this.calibrationEnabled = calibrationEnabled;
            gimbalProgress.setCanDrag(calibrationEnabled);
            minusCaliButton.setEnabled(calibrationEnabled);
            addCaliButton.setEnabled(calibrationEnabled);
            degressText.setEnabled(calibrationEnabled);
        }
    }

    @Override
    public void onAddPointRequest(int status, int code, int category) {
        // When connected, this sets pendingDelayShot, and the next camera frame becomes the point
        // image.
        if (!SessionManager.getInstance().isConnected()) {
            ToastUtil.showCustomToast(this, getString(R.string.gh2_no_connect), 0, isPortrait);
        } else {
            pendingDelayShot = true;
        }
    }

    @Override
    public void onStartDelayRecord(long totalSecond, double interval, boolean borrowBandwidth) {
        // Only mode 0 may start. The recording uses the interval and total passed in, marks
        // delayActive and hides the dark layer.
        if (modelType != 0) {
            ToastUtil.showCustomToast(this, getResources().getString(R.string.gh2_vertical_mode_hint), 1, isPortrait);
        } else {
            shootPresenter.startRecord(interval, totalSecond, cameraContainer, isPortrait, recording);
            delayActive = true;
            forbidLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDelayTimer() {
        if (!SessionManager.getInstance().isConnected()) {
            ToastUtil.showCustomToast(this, getString(R.string.gh2_no_connect), 0, isPortrait);
        } else {
            // Moves from point setting to the timer stage, giving the timer view the current zoom
            // range.
            delayTimerView.setVisibility(View.VISIBLE);
            delayVideoView.setVisibility(View.GONE);
            delayTimerView.setZoomRange(cameraContainer.getMaxZoom(), cameraContainer.getZoom());
            delayTimerView.start();
        }
    }

    @Override
    public void showForbidLayout() {
        delayLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void backToPointSetting() {
        if (!SessionManager.getInstance().isConnected()) {
            ToastUtil.showCustomToast(this, getString(R.string.gh2_no_connect), 0, isPortrait);
        } else {
            // Moves back from the timer stage to point setting.
            delayTimerView.setVisibility(View.GONE);
            delayVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canAddPoint() {
        // Both checks can show a toast. A mode other than 0 returns false regardless; with mode 0
        // the result is the combined outcome of the two checks.
        boolean result = false;
        boolean allowCapture = true;
        if (cloudErrorShown) {
            ToastUtil.showCustomToast(this, getString(R.string.cloud_error_done_tip), 0, isPortrait);
            allowCapture = false;
        }
        if (!SessionManager.getInstance().isConnected()) {
            ToastUtil.showCustomToast(this, getString(R.string.gh2_no_connect), 0, isPortrait);
            allowCapture = false;
        }
        if (modelType != 0) {
            ToastUtil.showCustomToast(this, getString(R.string.gh2_vertical_mode_hint), 0, isPortrait);
        } else {
            result = allowCapture;
        }
        return result;
    }

    @Override
    public void onDelayProgress(boolean displayContinuousShootingScreen, int pointIndex, float progress) {
        // pointIndex is 1-based. Example: pointIndex 3 at 100 marks point index 2 selected, fills
        // child 1's progress bar, and scrolls by one item width when 3 is below the child count.
        // Below 100, only that point's own bar is updated.
        int childCount = this.galleryLayout.getChildCount();
        View view = this.galleryLayout.getChildAt(pointIndex - 1);
        if (view != null) {
            ProgressBar temp = (ProgressBar) view.findViewById(R.id.progressBar);
            if (pointIndex - 1 < galleryPoints.size() && pointIndex - 1 >= 0) {
                if (progress == 100.0F) {
                    galleryPoints.get(pointIndex - 1).setSelected(true);
                    if (view != null) {
                        view.findViewById(R.id.point_item).setSelected(true);
                        view.findViewById(R.id.point_index).setSelected(true);
                        view.findViewById(R.id.point_item).setVisibility(View.VISIBLE);
                        if (pointIndex - 2 >= 0 && pointIndex - 2 < galleryPoints.size()) {
                            View previous = this.galleryLayout.getChildAt(pointIndex - 2);
                            if (previous != null && pointIndex != 1) {
                                ((ProgressBar) previous.findViewById(R.id.progressBar)).setProgress(100);
                            }
                            if (this.galleryLayout != null && pointIndex > 1 && pointIndex < childCount) {
                                this.galleryScroll.scrollBy(view.getWidth(), 0);
                            }
                        }
                    }
                } else {
                    temp.setProgress((int) progress);
                }
            }
            // When displayContinuousShootingScreen is set, the gallery hides through
            // MSG_HIDE_GALLERY; otherwise it is just redrawn.
            if (displayContinuousShootingScreen) {
                msgHandler.sendEmptyMessageDelayed(MSG_HIDE_GALLERY, 0L);
            } else {
                this.galleryLayout.invalidate();
            }
        }
    }

    @Override
    public void onPointsChanged(ArrayList<AttitudeState> pointList) {
        // Only in video mode. One item is built per point, labelled count + 1; the first point is
        // marked selected and the last has no progress bar.
        if (recordMode) {
            if (galleryLayout != null) {
                galleryLayout.removeAllViews();
            }
            galleryPoints = pointList;
            if (pointList != null && pointList.size() > 0) {
                for (AttitudeState point : pointList) {
                    View childView = LayoutInflater.from(this).inflate(R.layout.gallery_item_layout, galleryLayout, false);
                    Button pointItemButton = (Button) childView.findViewById(R.id.point_item);
                    StrokeTextView pointIndex = (StrokeTextView) childView.findViewById(R.id.point_index);
                    ProgressBar tempProgressBar = (ProgressBar) childView.findViewById(R.id.progressBar);
                    if (point != null) {
                        pointItemButton.setSelected(point.isSelected());
                        pointIndex.setText(String.valueOf(point.getCount() + 1));
                    }
                    // indexOf returns the first equal element, so equal points share an index.
                    int index = pointList.indexOf(point);
                    if (index == 0) {
                        point.setSelected(true);
                    }
                    if (index == pointList.size() - 1) {
                        tempProgressBar.setVisibility(View.GONE);
                    } else {
                        tempProgressBar.setVisibility(View.VISIBLE);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    childView.setLayoutParams(lp);
                    galleryLayout.addView(childView);
                }
            } else {
                galleryScroll.scrollTo(0, 0);
            }
            // Up to 3 points are centred and more are left-aligned. Fewer than 3 use the minimum
            // width; the gallery sits 120 px above the bottom.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.gh2_gallery_height));
            int pointCount = galleryPoints.size();
            if (pointCount <= 3) {
                flp.gravity = Gravity.CENTER;
            } else {
                flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
            if (pointCount < 3) {
                lp.width = (int) getResources().getDimension(R.dimen.gh2_gallery_minwidth);
            } else {
                lp.width = (int) getResources().getDimension(R.dimen.gh2_gallery_width);
            }
            lp.height = (int) getResources().getDimension(R.dimen.gh2_gallery_height);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMargins(0, 0, 0, 120);
            galleryScroll.setLayoutParams(lp);
            galleryScroll.setPaddingRelative(15, 0, 15, 0);
            galleryLayout.setLayoutParams(flp);
            galleryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every level is applied. Only the first call of a zoom recording also sends MSG_UPDATE_ZOOM;
     * requestStopRecord clears zoomStarted for the next one.
     */
    @Override
    public void onZoomChanged(int currentLevel, long timeInterval) {
        if (cameraContainer != null) {
            cameraContainer.setZoom(currentLevel);
            if (!zoomStarted) {
                zoomStarted = true;
                msgHandler.sendEmptyMessage(MSG_UPDATE_ZOOM);
            }
        }
    }

    @Override
    public void requestStopRecord() {
        // The flag resets for the next zoom recording, and the stop goes through msgHandler to run
        // on the main thread.
        zoomStarted = false;
        msgHandler.sendEmptyMessage(MSG_STOP_RECORD);
    }

    private void layoutGallery(boolean portrait) {
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // In portrait the right margin is minus half the width-height difference: 1920 × 1080
        // gives -420. Above 1920 px wide it also subtracts a twelfth of the width, so 2160 × 1080
        // gives -540 - 180 = -720. The container is then turned 270 degrees.
        if (portrait) {
            if (ScreenUtils2.getScreenWidth(this) > 1920) {
                relativeLayoutParams.rightMargin = (int) (-(ScreenUtils2.getScreenWidth(this)
                        - ScreenUtils2.getScreenHeight(this)) / 2
                        - ScreenUtils2.getScreenWidth(this) * 0.0833333333333333);
            } else {
                relativeLayoutParams.rightMargin = -(ScreenUtils2.getScreenWidth(this) - ScreenUtils2.getScreenHeight(this))
                        / 2;
            }
            galleryContainer.setRotation(270.0F);
        } else {
            relativeLayoutParams.rightMargin = 0;
            galleryContainer.setRotation(0.0F);
        }
        galleryContainer.setLayoutParams(relativeLayoutParams);
    }

    @Override
    public void onClearPointsRequest(boolean showFlag) {
        showClearPointsDialog(showFlag);
    }

    private void showClearPointsDialog(boolean show) {
        // Without confirmation, points are cleared only during a running delay recording; with
        // confirmation, the dialog asks first.
        if (!show) {
            if (delayActive) {
                delayPresenter.clearPoints();
            }
        } else {
            dialog.setRoot_Id(0);
            if (dialog.getVisibility() != View.VISIBLE) {
                dialog.setVisibility(View.VISIBLE);
                dialog.setSignalBtn(false);
                dialog.showCheckBox(false);
            }
            dialog.setLyoautBgColor(true);
            dialog.setTitle(getString(R.string.gh2_request_hint), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setMessage(getString(R.string.clean_all_tip), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setRightButton(getString(R.string.ensure), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delayPresenter.clearPoints();
                    dialog.setVisibility(View.GONE);
                }
            });
            dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onGimbalErrorDuringDelay() {
        // Shown only while a delay recording runs and the count is not 1, so after the first
        // dialog no more appear until exitDynamicDelay resets the count. Confirm stops the
        // recording. Cancel leaves delay and re-arms dimming if delayedSwitch is on. An outside
        // tap wakes the screen and re-arms the timer.
        if (delayActive && cloudDialogCount != 1) {
            forbidLayout.setVisibility(View.GONE);
            dialog.setRoot_Id(0);
            if (dialog.getVisibility() != View.VISIBLE) {
                dialog.setVisibility(View.VISIBLE);
                dialog.setSignalBtn(false);
                dialog.showCheckBox(false);
            }
            dialog.setLyoautBgColor(true);
            dialog.setTitle(getString(R.string.gh2_request_hint), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setMessage(getString(R.string.cloud_error_tip), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setRightButton(getString(R.string.ensure), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRecord(true);
                    dialog.setVisibility(View.GONE);
                }
            });
            dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                    exitDynamicDelay(true);
                    if (delayedSwitch.getToggleOn()) {
                        if (msgHandler.hasMessages(MSG_DIM_SCREEN)) {
                            msgHandler.removeMessages(MSG_DIM_SCREEN);
                        }
                        msgHandler.sendEmptyMessageDelayed(MSG_DIM_SCREEN, 10000L);
                    }
                }
            });
            dialog.setOutSideClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delayActive) {
                        msgHandler.sendEmptyMessage(MSG_RESTORE_SCREEN);
                        if (msgHandler.hasMessages(MSG_DIM_SCREEN)) {
                            msgHandler.removeMessages(MSG_DIM_SCREEN);
                        }
                        msgHandler.sendEmptyMessageDelayed(MSG_DIM_SCREEN, 10000L);
                    }
                }
            });
            cloudDialogCount++;
        }
    }

    @Override
    public void onPermissionDenied(int code) {
        showPermissionDialog(code);
    }

    @Override
    public void onHomePointTimeout() {
        // A home-point timeout ends the recording and the delay setup, returns to default video
        // and shows a toast.
        stopRecord(true);
        resetToDefaultVideo();
        delayTimerView.setVisibility(View.GONE);
        delayTimerView.setAutoSwitch(false);
        delayTimerView.setAudioOpen(false);
        ((RadioButton) videoSettingGroup.getChildAt(videoSettingGroup.getChildCount() - 1)).setChecked(true);
        forbidLayout.setVisibility(View.GONE);
        ToastUtil.showCustomToast(this, getString(R.string.home_point_outtime), 0, isPortrait);
        exitDynamicDelay(true);
    }

    @Override
    public void setDelayAudioOn(boolean toggleStatus) {
        delayAudioOn = toggleStatus;
    }

    @Override
    public void tick() {
        // The timeout toast shows only when not paused; isFocusLocked is cleared either way.
        if (!paused) {
            ToastUtil.showCustomToast(this, getString(R.string.gh2_ble_timeout_hint_two), 0, isPortrait);
            AppConfig.isFocusLocked = false;
        }
    }

    public void registerHomeReceiver() {
        // Unregistering first avoids registering twice across onStart calls. The filter listens
        // only for screen-off.
        unregisterHomeReceiver();
        homeReceiver = new HomeWatcherReceiver(this);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(homeReceiver, homeFilter);
    }

    public void unregisterHomeReceiver() {
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
    }

    /**
     * Reads originalBrightness from windowParams, which initListener must already have set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        originalBrightness = windowParams.screenBrightness;
        registerHomeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeReceiver();
        // Files in the PathUtils.getPath(this, 3) folder whose names contain "temp_" are renamed,
        // e.g. temp_1.mp4 to video1.mp4.
        renameTempVideos();
        AppConfig.panoramaShooting = false;
        // Clears the panorama flag and the mode names; initData fills the names again through
        // AppConfig.initModeNames.
        AppConfig.meshModeNames.clear();
    }

    private void renameTempVideos() {
        File folder = new File(PathUtils.getPath(this, 3));
        if (folder != null && folder.exists()) {
            File[] tempFiles = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.contains("temp_");
                }
            });
            if (tempFiles != null && tempFiles.length > 0) {
                for (File tempFile : tempFiles) {
                    tempFile.renameTo(new File(tempFile.getPath().replace("temp_", "video")));
                }
            }
        }
    }

    public void showPermissionDialog(int code) {
        // Code 0 shows nothing. The right button opens system settings, and the dialog is not
        // shown while the activity is finishing.
        if (code != 0) {
            dialog.setRoot_Id(0);
            dialog.setLyoautBgColor(true);
            dialog.setMessage(getString(code), ContextCompat.getColor(this, R.color.setting_item_font));
            dialog.setRightButton(getString(R.string.fimi_sdk_go_setting), ContextCompat.getColor(this, R.color.setting_item_font));
            dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(this, R.color.setting_item_font));
            dialog.setSignalBtn(false);
            dialog.showCheckBox(false);
            dialog.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                }
            });
            dialog.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                    // open the system settings
                    MainMenuActivity.this.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            if (!this.isFinishing()) {
                dialog.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onToggle(boolean record) {
        // Marks recording, closes panels and the menu and shows the recording shutter. The pause
        // button shows unless the marker is 2 (dynamic delay), and the dim timer restarts.
        recording = true;
        if (recording) {
            menuPresenter.togglePanel(null, panelViews);
            showSettingMenu(false);
            recordShutterButton.setImageResource(R.drawable.btn_shutter_recording);
            setRecordingUi(true);
        }
        if (AppConfig.retryLimit != 2) {
            pauseButton.setVisibility(View.VISIBLE);
        }
        restartDimTimer();
    }

    private void restartDimTimer() {
        // Dimming restarts in time-lapse with delayedSwitch on, or in the delay panel with
        // delayAudioOn. The screen wakes first, then the dim is posted for 10 s later.
        if (currentPanel == delayedSettingLayout) {
            if (delayedSwitch.getToggleOn()) {
                msgHandler.sendEmptyMessage(MSG_RESTORE_SCREEN);
                if (msgHandler.hasMessages(MSG_DIM_SCREEN)) {
                    msgHandler.removeMessages(MSG_DIM_SCREEN);
                }
                msgHandler.sendEmptyMessageDelayed(MSG_DIM_SCREEN, 10000L);
            }
        } else if (currentPanel == delayLayout && delayAudioOn) {
            msgHandler.sendEmptyMessage(MSG_RESTORE_SCREEN);
            if (msgHandler.hasMessages(MSG_DIM_SCREEN)) {
                msgHandler.removeMessages(MSG_DIM_SCREEN);
            }
            msgHandler.sendEmptyMessageDelayed(MSG_DIM_SCREEN, 10000L);
        }
    }

    private void showConfirmDialog(final int messageId, final boolean exitAfter) {
        // The panorama cancel prompt is skipped while the panorama compound's content is visible.
        // For the record prompt, confirm leaves delay, stops and may exit; for the panorama
        // prompt, it hides the dialog, ends the panorama and may exit.
        if (messageId != R.string.gh2_panorama_cancel_hint || panoramaCompound.contentView.getVisibility() != View.VISIBLE) {
            dialog.setRoot_Id(0);
            if (dialog.getVisibility() != View.VISIBLE) {
                dialog.setVisibility(View.VISIBLE);
                dialog.setSignalBtn(false);
                dialog.showCheckBox(false);
            }
            dialog.setLyoautBgColor(true);
            dialog.setTitle(getString(R.string.gh2_request_hint), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setMessage(getString(messageId), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setRightButton(getString(R.string.ensure), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageId == R.string.exit_record_tip) {
                        if (currentPanel == delayLayout) {
                            exitDynamicDelay(true);
                        }
                        stopRecord(true);
                        if (exitAfter) {
                            exitApp();
                        }
                    } else if (messageId == R.string.gh2_panorama_cancel_hint) {
                        dialog.setVisibility(View.GONE);
                        finishPanorama();
                        if (exitAfter) {
                            exitApp();
                        }
                    }
                }
            });
            dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(this, R.color.gh2_update_title));
            dialog.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                }
            });
            dialog.setOutSideClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An outside tap while recording with the screen lit closes the dialog;
                    // otherwise the dim timer restarts.
                    if (recording && windowParams.screenBrightness > 0.0F) {
                        dialog.setVisibility(View.GONE);
                    } else {
                        restartDimTimer();
                    }
                }
            });
        }
    }

    private void showMotorDialog(int code) {
        // The list is rebuilt on every call. Codes 1 and 2 give title, key and end items, and any
        // other code adds three null entries. Root id 2 lets code 0 close this dialog later.
        motorMessages.clear();
        FaultItem titleItem;
        FaultItem endItem;
        FaultItem keyItem;
        if (code == 1) {
            titleItem = new FaultItem(getString(R.string.motor_msg_left), R.color.gh2_update_title);
            keyItem = new FaultItem(getString(R.string.motor_msg_left_key), R.color.fault_code_title);
            endItem = new FaultItem(getString(R.string.motor_msg_left_end), R.color.gh2_update_title);
        } else if (code == 2) {
            titleItem = new FaultItem(getString(R.string.motor_msg_right), R.color.gh2_update_title);
            keyItem = new FaultItem(getString(R.string.motor_msg_right_key), R.color.fault_code_title);
            endItem = new FaultItem(getString(R.string.motor_msg_right_end), R.color.gh2_update_title);
        } else {
            endItem = null;
            keyItem = null;
            titleItem = null;
        }
        motorMessages.add(titleItem);
        motorMessages.add(keyItem);
        motorMessages.add(endItem);
        motorDialog.setRoot_Id(2);
        motorDialog.setVisibility(View.VISIBLE);
        motorDialog.setSignalBtn(true);
        motorDialog.showCheckBox(false);
        motorDialog.setLyoautBgColor(true);
        motorDialog.setTitle(getString(R.string.motor_tip), ContextCompat.getColor(this, R.color.gh2_update_title));
        motorDialog.setMessageSpans(motorMessages, this);
        motorDialog.setSignalButton(getString(R.string.ensure), getResources().getColor(R.color.fault_code_title));
        motorDialog.setSignalButtonClickListern(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motorDialog.setVisibility(View.GONE);
            }
        });
    }

    private void setRecordingUi(boolean show) {
        // Hides every control except the shutters for recording, countdown and panorama. In
        // portrait the header moves to the smaller offset.
        if (show) {
            setTopIconsVisibility(View.GONE);
            otherSettingButton.setVisibility(View.GONE);
            switchCameraButton.clearAnimation();
            switchModeButton.clearAnimation();
            shortcutKeyIcon.clearAnimation();
            switchCameraButton.setVisibility(View.INVISIBLE);
            switchModeButton.setVisibility(View.INVISIBLE);
            thumbnailLayout.setVisibility(View.INVISIBLE);
            settingMenuLayout.setVisibility(View.INVISIBLE);
            shortcutKeyIcon.setVisibility(View.INVISIBLE);
            cameraContainerLayout.setBackgroundResource(R.color.transparent);
            if (isPortrait) {
                layoutPortraitHeaderBar(0.125F);
            }
        } else {
            setTopIconsVisibility(View.VISIBLE);
            otherSettingButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            switchModeButton.setVisibility(View.VISIBLE);
            thumbnailLayout.setVisibility(View.VISIBLE);
            settingMenuLayout.setVisibility(View.VISIBLE);
            cameraContainerLayout.setBackgroundResource(R.color.main_menu_bg);
            if (isPortrait) {
                // Restoring in portrait turns a shorter control list to -90 degrees. The header
                // returns to 0.205 only when not flipped.
                menuPresenter.rotateViews(100, -90.0F, new View[]{timeLapseRadio, videoDefaultRadio, dynamicDelayRadio, switchCameraButton, switchModeButton, thumbnailView, settingMenuButton, shortcutKeyIcon});
                if (!cameraFlipped) {
                    layoutPortraitHeaderBar(0.205F);
                }
            }
        }
    }

    private void playSound(Context context, int soundId) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the music stream's current level over its maximum, e.g. 7 of 15 is about 0.47.
        // Each call replaces the pool, so a new sound cuts off the previous one, and playback
        // waits for the load-complete callback.
        final float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPool.load(context, soundId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                soundPool.play(sampleId, volume, volume, 1, 0, 1.0F);
            }
        });
    }

    @Override
    public void setAudioStopped(boolean toggleStatus) {
        audioStopped = toggleStatus;
    }

    // self-timer countdown, ticks once per second
    class CountdownTask implements Runnable {

        @Override
        public void run() {
            // Uses elapsed time: once more than timerSeconds × 1000 ms have passed, it shoots,
            // restores the UI and returns to the timer panel. Before that, the quick sound plays
            // when the shown number is 3 and the long sound above 3, with none below.
            if (System.currentTimeMillis() - countdownStart > timerSeconds * 1000) {
                cameraContainer.takePicture(photoCallback, false);
                delayValueText.setVisibility(View.GONE);
                delayValueText.setText(String.valueOf(countdownValue));
                setRecordingUi(false);
                msgHandler.removeCallbacks(this);
                countdownTask = null;
                shutterButton.setImageResource(R.drawable.btn_shutter_camera);
                showShortcutKey();
                currentPanel = timerModeLayout;
            } else {
                if (countdownValue == 3) {
                    playSound(MainMenuActivity.this, R.raw.qucik_audio);
                } else if (countdownValue > 3) {
                    playSound(MainMenuActivity.this, R.raw.long_aduio);
                }
                countdownValue--;
                delayValueText.setText(String.valueOf(countdownValue));
                msgHandler.postDelayed(this, 1000L);
                if (delayValueText.getVisibility() != View.VISIBLE) {
                    delayValueText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
