/*
 * Turns handheld-device messages from MessageDispatcher into callbacks on an UpgradeViewCallback
 * view, and also holds UI helpers for the camera screen. onDataResult handles message type 9 and
 * does four things: it maps key presses to record, shutter, zoom and camera-switch actions, tracks
 * gimbal fault reports, saves scenario settings to PreferenceStore, and records firmware version
 * replies in FirmwareManager. Some state is shared between messages: the key-state preferences
 * written by message 50 are read by message 1, and the static waitingYuntai flag is armed by a key
 * press and cleared by the next message 52. Preview frames are converted to JPEG on new threads,
 * and the latest-photo thumbnail is loaded by an AsyncTask. The instance stays registered with the
 * dispatcher from construction until release().
 */
package com.briritor.gh2.presenter.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.callback.UpgradeViewCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.event2.EventListener;
import com.briritor.gh2.event2.Tickable;
import com.briritor.gh2.presenter.FaultItem;
import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.sdkkernel.message.FaultCodeResponse;
import com.briritor.gh2.sdkkernel.message.PackedNibbleMessage;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.sdkkernel.message.ThreeByteMessage;
import com.briritor.gh2.sdkkernel.protocol.command.ConfigCommand;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.ui.upgrade.Gh2UpdateDetailActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.util.CameraImageUtil;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.gh2.widget.DialogView;
import com.briritor.host.HostConstants;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.upgrade.model.LocalFirmwareInfo;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.ActivityUtils;
import com.briritor.kernel.utils.FileNameUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ScreenUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements ResultListener, which is how MessageDispatcher delivers onDataResult and onBusEvent
 * to this presenter.
 */
public class CameraPresenter extends BasePresenter implements ResultListener {

    /**
     * Public and static, so every instance shares it. It is set when the mode key is pressed while
     * the saved key state is 1, and cleared by the next message 52, which reports whether the
     * gimbal locked.
     */
    public static boolean waitingYuntai;
    /**
     * Filled by PhotoLoadTask on its background thread and read in showBitmap on the UI thread.
     * Only the first element is used, for the thumbnail.
     */
    List<File> photoFiles;
    private Context context;
    private UpgradeViewCallback view;
    /**
     * Set through setPortrait. It decides the tip layout in the flash-menu methods and the
     * orientation of toasts, and it is passed as the second argument of getFaultMessage.
     */
    private boolean landscape = false;
    Handler handler = new Handler();
    /**
     * Last value of bit 4 of param C seen in message 2. It starts at 0.
     */
    private int lastGimbalBit = 0;
    int retryCount = 0;

    /**
     * Time in milliseconds of the last accepted shutter tap. Because it starts at 0, the first tap
     * always passes the 2000 ms check in shouldProceed.
     */
    private long lastTapTime = 0l;
    /**
     * showStatusDialog sets this to false, and only a click on that dialog's update button sets it
     * to true.
     */
    public boolean showDialogAfterReply = true;
    /**
     * showStatusDialog resets this to -1.
     */
    public int pendingReplies = -1;
    /**
     * Latest FaultCodeResponse from message 52. It is null until the first one arrives, and
     * message 2 treats null as "no fault".
     */
    private FaultCodeResponse faultResponse;
    private EventListener toggleListener;

    /**
     * Registers with the MessageDispatcher singleton right away, so messages can arrive before any
     * other setter is called. Call release() to unregister.
     */
    public CameraPresenter(UpgradeViewCallback view, Context context) {
        this.context = context;
        this.view = view;
        MessageDispatcher.getInstance().addListener(this);
    }

    /**
     * Stores the argument in landscape as given; a value of true selects the landscape layouts
     * used elsewhere in this class.
     */
    public void setPortrait(boolean landscape) {
        this.landscape = landscape;
    }

    public void setToggleListener(EventListener toggleListener) {
        this.toggleListener = toggleListener;
    }


