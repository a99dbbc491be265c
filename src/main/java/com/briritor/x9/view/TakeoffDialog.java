/*
 * Asks the user to confirm a takeoff, choosing the message and the X9Presenter command by type,
 * and closes on either button.
 */
package com.briritor.x9.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.presenter.X9Presenter;

/**
 * Confirms a takeoff: type 0 sends the takeoff command, type 1 the hand takeoff; either closes the
 * dialog.
 */
public class TakeoffDialog extends Dialog implements View.OnClickListener {
    private final X9Presenter presenter;
    private final int type;

    public TakeoffDialog(Context context, int themeResId, X9Presenter presenter, int type) {
        super(context, themeResId);
        this.presenter = presenter;
        this.type = type;
        setContentView(R.layout.x9_dialog_takeoff);
        ((TextView) findViewById(R.id.tv_takeoff_message)).setText(type == 0 ? R.string.x9_takeoff_message : R.string.x9_hand_takeoff_message);
        findViewById(R.id.btn_takeoff_confirm).setOnClickListener(this);
        findViewById(R.id.btn_takeoff_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_takeoff_confirm) {
            // Mirrors the message choice: 0 calls sendCommandT, any other value sendCommandS.
            if (type == 0) {
                presenter.sendCommandT();
            } else {
                presenter.sendCommandS();
            }
        }
        // Cancel only closes; confirm sends before closing.
        dismiss();
    }
}
