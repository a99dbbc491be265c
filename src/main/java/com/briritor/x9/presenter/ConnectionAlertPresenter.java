/*
 * Polls the USB error flag every 100 ms on a Handler and keeps one alert dialog in step with it:
 * shown while the error is present and the kernel handshake is finished, dismissed when the error
 * clears. The constructor starts the polling loop and stopChecking ends it. dialogState decides
 * whether a dialog may be shown. Once the user presses either button, or the dialog is dismissed
 * while the USB error persists, it becomes RIGHT_IDLE. No new dialog appears after that until
 * setDialogState(LEFT_IDLE) is called.
 */
package com.briritor.x9.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;

public class ConnectionAlertPresenter {

    Context context;
    DialogManager dialogManager;
    private int dialogState;
    public static int LEFT_IDLE = 0; //空闲
    public static int RIGHT_IDLE = 1;

    public ConnectionAlertPresenter(Context context) {

        this.context = context;
        dialogState = LEFT_IDLE;
        handler.sendEmptyMessage(1);
    }

    public void showDialog(int tltle, int err, int btn) {
        // Skips when a dialog is already on screen, so the 100 ms poll does not stack duplicate
        // dialogs.
        if (dialogManager == null || !dialogManager.getDialog().isShowing()) {
            if (isDialogClear() && KernelState.isHandshakeFinished()) {
                dialogManager = new DialogManager(context,
                        context.getString(tltle),
                        context.getString(err),
                        context.getString(btn));
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

                        setDialogState(RIGHT_IDLE);
                    }

                    @Override
                    public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        setDialogState(RIGHT_IDLE);
                    }
                }).setOnDissmissListener(new DialogManager.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(FlightErrorManager.getInstance(context).isUsbError()){
                            setDialogState(RIGHT_IDLE);

                        }

                    }
                });

                // The context is cast to Activity, so it must be one; nothing is shown while that
                // activity is finishing.
                if (!((Activity) context).isFinishing())
                    dialogManager.showDialog();
            }
        }
    }

    public void dismissDialog() {
        if (dialogManager != null) {
            // Nulling the manager lets the next showDialog call build a fresh dialog once the
            // error returns.
            dialogManager.getDialog().dismiss();
            dialogManager = null;
        }
    }

    public boolean isDialogClear() {
        return dialogState == LEFT_IDLE;
    }



    public void stopChecking() {
        handler.removeMessages(1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                if(FlightErrorManager.getInstance(context).isUsbError()){
                    showDialog(R.string.x9_main_headless_model_title,R.string.usb_error,R.string.ensure);
                }else {
                    dismissDialog();
                }
                // Reschedules itself, so polling repeats every 100 ms until stopChecking removes
                // the pending message 1.
                handler.sendEmptyMessageDelayed(1,100);
            }
        }
    };


    public void setDialogState(int dialogState) {
        this.dialogState = dialogState;
    }
}