    /**
     * Passes directory index 2 to PhotoLoadTask as params[0]. The task checks directory index 1
     * separately before it reads this one.
     */
    public void resume() {
        String path = PathUtils.getDirectory(context, 2);
        new PhotoLoadTask().execute(new String[]{path});
    }


    @Override
    public void onDataResult(int messageType, int messageId, SdkMessage message) {
        if (messageType == 9) {
            switch (messageId) {
                case 1:
                    // Byte one and byte two are decoded independently, so one message can trigger
                    // both a record or shutter action and a zoom or mode action.
                    PackedNibbleMessage pMessage = (PackedNibbleMessage) message;
                    // A high nibble of 1 wins over a low nibble of 1, so record is chosen and the
                    // shutter is not fired.
                    if (pMessage.getByteOneHigh() == 1) {
                        view.onRecordKey();
                    } else if (pMessage.getByteOneLow() == 1) {
                        shouldProceed();
                    }
                    // Zoom values 1 and 5 call onZoomKey(false), and 2 and 6 call onZoomKey(true).
                    // The low nibble of byte two is checked only when the high nibble is none of
                    // these. For example, high 2 with low 3 only zooms and never switches the
                    // camera.
                    if (pMessage.getByteTwoHigh() == 1) {
                        view.onZoomKey(false);
                    } else if (pMessage.getByteTwoHigh() == 2) {
                        view.onZoomKey(true);
                    } else if (pMessage.getByteTwoHigh() == 5) {
                        view.onZoomKey(false);
                    } else if (pMessage.getByteTwoHigh() == 6) {
                        view.onZoomKey(true);
                    } else if (pMessage.getByteTwoLow() == 3) {
                        if (!AppConfig.panoramaShooting) {
                            // This state is written by scenario command 0x10 (data X) in case 50.
                            // It is ignored while a panorama is shot.
                            int state = PreferenceStore.getInstance().getInt(AppConfig.mkeyDblClickStateKey);
                            // A double-click state of 0 or 2 allows the camera switch. Any other
                            // saved value, such as 1, ignores the key.
                            if (state == 2 || state == 0) {
                                view.onSwitchCameraKey();
                            }
                        }
                    } else if (pMessage.getByteTwoLow() == 2) {
                        // A low nibble of 2 reports both a camera error and a gimbal error during
                        // the delay, in that order.
                        view.onCameraError();
                        view.onGimbalErrorDuringDelay();
                    } else if (pMessage.getByteTwoLow() == 1) {
                        if (!AppConfig.panoramaShooting) {
                            // This state is written by scenario command 0x0F (data Y) in case 50.
                            // Value 1 arms waitingYuntai so the next message 52 decides the lock
                            // result, 2 toggles recording, and 3 fires the debounced shutter. Any
                            // other value does nothing.
                            int state = PreferenceStore.getInstance().getInt(AppConfig.mkeyStateKey);
                            if (state == 1) {
                                waitingYuntai = true;
                            } else if (state == 2) {
                                view.onRecordKey();
                            } else if (state == 3) {
                                shouldProceed();
                            }
                        }

                    }
                    break;
                case 2:
                    ThreeByteMessage threeMessage = (ThreeByteMessage) message;
                    // bit 4 of param C
                    int axisD = threeMessage.getParamC() >> 4 & 1;
                    // lastGimbalBit stays 1 only when the new bit is 1 and the latest message 52
                    // reported no fault. Otherwise it is reset to 0, so the same transition is
                    // seen as a change again next time. faultResponse is assigned only by message
                    // 52; before the first one no fault is assumed.
                    if (axisD != lastGimbalBit) {
                        lastGimbalBit = axisD;
                        if (axisD == 1 && (faultResponse == null || !faultResponse.hasFault())) {
                            break;
                        }
                        lastGimbalBit = 0;
                    }
                    break;
                case 52:
                    // Saved so that later message-2 checks see the newest fault state. isWarning
                    // is copied into AppConfig.isConnecting on every report.
                    faultResponse = (FaultCodeResponse) message;
                    AppConfig.isConnecting = faultResponse.isWarning();
                    // Runs only after a mode-key press with saved state 1. Both branches clear the
                    // flag and post the same empty event-bus pair, so one press produces exactly
                    // one lock report: true when the response is a warning, false otherwise.
                    if (waitingYuntai) {
                        if (faultResponse.isWarning()) {
                            view.onGimbalLock(true);
                            waitingYuntai = false;
                            EventBus.getDefault().post(new KeyValuePair<String>("event_bus_yuntai_state", ""));
                        } else {
                            view.onGimbalLock(false);
                            waitingYuntai = false;
                            EventBus.getDefault().post(new KeyValuePair<String>("event_bus_yuntai_state", ""));
                        }
                    }
                    // Device status and the fault text are updated on every report, with the fault
                    // category mapped by getFaultMessage. The motor level is passed on only when
                    // there is no fault.
                    view.onDeviceStatus(faultResponse);
                    view.onFaultMessage(getFaultMessage(faultResponse.getFaultCategory(), landscape), faultResponse.hasFault());
                    if (!faultResponse.hasFault()) {
                        view.onMotorStatus(faultResponse.getLevel());
                    }
                    break;
                case 50:
                    ScenarioMessage scenarioMessage = (ScenarioMessage) message;
                    // These two commands store the key states that message 1 later reads: 0x0F
                    // stores data Y under mkeyStateKey, and 0x10 stores data X under
                    // mkeyDblClickStateKey.
                    switch (scenarioMessage.getCmdId()) {
                        case 0x0F:
                            PreferenceStore.getInstance().setInt(AppConfig.mkeyStateKey, scenarioMessage.getDataY());
                            break;
                        case 0x10:
                            PreferenceStore.getInstance().setInt(AppConfig.mkeyDblClickStateKey, scenarioMessage.getDataX());
                            break;
                    }
                    // Command 12 with rpt 0 carries a calibration angle. The view gets both the
                    // adjusted value and the raw value.
                    if (scenarioMessage.getRpt() == 0 && scenarioMessage.getCmdId() == 12) {

                        float calibration = scenarioMessage.getCalibration();
                        // turns -0.0 into 0.0
                        float value = Math.abs(calibration);
                        // Math.abs gives 0.0 for both 0.0 and -0.0, so only a zero angle takes the
                        // abs path. Any other angle keeps its sign: -1.5 gives abs 1.5, which is
                        // non-zero, so value is -1.5.
                        if (value - 0f == 0) {
                            value = Math.abs(calibration);

                        } else {
                            value = calibration;
                        }

                        view.onCalibrationAngle(value, scenarioMessage.getCalibration());
                    }
                    break;
                case 193:
                    LogUtils.debug("Marlow", "xxx........" + SessionManager.getInstance().ready);
                    // The view is told about the reply for every message 193, even when version
                    // reporting is skipped.
                    view.onCommandReplied();
                    if (!KernelConstants.skipVersionReport) {
                        ConfigCommand cfgMessage = (ConfigCommand) message;
                        // Joins the three 4-byte address fields into 12 bytes in the order A, B,
                        // C. Each arraycopy reads 4 bytes, so System.arraycopy throws if a getter
                        // returns a shorter array.
                        byte[] bytes = new byte[12];
                        System.arraycopy(cfgMessage.getAddressA(), 0, bytes, 0, 4);
                        System.arraycopy(cfgMessage.getAddressB(), 0, bytes, 4, 4);
                        System.arraycopy(cfgMessage.getAddressC(), 0, bytes, 8, 4);
                        String hex = PacketHexFormatter.toHex(bytes);
                        // Logged as "version <length> <sequence> <offset> <hex>", where hex is the
                        // 12 address bytes.
                        String str = "version " + cfgMessage.getLength() + " " + cfgMessage.getSequence() + " " + cfgMessage.getOffset() + " " + hex;
                        SdkLogger.getInstance().log(str);
                        // Constructor arguments in order: sequence, offset, sequence2, length, the
                        // three addresses, and null.
                        LocalFirmwareInfo versionInfo = new LocalFirmwareInfo(cfgMessage.getSequence(),
                                cfgMessage.getOffset(), cfgMessage.getSequence2(),
                                cfgMessage.getLength(), cfgMessage.getAddressA(), cfgMessage.getAddressB(), cfgMessage.getAddressC(), null);
                        FirmwareManager.getInstance().addLocalFirmware(versionInfo);
                        view.onVersionReceived();
                        // The sequence field picks the target: 3 stores length as the cloud
                        // version, and 8 stores it as the hand version. Any other sequence is only
                        // recorded in FirmwareManager.
                        if (cfgMessage.getSequence() == 3) {
                            HostConstants.setCloudVersion(cfgMessage.getLength());
                        } else if (cfgMessage.getSequence() == 8) {
                            HostConstants.setHandVersion(cfgMessage.getLength());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBusEvent(int messageType, int messageId, BusEvent event) {
    }

    /**
     * Maps a fault category from 1 to 10 to localized text. When the flag is true, most categories
     * return only the short title. When it is false, a detail string is added after a comma; for
     * example, 1 gives faultcode3 + "," + faultcode2_2. Category 7 gives the same text either way,
     * 8 and 9 ignore the flag, and 10 joins its two parts without a comma. Any other value,
     * including 0, returns an empty string.
     */
    public String getFaultMessage(int value, boolean bluetooth) {
        String mesage = "";
        if (value == 1) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode3);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode3)
                        + "," + context.getString(R.string.gh1_faultcode2_2);
            }
        } else if (value == 2) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode4);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode4)
                        + "," + context.getResources().getString(R.string.gh1_faultcode4_2);
            }
        } else if (value == 3) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode6);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode6)
                        + "," + context.getResources().getString(R.string.gh1_faultcode2_2);
            }
        } else if (value == 4) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode5);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode5)
                        + "," + context.getResources().getString(R.string.gh1_faultcode5_2);
            }
        } else if (value == 5) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode1);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode1)
                        + "," + context.getResources().getString(R.string.gh1_faultcode1_2);
            }
        } else if (value == 6) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode2);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode2)
                        + "," + context.getResources().getString(R.string.gh1_faultcode2_2);
            }
        } else if (value == 7) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode7);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode7);
            }
        } else if (value == 8) {
            mesage = context.getString(R.string.gh1_faultcode8);
        } else if (value == 9) {
            mesage = context.getString(R.string.gh1_faultcode9);
        } else if (value == 10) {
            if (bluetooth) {
                mesage = context.getString(R.string.gh1_faultcode10);
            } else {
                mesage = context.getResources().getString(R.string.gh1_faultcode10_1)
                        + context.getResources().getString(R.string.gh1_faultcode10_2);
            }
        }
        return mesage;
    }

    /**
     * Views that are already VISIBLE are left as they are, so the call only changes views that are
     * INVISIBLE or GONE.
     */
    public void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * In landscape, shebei becomes INVISIBLE and keeps its space, and a visible tip view is
     * rotated 270 degrees around its top-left corner. It is then placed screen-width wide, at the
     * bottom and below the header bar. Its left margin is 9.5% of screen height minus shebei's
     * measured height (2000 px and 100 px give 190 - 100 = 90), and its bottom margin is minus
     * 15.5% of screen width. In portrait, shebei becomes GONE and tipv is left alone.
     */
    public void hideFlashMenu(View shebei, View tipv) {
        if (landscape) {
            shebei.setVisibility(View.INVISIBLE);
            if (tipv.getVisibility() == View.VISIBLE) {
                tipv.setPivotX(0);
                tipv.setPivotY(0);
                tipv.setRotation(270);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils2.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.camera_header_bar);
                layoutParams.setMargins((int) (ScreenUtils2.getScreenHeight(context) * 0.095) - shebei.getMeasuredHeight(), 0, 0, -(int) (ScreenUtils2.getScreenWidth(context) * 0.155));
                tipv.setLayoutParams(layoutParams);
            }
        } else {
            shebei.setVisibility(View.GONE);
        }
    }

    public void disableTracking(View view, ImageView stopv, String message, MainMenuActivity activity) {
        // Acts only while the tracking view is visible, so repeated calls show at most one toast
        // until the view is shown again. The toast also needs MainMenuActivity on top and not
        // paused.
        if (view.getVisibility() == View.VISIBLE) {
            stopv.setImageResource(R.drawable.iocn_follow_stop);
            view.setVisibility(View.INVISIBLE);
            if (isActivityOnTop(activity) && !activity.paused) {
                ToastUtil.showCustomToast(context, message, 1, landscape);
            }
        }
    }

    /**
     * Compares the top activity with MainMenuActivity by class name.
     */
    public boolean isActivityOnTop(MainMenuActivity activity) {
        return ActivityUtils.isTopActivity(MainMenuActivity.class.getName(), activity);
    }


    /**
     * shebei is always made visible. tipv is moved only when it is visible and the screen is
     * landscape. For example, screen height 2000 px and shebei height 100 px give a left margin of
     * 170 + 100 = 270.
     */
    public void showFlashMenu(View shebei, View tipv) {
        if (tipv.getVisibility() == View.VISIBLE && landscape) {
            tipv.setPivotX(0);
            tipv.setPivotY(0);
            tipv.setRotation(270);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils2.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.camera_header_bar);
            // Same placement as hideFlashMenu but with 8.5% of screen height plus shebei's measured
            // height.
            layoutParams.setMargins((int) (ScreenUtils2.getScreenHeight(context) * 0.085) + shebei.getMeasuredHeight(), 0, 0, -(int) (ScreenUtils2.getScreenWidth(context) * 0.155));
            tipv.setLayoutParams(layoutParams);
        }
        shebei.setVisibility(View.VISIBLE);
    }

    /**
     * Only visible views are animated; hidden ones keep their current state. Each view's static
     * rotation is reset to 0 and then animated from 0 to degree around its center over duration
     * ms. setFillAfter keeps the final angle once the animation ends.
     */
    public void rotateViews(int duration, float degree, View... views) {
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setRotation(0);
                RotateAnimation animation = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                if (animation != null && view != null) {
                    view.clearAnimation();
                    animation.setDuration(duration);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }
            }
        }
    }

    /**
     * 当预览帧图片被回调
     *
     * @param data
     */
    public void savePreviewPhoto(final byte[] data, final Camera.Size size, final CameraContainer mContainer, final boolean isVideo, final boolean isRecodering) {
        // Each call starts its own thread, so frames are not queued or ordered. Any exception is
        // printed and dropped, and the container then gets nothing for that frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21,
                            size.width, size.height, null);// 把data中的视频数据以NV21格式保存
                    // 获取jpg图片，并存入outstr中
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    Rect rect = new Rect(0, 0, size.width, size.height);
                    // The whole NV21 frame is compressed at quality 100. If compression fails, no
                    // data is handed to the container.
                    if (yuvimage.compressToJpeg(rect, 100, outstr)) {
                        // Video frames are decoded and rotated 270 degrees while recording or 90
                        // degrees otherwise, then compressed again. Photo frames go to the
                        // container as the first JPEG, without rotation.
                        if (isVideo) {
                            byte[] rgba = outstr.toByteArray();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(rgba, 0, rgba.length);
                            if (isRecodering) {
                                byte[] rgba2 = CameraImageUtil.getInstance().compressToJpeg(CameraImageUtil.getInstance().rotateBitmap(270, bitmap));
                                mContainer.handlePhotoData(rgba2, true);
                            } else {
                                byte[] rgba2 = CameraImageUtil.getInstance().compressToJpeg(CameraImageUtil.getInstance().rotateBitmap(90, bitmap));
                                mContainer.handlePhotoData(rgba2, true);
                            }
                        } else {
                            byte[] rgba = outstr.toByteArray();
                            mContainer.handlePhotoData(rgba, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 当预览帧图片被回调
     *
     * @param bitmap
     */
    public void saveBitmapPhoto(final Bitmap bitmap, final Camera.Size size, final CameraContainer mContainer, final boolean isVideo, final boolean isRecodering) {
        // Same flow as savePreviewPhoto, but it starts from a Bitmap. The video path compresses
        // it, decodes it back, rotates it 270 degrees (recording) or 90 degrees, and compresses it
        // again. Each call runs on a new thread, and exceptions are printed and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    if (isVideo) {
                        byte[] rgba = CameraImageUtil.getInstance().compressToJpeg(bitmap);
                        Bitmap bitmap2 = BitmapFactory.decodeByteArray(rgba, 0, rgba.length);
                        if (isRecodering) {
                            byte[] rgba2 = CameraImageUtil.getInstance().compressToJpeg(CameraImageUtil.getInstance().rotateBitmap(270, bitmap2));
                            mContainer.handlePhotoData(rgba2, true);
                        } else {
                            byte[] rgba2 = CameraImageUtil.getInstance().compressToJpeg(CameraImageUtil.getInstance().rotateBitmap(90, bitmap2));
                            mContainer.handlePhotoData(rgba2, true);
                        }
                    } else {
                        byte[] rgba = CameraImageUtil.getInstance().compressToJpeg(bitmap);
                        mContainer.handlePhotoData(rgba, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Raw AsyncTask: the disk scan and decode run in the background, and onPostExecute hands the
     * result to showBitmap on the UI thread.
     */
    private class PhotoLoadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }

        /**
         * Checks directory 1 rather than params[0]. If directory 1 is missing, not a directory, or
         * lists zero entries, the params[0] directory is deleted and null is returned. Otherwise
         * the .jpg files under params[0] are listed and the first one is decoded at full size. If
         * list() returns null, the code takes the listing branch.
         */
        protected Bitmap loadBitmap(String... params) {
            Bitmap lastedPhotpBitmap = null;
            String path = PathUtils.getDirectory(context, 1);
            File fileDir = new File(path);
            if (fileDir.exists() && fileDir.isDirectory()) {
                if (fileDir.list() != null && fileDir.list().length <= 0) {
                    FileNameUtils.deleteFile(new File(params[0]));
                    return null;
                } else {
                    photoFiles = FileNameUtils.listFiles(params[0], ".jpg");
                    if (photoFiles != null && photoFiles.size() > 0) {
                        String filePath = photoFiles.get(0).getAbsolutePath();
                        lastedPhotpBitmap = BitmapFactory.decodeFile(filePath);
                        return lastedPhotpBitmap;
                    }
                    return null;
                }
            } else {
                FileNameUtils.deleteFile(new File(params[0]));
                return null;
            }
        }

        /**
         * Called from onPostExecute, so it runs on the UI thread. A path containing "video" marks
         * the thumbnail as a video. An empty or null list clears the thumbnail with null. A
         * non-empty list with a failed decode (null bitmap) makes no callback.
         */
        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (photoFiles != null && photoFiles.size() > 0) {
                if (bitmap != null) {
                    if (photoFiles.get(0).getAbsolutePath().contains("video")) {
                        view.onThumbnail(bitmap, true);
                    } else {
                        view.onThumbnail(bitmap, false);
                    }
                }
            } else {
                view.onThumbnail(null, false);
            }
        }
    }

    /**
     * 检查权限
     *
     * @return true有新权限 false没有新权限
     */
    public boolean requestPermissionIfNeeded(String[] permissions, int code) {
        boolean result = false;
        // 如果版本不低于M，检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android M, so older versions always return
            // false. This method does not request anything itself: it tells the view the request
            // code and returns true when any permission is missing.
            if (PermissionManager.lacksPermissions(permissions)) {
                view.onPermissionDenied(code);
                result = true;
            }
        }
        return result;
    }

    /**
     * Negative values do nothing. Categories 1 to 7 build a title and detail lines, where the
     * first line uses the dialog_title color and the second uses fault_code_title; category 7 has
     * only one line. Any other category returns before the dialog is touched. The context
     * parameter shadows the field.
     */
    public void showFaultDialog(int currentMessage, Context context, DialogView dialogView) {
        if (currentMessage >= 0) {
            String title = "";
            List<FaultItem> faultItems = new ArrayList<>();
            FaultItem faultItem;
            switch (currentMessage) {
                case 5:
                    title = context.getString(R.string.gh1_faultcode1);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode1_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode1_3), R.color.fault_code_title);
                    faultItems.add(faultItem);
                    break;
                case 6:
                    title = context.getString(R.string.gh1_faultcode2);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_2), R.color.fault_code_title);
                    faultItems.add(faultItem);
                    break;
                case 1:
                    title = context.getString(R.string.gh1_faultcode3);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    faultItem = new FaultItem(context.getString(R.string.gh1_faultcode2_2), R.color.fault_code_title);
                    faultItems.add(faultItem);
                    break;
                case 2:
                    title = context.getString(R.string.gh1_faultcode4);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode4_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode4_2), R.color.fault_code_title);
                    faultItems.add(faultItem);
                    break;
                case 4:
                    title = context.getString(R.string.gh1_faultcode5);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode5_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode5_2), R.color.fault_code_title);
                    faultItems.add(faultItem);
                    break;
                case 3:
                    title = context.getString(R.string.gh1_faultcode6);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode6_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode2_2), R.color.fault_code_title);
                    faultItems.add(faultItem);
                    break;
                case 7:
                    title = context.getString(R.string.gh1_faultcode7);
                    faultItem = new FaultItem(context.getResources().getString(R.string.gh1_faultcode7_1), R.color.dialog_title);
                    faultItems.add(faultItem);
                    break;
                default:
                    return;
            }
            // The dialog is set up as a single-button info dialog; its only button hides it again.
            dialogView.setTitle(title, ContextCompat.getColor(context, R.color.fault_code_title));
            dialogView.setMessageSpans(faultItems, context);
            dialogView.setSignalBtn(true);
            dialogView.setInfoIconVisible(true);
            dialogView.setVisibility(View.VISIBLE);
            dialogView.setSignalButtonTextColors(context.getString(R.string.gh2_fine), new int[]{context.getResources().getColor(R.color.white_100), context.getResources().getColor(R.color.white_50)});
            dialogView.setSignalButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.setVisibility(View.GONE);
                }
            });
            dialogView.setLyoautBgColor(false);
            dialogView.setBtnSecondColor(null);
        }

    }

    /**
     * After this, the dispatcher no longer calls onDataResult on this instance. The static
     * waitingYuntai flag is not reset here.
     */
    public void release() {
        MessageDispatcher.getInstance().removeListener(this);
    }

    /**
     * Debounce: a tap is accepted only if more than 2000 ms have passed since the last accepted
     * tap, and rejected taps do not move the window. For example, with an accepted tap at 10000, a
     * tap at 11500 is rejected, 12000 is rejected (the check is strict), and 12001 is accepted.
     * Callers in onDataResult ignore the result.
     */
    public boolean shouldProceed() {
        boolean isClickValid;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastTapTime > 2000) {
            lastTapTime = currentTime;
            isClickValid = true;
            view.onShutterKey();
        } else {
            isClickValid = false;
        }
        return isClickValid;
    }

    /**
     * Runs in order: init, register the receiver, set the target to the address saved under
     * "ble_device_last_connection_key", then trigger the bluetooth-on handling.
     */
    public void connectBle(Tickable tickable) {
        BleManagerProxy.getInstance().init(context, tickable);
        BleManagerProxy.getInstance().registerReceiver(context);
        String last_address = PreferenceStore.getInstance().getString("ble_device_last_connection_key");
        BleManagerProxy.getInstance().setTargetAddress(last_address);
        BleManagerProxy.getInstance().onBluetoothOn();
    }


    /**
     * Synchronized, so concurrent calls build the dialog one after another. Nothing is shown
     * unless the upgrade list is non-empty. hasUpgradeAvailable is checked twice: once when
     * building, to pick the left label, and again when the left button is clicked, to choose
     * between exiting the app and skipping the update.
     */
    public synchronized void showStatusDialog(final DialogView dialogView, final MainMenuActivity activity) {
        showDialogAfterReply = false;
        pendingReplies = -1;
        if (FirmwareManager.getInstance().loadUpgradeList().size() > 0) {
            dialogView.setRoot_Id(0);
            dialogView.setLyoautBgColor(true);
            dialogView.setTitle(activity.getString(R.string.gh2_update_firmware), ContextCompat.getColor(activity, R.color.setting_item_font));
            dialogView.setMessage(activity.getString(R.string.gh2_update_tip), ContextCompat.getColor(activity, R.color.setting_item_font));
            dialogView.setRightButton(activity.getString(R.string.fimi_sdk_update_now), ContextCompat.getColor(activity, R.color.setting_item_font));
            if (FirmwareManager.getInstance().hasUpgradeAvailable()) {
                dialogView.setLeftButton(activity.getString(R.string.gh2_update_return), ContextCompat.getColor(activity, R.color.setting_item_font));
            } else {
                dialogView.setLeftButton(activity.getString(R.string.fimi_sdk_update_ignore), ContextCompat.getColor(activity, R.color.setting_item_font));
            }
            dialogView.setSignalBtn(false);
            dialogView.setInfoIconVisible(false);
            dialogView.setLeftButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FirmwareManager.getInstance().hasUpgradeAvailable()) {
                        activity.exitApp();
                    } else {
                        AppConfig.isPaused = true;
                        activity.skipUpdate();
                        dialogView.setVisibility(View.GONE);
                    }
                }
            });
            dialogView.setRightButtonClickListern(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.setVisibility(View.GONE);
                    // showDialogAfterReply becomes true only when the user chooses to update.
                    showDialogAfterReply = true;
                    activity.openActivity(Gh2UpdateDetailActivity.class);
                }
            });
            // The dialog is not shown on a finishing activity. When it is shown, the flag is
            // cleared again, so only the update button's click leaves it true.
            if (!activity.isFinishing()) {
                dialogView.setVisibility(View.VISIBLE);
                showDialogAfterReply = false;
            }
        }
    }

    /**
     * Shows every list entry whose id matches v and hides the rest. Passing null for v hides them
     * all.
     */
    public void togglePanel(View v, List<View> vlise) {//选中的View显示
        for (int i = 0; i < vlise.size(); i++) {
            if (v != null && vlise.get(i).getId() == v.getId()) {
                vlise.get(i).setVisibility(View.VISIBLE);
            } else {
                vlise.get(i).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Result is true when bit index of arg1 is set. For example, arg1 0b1010 with index 3: 8 & 10
     * = 8, and 8 >> 3 = 1. For index 31 the arithmetic shift gives -1, which Math.abs turns into
     * 1. Java masks shift distances to 5 bits, so index 32 acts like 0.
     */
    public boolean isBitSet(int arg1, int index) {
        return (Math.abs((1 << index & arg1) >> index) > 0);
    }

    /**
     * Returns param2 divided by param1 as a float, so 1920 and 1080 give 0.5625. A param1 of 0
     * gives Infinity, or NaN when param2 is also 0, and does not throw.
     */
    public float getScale(int param1, int param2) {
        return (float) param2 / (float) param1;
    }


}
