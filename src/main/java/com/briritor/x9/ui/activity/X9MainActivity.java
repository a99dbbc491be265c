/*
 * Runs the main flight screen: it finds the views, builds the presenters for flight control,
 * video, signal, timers and sensors, and turns on-screen stick and button input into calls on the
 * X9Presenter held in flightControl. Device events come back through the implemented callbacks.
 * onSessionReady and onSessionRemove switch the whole screen between connected and disconnected.
 * onRecordingTime, onCameraStatus and onSendTimeOut drive the capture buttons and video playback.
 * onFlyModeChanged swaps takeoff and land controls. State is shared through static fields such as
 * CameraStatus.recordingState, FlightMode.currentMode and the X9Command flags. doTrans
 * dereferences the views and presenters that initData creates, so initData must run first.
 */
package com.briritor.x9.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.widget.MediaStrokeTextView;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connection.ConnectionWatcher;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.player.IMediaPlayer;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.widget.DialogManager;
import com.briritor.widget.MedieQualityView;
import com.briritor.x9.R;
import com.briritor.x9.broadcast.WiFiBroadCastReceiver;
import com.briritor.x9.callback.ActionCallback;
import com.briritor.x9.callback.FlagCallback;
import com.briritor.x9.callback.ListCallback;
import com.briritor.x9.callback.MainCallback;
import com.briritor.x9.callback.ProgressCallback;
import com.briritor.x9.callback.ResultCallback;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.location.LocationHelper;
import com.briritor.x9.model.Constants;
import com.briritor.x9.model.ModeType;
import com.briritor.x9.model.Region;
import com.briritor.x9.presenter.ConnectionAlertPresenter;
import com.briritor.x9.presenter.FlightTimeRecorder;
import com.briritor.x9.presenter.GravityCalibrator;
import com.briritor.x9.presenter.OrientationSensor;
import com.briritor.x9.presenter.PlaylistPresenter;
import com.briritor.x9.presenter.SignalStatusPresenter;
import com.briritor.x9.presenter.TfCardDeletePresenter;
import com.briritor.x9.presenter.UpdatePresenter;
import com.briritor.x9.presenter.VibrationPresenter;
import com.briritor.x9.presenter.VideoPresenter;
import com.briritor.x9.presenter.VisibilityController;
import com.briritor.x9.presenter.X9Presenter;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.CameraStatus;
import com.briritor.x9.sdkkernel.config.FlightMode;
import com.briritor.x9.sdkkernel.dispatch.HandshakeController;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;
import com.briritor.x9.sdkkernel.state.DeviceState;
import com.briritor.x9.state.ControlState;
import com.briritor.x9.view.BatteryViewLandscape;
import com.briritor.x9.view.GravityDialog;
import com.briritor.x9.view.NewLeftRemoteControl;
import com.briritor.x9.view.NewRightRemoteControl;
import com.briritor.x9.view.TakeoffDialog;
import com.briritor.x9.warning.WarningManager;

import java.util.List;
import java.util.Random;

/**
 * The implemented interfaces make this activity the single sink for connection, camera,
 * flight-mode, warning and result events, so each callback below updates both the UI and presenter
 * state.
 */
