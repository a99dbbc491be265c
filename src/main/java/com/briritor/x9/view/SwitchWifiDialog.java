/*
 * Confirmation dialog for changing the drone's Wi-Fi band: either button closes it, and only
 * confirm calls the listener, which is called without a null check.
 */
package com.briritor.x9.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.briritor.x9.R;

/**
 * Asks before the drone's Wi-Fi moves to the 5.8 GHz band; only OK tells the listener.
 */
public class SwitchWifiDialog extends Dialog implements View.OnClickListener {
    private final SwitchWifiListener listener;

    public interface SwitchWifiListener {
        void onConfirm();
    }

    public SwitchWifiDialog(Context context, int themeResId, SwitchWifiListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setContentView(R.layout.x9_dialog_switch_wifi);
        findViewById(R.id.btn_switch_confirm).setOnClickListener(this);
        findViewById(R.id.btn_switch_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed for both buttons before the id is checked.
        dismiss();
        if (v.getId() == R.id.btn_switch_confirm) {
            listener.onConfirm();
        }
    }
}
