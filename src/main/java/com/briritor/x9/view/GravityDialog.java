/*
 * Full-screen dialog for gravity calibration that hands its level view and hint text to the
 * caller; both ways of leaving it dismiss first and then call the optional listener.
 */
package com.briritor.x9.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briritor.x9.R;

/**
 * Full-screen gravity calibration: the level dial and its hint. A touch on it or the back button
 * closes it and tells the listener.
 */
public class GravityDialog extends Dialog {
    /**
     * Optional; while null, leaving the dialog only dismisses it.
     */
    private GravityDialogListener listener;

    public interface GravityDialogListener {
        void onBack();

        void onLayoutTouch();
    }

    public GravityDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.x9_dialog_gravity);
        findViewById(R.id.rl_gravity_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onLayoutTouch();
                }
            }
        });
        // The on-screen back button goes through onBackPressed, so it matches the system back key
        // and reaches onBack, not onLayoutTouch.
        findViewById(R.id.ibtn_gravity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismiss();
        if (listener != null) {
            listener.onBack();
        }
    }

    public void setListener(GravityDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Looked up in the content view on each call; the layout must hold a GrivatySensorView under
     * this id or the cast fails.
     */
    public GrivatySensorView getGravityView() {
        return (GrivatySensorView) findViewById(R.id.gravity_sensor_view);
    }

    public TextView getTextView() {
        return (TextView) findViewById(R.id.tv_gravity_tip);
    }
}