public class X9MainActivity extends X9BaseActivity
        implements ConnectionWatcher.ConnectionListener, MainCallback, FlagCallback, ActionCallback, ListCallback, ResultCallback {
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    /**
     * A new GravityDialog is built on every showSensorDialog call, and gravityCallback reads it
     * when calibration completes.
     */
    GravityDialog sensorDialog = null;
    private ImageButton gravityBtn;
    private ImageView overlayView;


    /**
     * The field names here differ from their types, so go by the type. sensorPresenter holds the
     * UpdatePresenter that requests versions after connecting. stickPresenter holds the
     * FlightTimeRecorder that runs the use and flight timers. recordPresenter holds the
     * VibrationPresenter fed remote values and flight counts. modePresenter holds the
     * TfCardDeletePresenter whose dialog appears on landing.
     */
    ConnectionAlertPresenter linkPresenter;
    VideoPresenter playPresenter;
    X9Presenter flightControl;
    UpdatePresenter sensorPresenter;
    SignalStatusPresenter signalPresenter;
    FlightTimeRecorder stickPresenter;
    VibrationPresenter recordPresenter;
    TfCardDeletePresenter modePresenter;
    private PlaylistPresenter mediaListPresenter;
    private WifiScanDialog calibrationDialog;
    private DialogManager locationDialog;
    private DialogManager locationSettingsDialog;
    private TakeoffDialog takeOffDialog;
    private GravityCalibrator remotePresenter;
    private OrientationSensor legacyRemotePresenter;
    private VisibilityController connectPresenter;
    private PercentRelativeLayout viewGroup;


    FimiVideoView videoView;
    /**
     * Set only through onPlayStageChanged and reset to unInit on disconnect, session removal and
     * shutdown; onRecordingTime uses it to decide between initialize and startPlayback.
     */
    private PlayStage playStage = PlayStage.unInit;
    private RelativeLayout videoContainer;

    private LinearLayout recordLayout;
    private MediaStrokeTextView recordTimeText;

    ProgressBar loadingBar;

    Button connectBtn;
    private ImageView disconnectBg;
    private ImageView wifiSignalView;

    TextView imageGetText;
    private BatteryViewLandscape batteryView;

    /**
     * Cleared when a photo is requested or the camera reports STATE_CAPTURING, and set again by a
     * photo timeout or STATE_IDLE.
     */
    private boolean photoReady = true;
    LinearLayout moreModelLayout;
    ImageButton moreModelBtn;
    ImageButton forwardFlipBtn;
    ImageButton backFlipBtn;
    ImageButton leftFlipBtn;
    ImageButton rightFlipBtn;
    private boolean moreModelOpen = false;
    private int lastSeenValue = -1;

    private LocationHelper fwHelper;
    /**
     * Set by the first back-button press on devices that need an exit delay; any later press
     * returns without doing anything.
     */
    private boolean exitRequested;
    /**
     * Decides which of remotePresenter and legacyRemotePresenter gets created. Only that one
     * exists, so every branch that touches them must test this same flag.
     */
    private boolean useSensorRemote = true;
    /**
     * Mirrors the headless state the device last reported through onHeadlessChanged, and decides
     * what the headless button does on its next press.
     */
    private boolean headlessActive = false;
    private WiFiBroadCastReceiver wifiReceiver;
    /**
     * Holds the last onPreviewResult value; the STATE_SETTINGS branch of onRecordingTime reads it
     * to choose between sending the stream config and starting playback.
     */
    private boolean hasPendingSync;
    private ImageButton takeoffBtn;
    private ImageButton handTakeoffBtn;

    private ImageView flyModelView;
    /**
     * Starts at GROUND, so a first report of GROUND counts as no change and does not open the
     * delete dialog in onFlyModeChanged.
     */
    private int flyModelType = FlightMode.GROUND;
    /**
     * Time of the last accepted record click in milliseconds. Because it starts at 0, the first
     * click always passes the 2000 ms gate.
     */
    private long lastRecordClick = 0;
    private ImageButton takePhotoBtn;
    private ImageButton recordVideoBtn;
    private ImageButton graphicBtn;
    TextView fwVersionText;
    private NewLeftRemoteControl leftRemote;
    private NewRightRemoteControl rightRemote;
    private ImageButton irShootBtn;
    private ImageButton settingBtn;
    private ImageButton headlessModelBtn;
    /**
     * Cleared and refilled on each refreshMediaList call, then handed to the playlist presenter.
     */
    WarningManager recordTimer = new WarningManager();
    DialogManager headlessDialog;
    DialogManager landDialog;
    WifiManager wifiManager;
    Intent serviceIntent;
    /**
     * Whether the headless button should be usable; onHeadlessChanged uses it to restore the
     * button after swapping the background.
     */
    private boolean headlessEnabled;
    private Random random = new Random();
    /**
     * Each message refreshes the list and reposts itself after 50 ms, so once started it repeats
     * about twenty times a second until its messages are removed.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshMediaList();
            this.sendEmptyMessageDelayed(0, 50);
        }
    };

    @Override
    public void initData() {
        // Location updates start before any view lookup, and onDestroy stops them through the same
        // helper.
        fwHelper = new LocationHelper(this);
        fwHelper.startLocation();
        moreModelLayout = (LinearLayout) findViewById(R.id.ll_more_model);
        moreModelBtn = (ImageButton) findViewById(R.id.ibtn_more_model);
        forwardFlipBtn = (ImageButton) findViewById(R.id.ibtn_forward_flip);
        backFlipBtn = (ImageButton) findViewById(R.id.ibtn_back_flip);
        leftFlipBtn = (ImageButton) findViewById(R.id.ibtn_left_flip);
        rightFlipBtn = (ImageButton) findViewById(R.id.ibtn_right_flip);
        gravityBtn = (ImageButton) findViewById(R.id.grivaty_sensor_btn);
        headlessModelBtn = (ImageButton) findViewById(R.id.ibtn_headless_model);
        takePhotoBtn = (ImageButton) findViewById(R.id.img_take_photo);
        recordVideoBtn = (ImageButton) findViewById(R.id.img_record_video);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        batteryView = (BatteryViewLandscape) findViewById(R.id.battery_view);
        disconnectBg = (ImageView) findViewById(R.id.img_disconnect_bg);
        videoContainer = (RelativeLayout) findViewById(R.id.video_view_containt);
        // The video view is created in code rather than taken from the layout. onSessionReady adds
        // it to videoContainer and onSessionRemove removes it again.
        videoView = new FimiVideoView(this);
        // These listeners read imageGetText and qualityView, which are assigned further down, but
        // they are only dereferenced when the player calls back.
        initVideoCallbacks();
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        playPresenter = new VideoPresenter(this);
        playPresenter.setVideoView(videoView);
        connectBtn = (Button) findViewById(R.id.connect_message);
        connectPresenter = new VisibilityController(connectBtn);
        imageGetText = (TextView) findViewById(R.id.tv_image_get);
        playPresenter.setHintView(imageGetText);
        FontUtils.applyTypeface(getAssets(), connectBtn, imageGetText);
        wifiSignalView = (ImageView) findViewById(R.id.wifi_signal);
        takeoffBtn = (ImageButton) findViewById(R.id.takeoff_btn);
        handTakeoffBtn = (ImageButton) findViewById(R.id.hand_takeoff_btn);
        irShootBtn = (ImageButton) findViewById(R.id.ibtn_ir_shoot_model);
        overlayView = (ImageView) findViewById(R.id.iv_over);
        calibrationDialog = new WifiScanDialog(this, overlayView);
        leftRemote = (NewLeftRemoteControl) findViewById(R.id.leftremote);
        rightRemote = (NewRightRemoteControl) findViewById(R.id.rightremote);
        rightRemote.setmIChangeViewFront(this);
        // flightControl must exist before initRemotePresenter, applyStoredSpeed and
        // recordPresenter.init below, because each of them dereferences it.
        flightControl = new X9Presenter(this);
        flightControl.addListener(this);
        signalPresenter = new SignalStatusPresenter(this);
        signalPresenter.setStatusListener(this);
        stickPresenter = new FlightTimeRecorder(this);
        sensorPresenter = new UpdatePresenter(this);
        flyModelView = (ImageView) findViewById(R.id.flyModel);
        settingBtn = (ImageButton) findViewById(R.id.img_setting);
        graphicBtn = (ImageButton) findViewById(R.id.img_graphic);
        viewGroup = (PercentRelativeLayout) findViewById(R.id.viewgroup);
        qualityView = (MedieQualityView) findViewById(R.id.quality_view);
        fwVersionText = (TextView) findViewById(R.id.tv_fw_version);
        linkPresenter = new ConnectionAlertPresenter(this);
        // Every button this call touches is looked up above, including takeoff, hand-takeoff, IR
        // and headless, so the call cannot move earlier.
        setCaptureEnabled(false);
        recordLayout = (LinearLayout) findViewById(R.id.camera_recode_layout);
        recordTimeText = (MediaStrokeTextView) findViewById(R.id.tv_recoding_time);

        // Uses gravityCallback, a field initializer that is already set by the time initData runs.
        initRemotePresenter();
        applyStoredSpeed();
        recordPresenter = new VibrationPresenter();
        recordPresenter.init(this, viewGroup, flightControl, this);
        modePresenter = new TfCardDeletePresenter(this);
        mediaListPresenter = new PlaylistPresenter(viewGroup);
        initLocationDialog();
        initLocationSettingsDialog();
        wifiReceiver = new WiFiBroadCastReceiver();
        wifiReceiver.addListener(this);
        // The listener is added before registration, so the first Wi-Fi broadcast already reaches
        // this activity. releasePresenters unregisters the receiver.
        registerWifiReceiver();
        // The returned list is not kept here; onComplete calls the method again and checks the
        // size of its result.
        FirmwareUtils.getUpgradableFirmware();
    }

    /**
     * Starts the handshake setup. Only after it reports onFinished is the controller initialised
     * with this activity.
     */
    public void registerSdkCallback() {
        HandshakeController sdkDataProduct = HandshakeController.getInstance();
        sdkDataProduct.startInit(new HandshakeController.InitCallback() {

            @Override
            public void onFinished() {
                HandshakeController.getInstance().init(X9MainActivity.this);

            }
        });
    }

    /**
     * Uses software decoding. Both the start of the stream and a player error hide the hint text,
     * and the quality listener passes frame size and fps straight to qualityView.
     */
    public void initVideoCallbacks() {
        videoView.setDecodeType(FimiVideoView.Video_Decode_Type_Soft);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

            }

            @Override
            public void onStartStream() {
                imageGetText.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                imageGetText.setVisibility(View.GONE);
                return false;
            }
        });
        videoView.setmMediaQualityListener(new IMediaPlayer.MediaQualityListener() {

            @Override
            public void showMediaQuality(int size, int fps) {
                qualityView.setMediaQuality(size, fps);
            }
        });

    }

    /**
     * Builds only the presenter the flag selects and gives it flightControl as its listener, so
     * sensor-driven stick values go to the same sink as the touch controls.
     */
    public void initRemotePresenter() {
        if (useSensorRemote) {
            remotePresenter = new com.briritor.x9.presenter.GravityCalibrator(this, gravityCallback);
            remotePresenter.setListener(flightControl);
        } else {
            legacyRemotePresenter = new com.briritor.x9.presenter.OrientationSensor(this);
            legacyRemotePresenter.setListener(flightControl);
        }
    }

    /**
     * Flip buttons start disabled and are enabled only through onFlipStateChanged. On API 23 and
     * above, permissions are checked and the Wi-Fi scan dialog may open before any listener is
     * attached.
     */
    @Override
    public void doTrans() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerSdkCallback();
        setFlipButtonsEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.checkRequiredPermission(this);
            // The argument true means the scan dialog opens here only if Wi-Fi is already enabled.
            checkLocationPermission(true);
        }

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // photoReady blocks further photo requests until onSendTimeOut reports the photo
                // result, or onRecordingTime reports STATE_IDLE. Recording is locked for the same
                // period.
                if (photoReady) {
                    loadingBar.setVisibility(View.VISIBLE);
                    playPresenter.sendCommandF();
                    photoReady = false;
                    takePhotoBtn.setEnabled(false);
                    takePhotoBtn.getBackground().setAlpha(100);
                    recordVideoBtn.setEnabled(false);
                    recordVideoBtn.getBackground().setAlpha(100);
                }
            }
        });
        recordVideoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepts a click only if 2000 ms have passed since the last accepted one. Clicks
                // at 0 ms, 1500 ms and 2100 ms give accept, ignore, accept. The button's selected
                // state, set by onRecordingTime, picks sendCommandE while selected and
                // sendCommandD otherwise.
                if (System.currentTimeMillis() - lastRecordClick >= 2000) {
                    lastRecordClick = System.currentTimeMillis();
                    loadingBar.setVisibility(View.VISIBLE);
                    if (recordVideoBtn.isSelected()) {
                        playPresenter.sendCommandE();
                    } else {
                        playPresenter.sendCommandD();
                    }
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On API 27 and above, when StatusBarUtils.needsExitDelay is true, the first press
                // sets exitRequested and waits 40 times 10 ms, about 400 ms, before finishing.
                // Every later press returns at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1&&StatusBarUtils.needsExitDelay(X9MainActivity.this))
                {
                    if(!exitRequested){
                        exitRequested=true;
                        for(int i=0;i<40;i++){
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        return;
                    }
                }
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        leftRemote.setmIProgressView(new ProgressCallback() {

            @Override
            public void onProgress(int progressX, int progressY, Region region,ModeType mode) {
                // convert the stick percentage into an inverted channel value around 512
                short leftX = (short) (512 * progressX / 100 + 512);
                // Worked values: progressX 100 gives 1024, then 0; progressX 0 gives 512, then
                // 512; progressX -100 gives 0, then 1024. Full deflection therefore maps to 0 to
                // 1024, reversed.
                leftX = (short) (1024 - leftX);
                short leftY = (short) (512 * progressY / 100 + 512);
                leftY = (short) (1024 - leftY);
                if (flightControl != null) {
                    // Y goes first, so the pair is passed in vertical then horizontal order.
                    flightControl.setChannelPair(leftY, leftX);
                }
            }

            @Override
            public void onFunctionChanged(int fNumber) {
            }

        });
        rightRemote.setmIProgressView(new ProgressCallback() {

            @Override
            public void onProgress(int progressX, int progressY, Region region,ModeType mode) {
                // Same mapping as the left stick. Values reach flightControl only in ENTITY mode;
                // in GRAVITY mode this control sends nothing.
                short rightX = (short) (512 * progressX / 100 + 512);
                rightX = (short) (1024 - rightX);
                short rightY = (short) (512 * progressY / 100 + 512);
                rightY = (short) (1024 - rightY);
                if (flightControl != null) {
                    if (mode == ModeType.ENTITY) {
                        flightControl.setChannelPairTwo(rightY, rightX);
                    } else if (mode == ModeType.GRAVITY) {

                    }

                }

            }

            @Override
            public void onFunctionChanged(int fNumber) {
                // Forwards the function number to whichever remote presenter the flag created.
                if (useSensorRemote) {
                    remotePresenter.setMode(fNumber);
                } else {
                    legacyRemotePresenter.setMode(fNumber);
                }
            }

        });
        takeoffBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // FlightMode.currentMode is updated only in onFlyModeChanged. On the ground this
                // opens a TakeoffDialog with type 0; in flight it asks for confirmation, and the
                // right button sends sendCommandU.
                if (FlightMode.currentMode == FlightMode.GROUND) {
                    takeOffDialog = new TakeoffDialog(X9MainActivity.this, R.style.take_off_dialog, flightControl,
                            0);
                    takeOffDialog.show();
                } else {
                    // The dialog is kept in landDialog so onFlyModeChanged and onSessionRemove can
                    // dismiss it when the aircraft lands or the link drops.
                    landDialog = new DialogManager(mContext, "", getString(R.string.landMsg),
                            getString(R.string.ensure), getString(R.string.cancel));
                    landDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                            flightControl.sendCommandU();
                        }

                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        }
                    });
                    landDialog.setTitleColor(getResources().getColor(R.color.x9_main_dialog_title));
                    landDialog.showDialog();
                }
            }
        });
        handTakeoffBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FlightMode.currentMode == FlightMode.GROUND) {
                    // Same flow as the takeoff button, except that the dialog gets type 1.
                    takeOffDialog = new TakeoffDialog(X9MainActivity.this, R.style.take_off_dialog, flightControl,
                            1);
                    takeOffDialog.show();
                } else {
                    landDialog = new DialogManager(mContext, "", getString(R.string.landMsg),
                            getString(R.string.ensure), getString(R.string.cancel));
                    landDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                            flightControl.sendCommandU();
                        }

                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        }
                    });
                    landDialog.setTitleColor(getResources().getColor(R.color.x9_main_dialog_title));
                    landDialog.showDialog();
                }
            }
        });
        connectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With location services off, the GPS dialog opens. Otherwise
                // checkLocationPermission(false) runs; when permission is held it opens the scan
                // dialog itself, and when it is not held the settings dialog opens.
                if (!PermissionManager.isLocationEnabled(X9MainActivity.this)) {
                    showGpsDialog();
                } else if (!checkLocationPermission(false) && locationSettingsDialog != null) {
                    locationSettingsDialog.showDialog();
                }
            }
        });
        settingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                readyGo(X9SettingActivity.class);
            }
        });
        graphicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                readyGo(X9GraphicProgrammingActivity.class);
            }
        });
        // Sensor mode: from IDLE the calibration dialog opens, from CONTROL the touch sticks
        // return. Any other state ignores the press.
        if (useSensorRemote) {
            gravityBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (remotePresenter.getState() == ControlState.IDLE) {
                        showSensorDialog();
                    } else if (remotePresenter.getState() == ControlState.CONTROL) {
                        enterEntityControl();
                    }
                }
            });
        } else {
            gravityBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The two branches cover every state, so each press either starts or stops
                    // legacy gravity control.
                    if (legacyRemotePresenter.isIdle()) {
                        enterGravityControl();
                    } else if (!legacyRemotePresenter.isIdle()) {
                        exitGravityControl();
                    }
                }
            });
        }

        headlessModelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While headless is active, a press turns it off without asking; otherwise it asks
                // first. Either way the button face changes only when the device reports back
                // through onHeadlessChanged.
                if (headlessActive) {
                    flightControl.setSdkFlag(false);
                } else {
                    headlessDialog = new DialogManager(mContext,
                            getString(R.string.x9_main_headless_model_title),
                            getString(R.string.x9_main_headless_model_message),
                            getString(R.string.ensure));
                    headlessDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                            flightControl.setSdkFlag(true);
                        }

                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        }
                    });
                    headlessDialog.showDialog();
                }
            }
        });

        moreModelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreModelOpen) {
                    setMoreModelVisible(false);
                } else {
                    setMoreModelVisible(true);
                }
            }
        });
        // The four flip buttons map to forward sendCommand2, back sendCommand1, right sendCommand3
        // and left sendCommand4.
        this.forwardFlipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flightControl.sendCommand2();
            }
        });
        backFlipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flightControl.sendCommand1();
            }
        });
        rightFlipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flightControl.sendCommand3();
            }
        });
        leftFlipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flightControl.sendCommand4();
            }
        });


        // While the scan dialog is shown, the connect-button controller is marked busy, and it is
        // cleared again on dismissal.
        calibrationDialog.setCallback(new WifiScanDialog.ScanCallback2() {
            @Override
            public void onDismissed() {
                connectPresenter.setBusy(false);
            }

            @Override
            public void onShown() {
                connectPresenter.setBusy(true);
            }
        });
        irShootBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering IR mode hides the photo, video and graphic buttons and enables
                // recordPresenter; a second press calls exitIrShootMode.
                if (!irShootBtn.isSelected()) {
                    recordVideoBtn.setVisibility(View.GONE);
                    takePhotoBtn.setVisibility(View.GONE);
                    irShootBtn.setSelected(true);
                    recordPresenter.setEnabled(true);
                    graphicBtn.setVisibility(View.GONE);
                } else {
                    exitIrShootMode();
                }
            }
        });
    }

    @Override
    public void exitIrShootMode() {
        irShootBtn.setSelected(false);
        recordPresenter.setEnabled(false);
        recordVideoBtn.setVisibility(View.VISIBLE);
        takePhotoBtn.setVisibility(View.VISIBLE);
        graphicBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Dereferences legacyRemotePresenter, so it may run only when useSensorRemote is false.
     */
    public void enterGravityControl() {
        gravityBtn.setSelected(true);
        leftRemote.setRemoteModel(ModeType.GRAVITY);
        rightRemote.setRemoteModel(ModeType.GRAVITY);
        leftRemote.invalidate();
        rightRemote.invalidate();
        legacyRemotePresenter.start();
    }

    /**
     * Dereferences remotePresenter, so it may run only in sensor mode. It also lifts the pause on
     * connectPresenter that showSensorDialog set.
     */
    public void enterEntityControl() {
        gravityBtn.setSelected(false);
        remotePresenter.stopCalibration();
        leftRemote.setRemoteModel(ModeType.ENTITY);
        rightRemote.setRemoteModel(ModeType.ENTITY);
        leftRemote.invalidate();
        rightRemote.invalidate();
        connectPresenter.setPaused(false);

    }

    public void exitGravityControl() {
        gravityBtn.setSelected(false);
        leftRemote.setRemoteModel(ModeType.ENTITY);
        rightRemote.setRemoteModel(ModeType.ENTITY);
        leftRemote.invalidate();
        rightRemote.invalidate();
        legacyRemotePresenter.stop();
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the flip buttons, so opening and closing the
     * group does not shift the layout.
     */
    private void setMoreModelVisible(boolean visible) {
        if (visible) {
            moreModelBtn.setBackgroundResource(R.drawable.x9_selector_more_model_select);
            forwardFlipBtn.setVisibility(View.VISIBLE);
            backFlipBtn.setVisibility(View.VISIBLE);
            rightFlipBtn.setVisibility(View.VISIBLE);
            leftFlipBtn.setVisibility(View.VISIBLE);
            moreModelOpen = true;
        } else {
            moreModelBtn.setBackgroundResource(R.drawable.x9_selector_more_model_unselect);
            forwardFlipBtn.setVisibility(View.INVISIBLE);
            backFlipBtn.setVisibility(View.INVISIBLE);
            rightFlipBtn.setVisibility(View.INVISIBLE);
            leftFlipBtn.setVisibility(View.INVISIBLE);
            moreModelOpen = false;
        }
    }

    /**
     * Disabled flips are drawn at 30 percent opacity, so a user can tell that they cannot be
     * pressed.
     */
    private void setFlipButtonsEnabled(boolean enabled) {
        forwardFlipBtn.setEnabled(enabled);
        backFlipBtn.setEnabled(enabled);
        rightFlipBtn.setEnabled(enabled);
        leftFlipBtn.setEnabled(enabled);
        forwardFlipBtn.setAlpha(enabled ? 1.0f : 0.3f);
        backFlipBtn.setAlpha(enabled ? 1.0f : 0.3f);
        rightFlipBtn.setAlpha(enabled ? 1.0f : 0.3f);
        leftFlipBtn.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * This activity tests only for unInit and startPlay; the other values arrive through
     * onPlayStageChanged.
     */
    public enum PlayStage {
        unInit, doInit, initFinish, startPlay
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.new_x9_main_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public WiFiBroadCastReceiver getWifiReceiver() {
        return wifiReceiver;
    }

    /**
     * Listens for Wi-Fi state, network state, scan results and supplicant state changes.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * With a live session, timers and heartbeat restart and playback resumes when the camera is
     * idle, capturing or in playback. The capture buttons follow the handshake state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The scan dialog gets the receiver again on each resume; after releasePresenters this
        // value is null.
        calibrationDialog.setWifiReceiver(getWifiReceiver());
        if (SessionManager.getInstance().isConnected()) {
            if (playPresenter != null) {
                resetVideoLayout();
            }
            if (flightControl != null) {
                flightControl.setSendingEnabled(true);
                flightControl.startControlTimer();
                flightControl.startHeartbeat();
                sensorPresenter.requestVersions();
            }
            connectBtn.setVisibility(View.GONE);
            if (CameraStatus.recordingState == CameraStatus.STATE_IDLE
                    || CameraStatus.recordingState == CameraStatus.STATE_CAPTURING
                    || CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK) {
                playPresenter.startPlayback();
            }
        }
        updateHandModel();
        if (KernelState.isHandshakeFinished()) {
            if (CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK) {
                recordVideoBtn.setSelected(true);
            }
            if (CameraStatus.recordingState == CameraStatus.STATE_CAPTURING) {
                takePhotoBtn.setSelected(true);
            }
            setCaptureEnabled(true);
        } else {
            takePhotoBtn.setSelected(false);
            recordVideoBtn.setSelected(false);
        }
        // Runs again on every resume, so a value stored while another screen was open takes effect
        // here.
        applyStoredSpeed();
        // Added on each resume; onStop stops the watcher.
        ConnectionWatcher.getInstance(mContext).addListener(this);
    }

    /**
     * A stored height of 0 gives the default 25, and 40 gives 40. Both reads are cast to short, so
     * 70000 becomes 4464 and 65536 becomes 0, which in turn falls back to 25. The value sets limit
     * one and X9Command.frameLength, and limit two comes from X9Command.storedValue.
     */
    public void applyStoredSpeed() {
        short dynamicValue;
        if ((short) PreferenceStore.getInstance(Constants.shareName).getInt(Constants.height) == 0) {
            dynamicValue = 25;
        } else {
            dynamicValue = (short) PreferenceStore.getInstance(Constants.shareName).getInt(Constants.height);
        }
        flightControl.setLimitOne(dynamicValue);
        X9Command.frameLength = dynamicValue;
        flightControl.setLimitTwo(X9Command.storedValue);
    }

    /**
     * Stops location updates and sensors, shuts the controllers down and resets the playlist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fwHelper != null) {
            fwHelper.stopLocation();
        }
        if (useSensorRemote) {
            if (remotePresenter != null) {
                remotePresenter.unregisterSensors();
            }
        } else {
            if (legacyRemotePresenter != null) {
                legacyRemotePresenter.stop();
            }
        }
        shutdownControllers();
        if (mediaListPresenter != null) {
            mediaListPresenter.reset();
        }
    }

    /**
     * Shutdown runs as soon as finish is called, not only when the activity is destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        shutdownControllers();
    }

    /**
     * Clears the play stage and kernel state, unregisters the sensor presenter or stops the legacy
     * one, releases the handshake controller and then the presenters.
     */
    public void shutdownControllers() {
        playStage = PlayStage.unInit;
        KernelState.reset();
        if (useSensorRemote) {
            remotePresenter.unregisterSensors();
        } else {
            legacyRemotePresenter.stop();
        }
        HandshakeController.getInstance().release();
        releasePresenters();
    }

    /**
     * Each presenter is nulled after it is released, so a repeat call skips it. Channels are reset
     * before the timers stop, and the receiver is nulled after unregistering so it is never
     * unregistered twice.
     */
    public void releasePresenters() {
        if (playPresenter != null) {
            playPresenter.destroy();
            playPresenter.onBackgroundChanged(true);
            playPresenter = null;
        }
        if (signalPresenter != null) {
            signalPresenter.destroy();
            signalPresenter = null;
        }
        if (flightControl != null) {
            flightControl.resetChannels();
            flightControl.stopTimers();
            flightControl.removeListener(this);
            flightControl.destroy();
            flightControl = null;
        }
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
        if (sensorPresenter != null) {
            sensorPresenter.stop();
            sensorPresenter = null;
        }
        if (qualityView != null) {
            qualityView.removeMessage();
        }
        if (linkPresenter != null) {
            linkPresenter.stopChecking();
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eaten = false;
        switch (keyCode) {
            // Back finishes the activity and returns false; every other key goes to the base
            // class.
            case KeyEvent.KEYCODE_BACK:
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                eaten = super.onKeyDown(keyCode, event);
                break;
        }
        return eaten;
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
        Window window = getWindow();
        // Applied after the base status bar setup, so the screen is full screen regardless of what
        // the base class sets.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Handles only replies whose device type is groupOneCmd2 and always hides the loading bar for
     * them. For photo (G) and video (E) replies, groupFourCmdQ means success. Code 9 shows the TF
     * failure message for photo and D replies.
     */
    @Override
    public void onCameraStatus(int deviceType, int fmc, int remoteTag) {
        if (deviceType == X9Command.groupOneCmd2) {
            loadingBar.setVisibility(View.GONE);
            if (fmc == X9Command.groupFourCmdG) {
                if (remoteTag == X9Command.groupFourCmdQ) {
                    ToastUtils.showToast(this, R.string.x9_takephoto_success, Toast.LENGTH_SHORT);
                } else if (remoteTag == 9) {
                    ToastUtils.showToast(this, R.string.x9_tf_fail, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(this, R.string.x9_takephoto_failed, Toast.LENGTH_SHORT);
                }
            }
            if (fmc == X9Command.groupFourCmdE) {
                if (remoteTag == X9Command.groupFourCmdQ) {
                    ToastUtils.showToast(this, R.string.x9_video_success, Toast.LENGTH_SHORT);
                    // After a successful E reply, request B goes out only while
                    // KernelState.connected is false.
                    if (!KernelState.connected) {
                        if (flightControl != null) {
                            flightControl.sendRequestB();
                        }
                    }
                } else {
                    ToastUtils.showToast(this, R.string.x9_video_fail, Toast.LENGTH_SHORT);
                }

            }
            if (fmc == X9Command.groupFourCmdD) {
                if (remoteTag != X9Command.groupFourCmdQ) {
                    if (remoteTag == 9) {
                        ToastUtils.showToast(this, R.string.x9_tf_fail, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToast(this, R.string.x9_video_fail, Toast.LENGTH_SHORT);
                    }
                }
            }
        }

    }

    /**
     * STATE_PLAYBACK selects the record button, locks the photo button and shows the elapsed time.
     * STATE_IDLE unlocks both buttons and hides the timer.
     */
    @Override
    public void onRecordingTime(int recordingTime) {
        if (CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK) {
            recordVideoBtn.setSelected(true);
            takePhotoBtn.setEnabled(false);
            takePhotoBtn.getBackground().setAlpha(100);
            if (recordingTime > 0) {
                StringBuffer sb = new StringBuffer();
                int time = recordingTime;
                int hour = 0;
                // Worked example: 3725 s gives hour 1 with 125 left, then minute 2 with 5 left,
                // then second 5, which reads 01:02:05. 60 s gives 00:01:00. A time of 0 leaves the
                // text unchanged.
                if (time >= 3600) {
                    hour = time / 3600;
                    time = time - (3600 * hour);
                }
                int minute = 0;
                if (time >= 60 && time < 3600) {
                    minute = time / 60;
                    time = time - (60 * minute);
                }
                int second = 0;
                if (time < 60 && time > 0) {
                    second = time;
                }
                appendTimeField(hour, sb, false);
                appendTimeField(minute, sb, false);
                appendTimeField(second, sb, true);
                recordTimeText.setText(sb.toString());
                recordLayout.setVisibility(View.VISIBLE);
            }
            // onPlayStageChanged moves the stage to startPlay, and from then on repeated status reports
            // do not restart playback.
            if (playStage != PlayStage.startPlay) {
                playPresenter.startPlayback();
            }
        } else if (CameraStatus.recordingState == CameraStatus.STATE_IDLE) {
            recordVideoBtn.setSelected(false);
            recordVideoBtn.setEnabled(true);
            recordVideoBtn.getBackground().setAlpha(255);
            photoReady = true;
            takePhotoBtn.setSelected(false);
            takePhotoBtn.setEnabled(true);
            takePhotoBtn.getBackground().setAlpha(255);
            recordLayout.setVisibility(View.GONE);
            recordTimeText.setText("");
            loadingBar.setVisibility(View.GONE);
            if (playStage != PlayStage.startPlay) {
                playPresenter.startPlayback();
            }

        } else if (CameraStatus.recordingState == CameraStatus.STATE_CAPTURING) {
            photoReady = false;
            takePhotoBtn.setEnabled(false);
            takePhotoBtn.setSelected(true);
            takePhotoBtn.getBackground().setAlpha(100);
            if (playStage != PlayStage.startPlay) {
                playPresenter.startPlayback();
            }
        } else if (CameraStatus.recordingState == CameraStatus.STATE_ERROR ||
                CameraStatus.recordingState == CameraStatus.STATE_RECORDING) {
            // The player is initialised only from unInit, so repeated error or recording reports
            // do not initialise it again.
            if (playStage == PlayStage.unInit) {
                playPresenter.initialize();
            }

        } else if (CameraStatus.recordingState == CameraStatus.STATE_SETTINGS) {
            // With no pending sync the stream configuration is sent. Once onPreviewResult(true)
            // arrives, the same state starts playback instead.
            if (!hasPendingSync) {
                playPresenter.sendStreamConfig();
            } else {
                if (playStage != PlayStage.startPlay) {
                    playPresenter.startPlayback();
                }
            }
        }
    }

    /**
     * The flag stays until the next onPreviewResult; nothing else in this class resets it.
     */
    @Override
    public void onPreviewResult(boolean result) {
        this.hasPendingSync = result;
    }

    @Override
    public void onPlayStageChanged(PlayStage playStage) {
        this.playStage = playStage;
    }

    /**
     * Pads to two digits and adds a colon unless lastSecond is set. 0 gives "00:", 7 gives "07:",
     * and 12 as the last field gives "12". Values of 100 or more print every digit.
     */
    private void appendTimeField(int time, StringBuffer sb, boolean lastSecond) {
        if (time == 0) {
            if (lastSecond) {
                sb.append("00");
            } else {
                sb.append("00:");
            }
        } else {
            if (time < 10) {
                sb.append("0");
                sb.append(time);
            } else {
                sb.append(time);
            }
            if (!lastSecond) {
                sb.append(":");
            }
        }
    }


    @Override
    public void onSendTimeOut(int deviceType, int fmc, BusEvent event) {
        if (deviceType == X9Command.groupOneCmd2) {
            // Only photo (G) and D timeouts are handled; others return before the loading bar is
            // touched.
            if (fmc != X9Command.groupFourCmdG && fmc != X9Command.groupFourCmdD) {
                return;
            }
            loadingBar.setVisibility(View.GONE);
            // A photo timeout unlocks photo and video alike, because the photo click locked both.
            if (fmc == X9Command.groupFourCmdG) {
                photoReady = true;
                takePhotoBtn.setEnabled(true);
                takePhotoBtn.getBackground().setAlpha(255);
                recordVideoBtn.setEnabled(true);
                recordVideoBtn.getBackground().setAlpha(255);
            }
        }


    }

    @Override
    public void onSessionStart(String sessionName) {
    }

    /**
     * Leaves the disconnected look, starts the use timer, resets channels and restarts heartbeat
     * and control timers, then requests versions and device info before the video view is
     * attached.
     */
    @Override
    public void onSessionReady() {
        disconnectBg.setVisibility(View.GONE);
        stickPresenter.startUseTimer();
        connectPresenter.setPending(true);
        linkPresenter.setDialogState(ConnectionAlertPresenter.LEFT_IDLE);

        setCaptureEnabled(true);
        if (flightControl != null) {
            flightControl.resetChannels();
            flightControl.startHeartbeat();
            flightControl.startControlTimer();
            sensorPresenter.requestVersions();
            flightControl.sendByteCommand((byte) 0xFF);
            flightControl.requestInfo();
        }
        if (playPresenter != null) {
            // addView throws if the view already has a parent, so the onSessionRemove call to
            // removeAllViews must run before the next session starts.
            videoContainer.addView(videoView);
            playPresenter.startTimer();
            playPresenter.setVideoView(videoView);
            resetVideoLayout();
        }
        if (CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK) {
            recordVideoBtn.setSelected(true);
        }
        if (CameraStatus.recordingState == CameraStatus.STATE_CAPTURING) {
            takePhotoBtn.setSelected(true);
        }

        if (signalPresenter != null) {
            signalPresenter.setSignalLevel(-1);
        }

    }

    /**
     * Returns every control to the disconnected state. It resets the static flags, camera state
     * and device mode, stops timers and the watcher, and closes any open land, headless or takeoff
     * dialog.
     */
    @Override
    public void onSessionRemove(String sessionName) {
        disconnectBg.setVisibility(View.VISIBLE);
        exitIrShootMode();
        if (flightControl != null) {
            flightControl.resetChannels();
            flightControl.stopTimers();
        }
        if (stickPresenter != null) {
            stickPresenter.stopUseTimer();
        }
        if (playPresenter != null) {
            playPresenter.onBackgroundChanged(true);
            videoContainer.removeAllViews();
        }
        // With forceUpdate false, any later onFlipStateChanged keeps the flip buttons disabled
        // until the flag is set again.
        X9Command.forceUpdate = false;
        connectPresenter.setPending(false);
        connectBtn.setText(R.string.unconnect_device);
        recordLayout.setVisibility(View.GONE);
        wifiSignalView.setImageResource(R.drawable.new_wifi_signal_empty);
        batteryView.setCurrentPrecent(0);
        setCaptureEnabled(false);
        // Forcing STATE_ERROR here sends the next camera status of a new session into the
        // initialize branch of onRecordingTime.
        CameraStatus.recordingState = CameraStatus.STATE_ERROR;
        ConnectionWatcher.getInstance(mContext).stop();
        resetVideoLayout();
        FlightErrorManager.getInstance(this).reset();
        if (mediaListPresenter != null) {
            mediaListPresenter.reset();
        }
        // Only DeviceState changes here; FlightMode.currentMode and flyModelType change only in
        // onFlyModeChanged.
        DeviceState.getInstance().setMode(FlightMode.GROUND);
        flyModelView.setBackgroundResource(R.drawable.n_a);
        imageGetText.setVisibility(View.GONE);
        setFlipButtonsEnabled(false);
        X9Command.firmwareChecked = false;
        headlessModelBtn.setBackgroundResource(R.drawable.x9_headless_model_selector);
        setHeadlessEnabled(false);
        playStage = PlayStage.unInit;
        if (landDialog != null) {
            landDialog.getDialog().dismiss();
            landDialog = null;
        }
        if (headlessDialog != null) {
            headlessDialog.getDialog().dismiss();
            headlessDialog = null;
        }
        if (takeOffDialog != null) {
            takeOffDialog.dismiss();
            takeOffDialog = null;
        }
    }

    /**
     * Fills the container and centres the video, undoing any layout set elsewhere.
     */
    private void resetVideoLayout() {
        if (videoView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The watcher is stopped on every stop; onResume adds this activity as a listener again.
        ConnectionWatcher.getInstance(mContext).stop();
    }

    @Override
    public void onSignalLevel(SignalStatusPresenter.SignalLevel levelIndex) {
        // Not, Week and Middle each get their own icon; any other level shows the strong icon.
        if (levelIndex == SignalStatusPresenter.SignalLevel.Not) {
            wifiSignalView.setImageResource(R.drawable.wifi_signal_empty);
        } else if (levelIndex == SignalStatusPresenter.SignalLevel.Week) {
            wifiSignalView.setImageResource(R.drawable.wifi_level_weak);
        } else if (levelIndex == SignalStatusPresenter.SignalLevel.Middle) {
            wifiSignalView.setImageResource(R.drawable.wifi_signal_mid);
        } else {
            wifiSignalView.setImageResource(R.drawable.wifi_level_strong);
        }

    }

    /**
     * Rebuilds the list with a single warning added with argument 3, then passes it to
     * onWarningList with an end time of 0.
     */
    public void refreshMediaList() {
        recordTimer.clearWarnings();
        recordTimer.addWarning(this, 3);
        onWarningList(recordTimer.getWarnings(), 0);
    }

    @Override
    public void onWarningList(List<FlightError> warningList, long endSessionTime) {
        if (mediaListPresenter != null) {
            mediaListPresenter.updatePlaylist(warningList, endSessionTime);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Disabling dims both takeoff buttons and dismisses a takeoff dialog that is still open, so no
     * takeoff can be confirmed after the buttons go off.
     */
    @Override
    public void setTakeoffEnabled(boolean val) {
        if (val) {
            takeoffBtn.setEnabled(true);
            takeoffBtn.getBackground().setAlpha(255);
            handTakeoffBtn.setEnabled(true);
            handTakeoffBtn.getBackground().setAlpha(255);

        } else {
            takeoffBtn.setEnabled(false);
            takeoffBtn.getBackground().setAlpha(100);
            handTakeoffBtn.setEnabled(false);
            handTakeoffBtn.getBackground().setAlpha(100);
            if (takeOffDialog != null) {
                takeOffDialog.dismiss();
                takeOffDialog = null;
            }
        }
    }

    @Override
    public void onSdkInfo(String sdkinfo) {
    }

    @Override
    public void setBatteryPercent(int percent) {
        batteryView.setCurrentPrecent(percent);
    }

    /**
     * Unlike onSessionRemove, this changes only the kernel flag, connect text, battery, signal
     * icon and play stage; buttons and video stay as they are.
     */
    @Override
    public void onDisconnected() {
        KernelState.markDisconnected();
        connectPresenter.setPending(false);
        connectBtn.setText(R.string.unconnect_device);
        setBatteryPercent(0);
        wifiSignalView.setImageResource(R.drawable.new_wifi_signal_empty);
        playStage = PlayStage.unInit;
    }

    @Override
    public void onFlyModeChanged(int val) {
        // The delete dialog appears only on a change into GROUND while KernelConfig is ready.
        // ATTI_FIRST followed by GROUND opens it; GROUND followed by GROUND does not.
        if (flyModelType != val) {
            if (KernelConfig.isReady()) {
                if (val == FlightMode.GROUND) {
                    modePresenter.showDeleteDialog();
                }
            }

        }
        flyModelType = val;
        // Takeoff and hand-takeoff clicks read this static to choose between the takeoff and land
        // dialogs.
        FlightMode.currentMode = val;
        if (val == FlightMode.GROUND) {
            stickPresenter.stopFlight();
            setHeadlessEnabled(false);
            takeoffBtn.setBackgroundResource(R.drawable.new_takeoff_selector);
            handTakeoffBtn.setBackgroundResource(R.drawable.new_hand_takeoff_selector);
            flyModelView.setBackgroundResource(R.drawable.n_a);
            X9Command.firmwareChecked = false;
            if (landDialog != null) {
                landDialog.getDialog().dismiss();
                landDialog = null;
            }
            if (headlessDialog != null) {
                headlessDialog.getDialog().dismiss();
                headlessDialog = null;
            }
        } else {
            stickPresenter.startFlight();
            // Only ATTI and VPU modes change the mode icon; other airborne modes keep the current
            // one while still starting the flight timer.
            if (val == FlightMode.ATTI_FIRST || val == FlightMode.ATTI_SECOND) {
                flyModelView.setBackgroundResource(R.drawable.atti);
                flyModelView.setVisibility(View.VISIBLE);
            }
            if (val == FlightMode.VPU_FIRST || val == FlightMode.VPU_SECOND
                    || val == FlightMode.VPU_THIRD || val == FlightMode.VPU_FOURTH) {
                flyModelView.setBackgroundResource(R.drawable.vpu);
                flyModelView.setVisibility(View.VISIBLE);
            }
            setHeadlessEnabled(true);
            takeoffBtn.setBackgroundResource(R.drawable.land_selector_bg);
            handTakeoffBtn.setBackgroundResource(R.drawable.land_selector_bg);
        }
    }

    /**
     * Stores the value so that onHeadlessChanged can reapply it after changing the button
     * background.
     */
    private void setHeadlessEnabled(boolean enabled) {
        headlessEnabled = enabled;
        headlessModelBtn.setEnabled(enabled);
        headlessModelBtn.getBackground().setAlpha(enabled ? 255 : 100);
    }

    public void onFlagChanged(boolean val) {


    }

    @Override
    public void onComplete() {
        // Shows each local firmware version on its own line; an empty list leaves the text
        // unchanged.
        List<LocalFwEntity> fwEntities = HostConstants.getLocalFwEntitys();
        if (fwEntities.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (LocalFwEntity e : fwEntities) {
                sb.append(e.getUserVersion() + "\n");
            }
            fwVersionText.setText(sb.toString());
        }
        // Offers an update only when none is running and the upgradable list is non-empty. With a
        // forced upgrade, the left button finishes the activity; otherwise it only dismisses the
        // dialog.
        if (!X9UpdatingActivity.updating && FirmwareUtils.getUpgradableFirmware().size() > 0) {
            if (FirmwareUtils.hasForceUpgrade()) {
                DialogManager firmwareDialog = new DialogManager(this, getString(R.string.x9_update_firmware), getString(R.string.x9_update_tip),
                        getString(R.string.fimi_sdk_update_now), getString(R.string.fimi_sdk_update_return));
                firmwareDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                    @Override
                    public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                        readyGo(UpdateDetailActivity.class);
                    }

                    @Override
                    public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
                firmwareDialog.setClickOutIsCancle(true);
                if (!isFinishing()) {
                    firmwareDialog.showDialog();
                }
            } else {
                DialogManager firmwareDialog = new DialogManager(this, getString(R.string.x9_update_firmware), getString(R.string.x9_update_tip),
                        getString(R.string.fimi_sdk_update_now), getString(R.string.fimi_sdk_update_ignore));
                firmwareDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                    @Override
                    public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                        readyGo(UpdateDetailActivity.class);
                    }

                    @Override
                    public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    firmwareDialog.showDialog();
                }
            }
        }
    }

    @Override
    public void onUpdateCheckResult(boolean flag, int alarmCode) {
    }

    @Override
    public void onFrontChanged(boolean val) {
        if (mediaListPresenter != null) {
            mediaListPresenter.setEnabled(val);
        }
    }

    /**
     * Enabling leaves the takeoff buttons alone, since those follow setTakeoffEnabled, and sets
     * headless by the current flight mode. Disabling also dims both takeoff buttons and clears the
     * selected state of the capture buttons.
     */
    private void setCaptureEnabled(boolean enabled) {
        takePhotoBtn.setEnabled(enabled);
        recordVideoBtn.setEnabled(enabled);
        if (enabled) {

            takePhotoBtn.getBackground().setAlpha(255);
            recordVideoBtn.getBackground().setAlpha(255);
            irShootBtn.getBackground().setAlpha(255);
            irShootBtn.setEnabled(true);
            if (FlightMode.currentMode == FlightMode.GROUND) {
                setHeadlessEnabled(false);
            } else {
                setHeadlessEnabled(true);
            }
        } else {
            takeoffBtn.setEnabled(enabled);
            takeoffBtn.getBackground().setAlpha(100);
            handTakeoffBtn.setEnabled(enabled);
            handTakeoffBtn.getBackground().setAlpha(100);
            recordVideoBtn.setSelected(enabled);
            takePhotoBtn.setSelected(enabled);
            irShootBtn.setEnabled(false);
            takePhotoBtn.getBackground().setAlpha(100);
            recordVideoBtn.getBackground().setAlpha(100);
            irShootBtn.getBackground().setAlpha(100);
            setHeadlessEnabled(false);
        }
    }

    /**
     * Reapplies the region to both sticks and flightControl, then redraws the sticks.
     */
    @Override
    public void onHandModelChanged(int i) {
        super.onHandModelChanged(i);
        updateHandModel();
        leftRemote.invalidate();
        rightRemote.invalidate();
    }

    @Override
    public void onConnected(WifiInfo info) {
        super.onConnected(info);
        if (info != null) {
            // Only an SSID containing the fixed prefix marks the connection as pending; a null
            // info is ignored.
            if (info.getSSID().contains("MiDroneMini_")) {
                connectPresenter.setPending(true);
            }
        }
    }

    public void updateHandModel() {
        // defaultFlags 0 selects USA for both sticks and the control channel mapping; any other
        // value selects JAP.
        if(X9Command.defaultFlags==0){
            leftRemote.setmHandModel(Region.USA);
            rightRemote.setmHandModel(Region.USA);
            flightControl.setRegion(Region.USA);
        }else{
            leftRemote.setmHandModel(Region.JAP);
            rightRemote.setmHandModel(Region.JAP);
            flightControl.setRegion(Region.JAP);
        }
    }

    @Override
    public void onFlipStateChanged(boolean b) {
        // The button state follows X9Command.forceUpdate; the parameter b is not read.
        if (X9Command.forceUpdate) {
            setFlipButtonsEnabled(true);
        } else {
            setFlipButtonsEnabled(false);
        }
    }

    @Override
    public void onHeadlessChanged(boolean gpsFlag) {
        // Acts only on a change. After swapping the background it reapplies the stored enabled
        // state and alpha to the new drawable.
        if (gpsFlag != headlessActive) {
            headlessActive = gpsFlag;
            if (headlessActive) {
                headlessModelBtn.setBackgroundResource(R.drawable.x9_headless_model_active_selector);
            } else {
                headlessModelBtn.setBackgroundResource(R.drawable.x9_headless_model_selector);
            }
            setHeadlessEnabled(headlessEnabled);
        }

    }

    private ImageButton backBtn;
    private MedieQualityView qualityView;

    @Override
    public void onRemoteValues(int leftRemote, int rightRemote) {
        // Raw stick values go straight to recordPresenter.
        recordPresenter.handleInput(leftRemote, rightRemote);
    }

    /**
     * Shows the dialog before binding, so its views exist when remotePresenter.bind runs.
     * Calibration then starts, and connectPresenter stays paused until enterEntityControl or a
     * confirmed touch.
     */
    public void showSensorDialog() {
        sensorDialog = new GravityDialog(this, R.style.SensorCustomDialog);
        sensorDialog.setListener(new GravityDialog.GravityDialogListener() {

            @Override
            public void onBack() {
                enterEntityControl();
            }

            @Override
            public void onLayoutTouch() {
                if (useSensorRemote) {
                    // A touch during CALIBRATION cancels back to the touch sticks. In
                    // CONTROL_CONFIRM with a finished calibration, it switches flightControl to
                    // GRAVITY and enters control mode.
                    if (remotePresenter.getState() == ControlState.CALIBRATION) {
                        enterEntityControl();
                    } else if (remotePresenter.getState() == ControlState.CONTROL_CONFIRM && remotePresenter
                            .isCalibrated()) {
                        flightControl.setControlMode(ModeType.GRAVITY);
                        gravityCallback.onCalibrationDone();
                        remotePresenter.enterControlMode();
                        connectPresenter.setPaused(false);
                    }
                }
            }
        });
        sensorDialog.show();
        remotePresenter.bind(sensorDialog.getGravityView(), sensorDialog.getTextView());
        remotePresenter.startCalibration(true);
        connectPresenter.setPaused(true);
    }

    @Override
    public void onFlightCounts(int take, int hang, int landing) {
        // Takeoff, hover and landing counts go to recordPresenter.
        recordPresenter.setMode(take, hang, landing);
    }

    public void initLocationDialog() {
        locationDialog = new DialogManager(this, null, getString(R.string.fimi_sdk_open_location_permission_hint),
                getString(R.string.ensure), getString(R.string.fimi_sdk_update_ignore));
        locationDialog.setClickOutIsCancle(true);
        // The confirm button opens the system settings screen, and tapping outside cancels the
        // dialog.
        locationDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.SETTINGS");
                startActivityForResult(intent, 0);
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with request code 9 are dropped here; all others go to the base class.
        if (requestCode == 9) {
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void initLocationSettingsDialog() {
        locationSettingsDialog = new DialogManager(mContext, null,
                mContext.getString(R.string.fimi_sdk_open_location_permission_hint),
                mContext.getString(R.string.fimi_sdk_go_setting), mContext.getString(R.string.fimi_sdk_update_ignore));
        // The connect button opens this dialog when location permission is missing, and its
        // confirm button opens system settings.
        locationSettingsDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.SETTINGS");
                startActivityForResult(intent, 0);
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Returns whether location permission is held. With permission, the first-in call shows the
     * scan dialog only when Wi-Fi is on, and any later call always shows it.
     */
    public boolean checkLocationPermission(boolean isFirstIn) {
        boolean hasFineLocaltionPermissions = PermissionManager.hasLocaltionPermissions();
        if (hasFineLocaltionPermissions) {
            if (isFirstIn) {
                if (calibrationDialog.isWifiEnabled()) {
                    calibrationDialog.show();
                }
            } else {
                calibrationDialog.show();
            }
        }
        return hasFineLocaltionPermissions;
    }

    public void showGpsDialog() {
        // A new dialog is built on each call; its confirm button opens the location source
        // settings screen.
        DialogManager gpsDialog = new DialogManager(mContext, null,
                mContext.getString(R.string.fimi_sdk_open_gps_permission_hint),
                mContext.getString(R.string.fimi_sdk_go_setting), mContext.getString(R.string.x9_setting_dialog_fine));
        gpsDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                Intent gpsIntent = new Intent();
                gpsIntent.setAction(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(gpsIntent);
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
            }
        });
        gpsDialog.showDialog();
    }

    /**
     * Built during construction, so it is already non-null when initData passes it to
     * GravityCalibrator. It reads sensorDialog, which must already exist when calibration
     * completes.
     */
    GravityCalibrator.CalibrationListener gravityCallback = new GravityCalibrator.CalibrationListener() {

        @Override
        public void onCalibrationDone() {
            if (sensorDialog.isShowing()) {

            }

            // Marks the gravity button and switches both sticks to GRAVITY, so the right stick
            // stops forwarding touch values.
            gravityBtn.setSelected(true);
            leftRemote.setRemoteModel(ModeType.GRAVITY);
            rightRemote.setRemoteModel(ModeType.GRAVITY);
            leftRemote.invalidate();
            rightRemote.invalidate();
        }
    };

    /**
     * This callback and the four after it only defer to the base class and log at error level
     * under the class tag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("X9MainActivity", "start onStart~~~");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("X9MainActivity", "start onRestart~~~");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("X9MainActivity", "start onPause~~~");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("X9MainActivity", "start onRestoreInstanceState~~~");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.e("X9MainActivity", "start onSaveInstanceState~~~");
    }

}
