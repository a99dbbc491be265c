/*
 * Builds an AlertDialog once in the constructor and keeps it, so every later setter changes that
 * same dialog. The title is a separate TextView, used as a custom title only when a title is
 * given. The button handlers read the listener field at click time, so setOnDiaLogListener may be
 * called after construction. showDialog also sizes the window to a share of the screen width.
 */
package com.briritor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A message dialog with an optional title and one (right) or two (right and left) buttons. A press
 * closes the dialog and goes to the {@link OnDialogListener} with the pressed button.
 */
public class DialogManager {
    private final Context context;
    private final AlertDialog dialog;
    private final TextView titleView;
    private OnDialogListener listener;
    /**
     * true by default, giving 85% of the screen width.
     */
    private boolean verticalScreen = true;

    public interface OnDialogListener {
        void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which);

        void dialogBtnLeftListener(View view, DialogInterface dialog, int which);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public DialogManager(Context context, String title, String message, String rightOrSingle) {
        this(context, title, message, rightOrSingle, null);
    }

    public DialogManager(Context context, String title, String message, String right, String left) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        titleView = new TextView(context);
        if (!TextUtils.isEmpty(title)) {
            // 16 dp in pixels, e.g. 32 at density 2.0; the setTextSize(18) below is in sp.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            titleView.setPadding(pad, pad, pad, 0);
            titleView.setTextSize(18);
            titleView.setText(title);
            builder.setCustomTitle(titleView);
        }
        builder.setPositiveButton(right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // getButton(which) hands the pressed Button view to the listener; the dialog field
                // is read at click time, after create has set it.
                if (listener != null) listener.dialogBtnRightOrSingleListener(dialog.getButton(which), d, which);
            }
        });
        // With no left text, the dialog has only the single button.
        if (left != null) {
            builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) listener.dialogBtnLeftListener(dialog.getButton(which), d, which);
                }
            });
        }
        dialog = builder.create();
    }

    public DialogManager setOnDiaLogListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces any dismiss listener set earlier on this dialog.
     */
    public void setOnDissmissListener(final OnDismissListener dismissListener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissListener.onDismiss();
            }
        });
    }

    public void setClickOutIsCancle(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setTitleColor(int color) {
        // Has no visible effect when the title was empty, since titleView was then never added.
        titleView.setTextColor(color);
    }

    /**
     * false: the screen is held in landscape, so the dialog takes half the width instead of most of it.
     */
    public void setVerticalScreen(boolean verticalScreen) {
        this.verticalScreen = verticalScreen;
    }

    public void showDialog() {
        dialog.show();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Set after show so it applies to the shown window; e.g. a screen 1080 px wide gives
            // 918 px, or 540 when not vertical.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * (verticalScreen ? 0.85f : 0.5f));
            dialog.getWindow().setAttributes(lp);
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
