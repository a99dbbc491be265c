/*
 * Checks whether the aircraft may be updated and gathers the firmware versions it reports. A Timer
 * thread runs checkUpdateError every 200 ms and posts its verdict to handler, which passes it to
 * the view's onUpdateCheckResult. Version replies arrive through onDataResult, which stores them
 * in HostConstants and may tell the view the check is complete. requestVersions sends the queries
 * whose replies onDataResult handles. The constructor starts the timer and registers the listener
 * at once, so stop must be called to end both.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.R;
import com.briritor.x9.callback.ResultCallback;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.config.FcVersion;
import com.briritor.x9.sdkkernel.config.McuVersion;
import com.briritor.x9.sdkkernel.config.SysVersion;
import com.briritor.x9.ui.activity.X9UpdatingActivity;
import com.briritor.x9.firmware.FirmwareUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UpdatePresenter extends BasePresenter {
    private Timer timer = new Timer();
    ResultCallback view;
    Context context;
    /**
     * Runs on the thread that built the presenter, so view callbacks happen there rather than on
     * the Timer thread. what 1 means the version check is complete; what 2 carries an error string
     * id in arg1, where 0 means no error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                view.onComplete();
            }
            if (msg.what == 2) {
                view.onUpdateCheckResult(msg.arg1 == 0, msg.arg1);
            }
            super.handleMessage(msg);
        }

        ;
    };

    public UpdatePresenter(ResultCallback view) {
        this.view = view;
        // The view must itself be a Context, or this cast throws ClassCastException; this context
        // is used for FlightErrorManager and for the local broadcast.
        context = (Context) view;
        startCheckTimer();
        registerListener();
    }

    public void startCheckTimer() {
        // stop sets timer to null, so restarting the check after stop builds a new Timer here.
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkUpdateError();
            }
        }, 0, 200);
    }

    /**
     * Reports the first failing condition, in this order: no finished handshake, not on the
     * ground, then the battery and temperature flags. The three battery flags share one message,
     * as do the two temperature flags. resId stays 0 when every check passes, which the handler
     * reports as success (arg1 == 0).
     */
    private void checkUpdateError() {
        int resId = 0;
        if (!KernelState.isHandshakeFinished()) {
            resId = R.string.x9_update_err_connect;
        } else if (ControlState.getState() != ControlState.groundState) {
            resId = R.string.x9_update_err_insky;
        } else {
            if (FlightErrorManager.getInstance(context).isBatteryLittleError()) {
                resId = R.string.x9_update_err_lowpower;
            } else if (FlightErrorManager.getInstance(context).isBatteryWeakError()) {
                resId = R.string.x9_update_err_lowpower;
            } else if (FlightErrorManager.getInstance(context).isSpareError()) {
                resId = R.string.x9_update_err_lowpower;
            } else if (FlightErrorManager.getInstance(context).isPlaneTempHighIError()) {
                resId = R.string.x9_update_err_fc_high_temperature;
            } else if (FlightErrorManager.getInstance(context).isPlaneTempHighError()) {
                resId = R.string.x9_update_err_fc_high_temperature;
            }
        }
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = resId;
        handler.sendMessage(msg);
    }

    public boolean isInSky() {
        // Any control state other than groundState counts as in the air.
        if (ControlState.getState() != ControlState.groundState) {
            return true;
        }
        return false;
    }

    public void requestVersions() {
        // Nothing is sent before the handshake finishes. The stored local firmware entries are
        // cleared first, so the list is refilled only from the replies to these requests.
        if (KernelState.isHandshakeFinished()) {
            sendCommand(new CommandFactory().buildNameFrame(0x05, 0, null));
            HostConstants.clearLocalFwEntitys();
            sendCommand(new CommandFactory().buildSysVersionFrame());
            sendCommand(new CommandFactory().buildCallbackFrame());
            sendCommand(new CommandFactory().buildDeviceInfoFrame());
        }
    }


    @Override
    public void onDataResult(int g, int c, SdkMessage data) {
        super.onDataResult(g, c, data);
        if (g == X9Command.groupOneCmd4) {
            // Runs for every 0x10 reply in this group, before and apart from the updating check.
            // When the stored flag is 2, or FirmwareUtils asks for a check, the flag is set to 1
            // and the view is told the check is complete.
            if (c == 0x10 && (PreferenceStore.getDefault().getInt("sp_key_update_check") == 2 ||
                    FirmwareUtils.needUpdateCheck())) {
                PreferenceStore.getDefault().putInt("sp_key_update_check", 1);
                handler.sendEmptyMessage(1);
            }
            switch (c) {
                case 0x10:
                    // While X9UpdatingActivity.updating is set, MCU versions read during an update
                    // are neither saved nor stored in HostConstants.
                    if (!X9UpdatingActivity.updating) {
                        McuVersion mw = (McuVersion) data;
                        HostConstants.saveLocalFirmware(new LocalFwEntity(13, 0,
                                FirmwareUtils.parseVersionCode(mw.getMcuVersion()), mw.getMcuVersion()));
                        HostConstants.setMcuVersion(mw.getMcuVersion());
                    }
                    break;
                case 0x13:
                    // The FC version is stored even during an update, but the local broadcast
                    // announcing it is sent only when no update is running.
                    HostConstants.setFcVersion(((FcVersion) data).toString());
                    if (!X9UpdatingActivity.updating) {
                        Intent intent = new Intent(Constants.updateDetailVersionAction);
                        intent.putExtra(Constants.updateDetailFlags, true);
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
        }
        if (g == X9Command.groupOneCmd1) {
            if (c == 0x12) {
                // System version replies are saved with no updating check, unlike the MCU reply.
                SysVersion sw = (SysVersion) data;
                HostConstants.saveLocalFirmware(new LocalFwEntity(0,
                        4, FirmwareUtils.parseVersionCode(sw.getSysVersion()),
                        sw.getSysVersion()));
                HostConstants.setSysVersion(sw.getSysVersion());
            }
        }
    }

    public void stop() {
        // A second call skips the timer part because timer is already null, but it still calls
        // unregisterListener.
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
        unregisterListener();
    }

}
