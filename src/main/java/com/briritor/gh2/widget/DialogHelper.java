/*
 * Wraps android.app.AlertDialog.Builder in a chainable builder for confirmation dialogs. Title,
 * message, cancelable and button setters pass straight through to the platform builder. The
 * message's gravity and colour are only stored, and are applied to the message TextView after the
 * dialog is shown. create decides whether a tap outside cancels the dialog. show calls
 * create(false) itself when needed, whereas showAt does nothing until create has run; showAt then
 * positions the window before showing it.
 */
package com.briritor.gh2.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The confirmation dialogs of the gh2 screens: a builder over android.app.AlertDialog with a title,
 * a message (its gravity and colour), two buttons and a place on the screen.
 */
public class DialogHelper {

    public static class DialogBuilder {
        private final AlertDialog.Builder builder;
        private AlertDialog dialog;
        /**
         * -1 means "leave the message gravity as the platform sets it"; any other value is applied
         * after the dialog is shown.
         */
        private int gravity = -1;
        private int textColor;
        /**
         * Separate flag because every int is a valid colour, so textColor alone cannot say whether
         * a colour was chosen.
         */
        private boolean colored;

        public DialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public DialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public DialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /** Gravity of the message text. */
        public DialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Colour of the message text. */
        public DialogBuilder setTextColor(int color) {
            textColor = color;
            colored = true;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Builds the dialog; a tap outside it closes it only when cancelOnTouchOutside. */
        public DialogBuilder create(boolean cancelOnTouchOutside) {
            // Each call builds a new AlertDialog from the current builder state, so setters called
            // after create only reach later dialogs.
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            return this;
        }

        public void show() {
            // Without an earlier create, the dialog is built with outside taps not cancelling it.
            if (dialog == null) {
                create(false);
            }
            dialog.show();
            // Looked up after show because the AlertDialog installs its content views when it is
            // first shown; before that the message view may not be found.
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null && gravity != -1) {
                message.setGravity(gravity);
            }
            if (message != null && colored) {
                message.setTextColor(textColor);
            }
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        /** Places the dialog on the activity's screen (gravity, then the x, y offset) and shows it. */
        public void showAt(Activity activity, int x, int y, int gravity) {
            // No dialog is built here, so create must be called first. A finishing activity is
            // skipped because showing a window for it can fail.
            if (dialog == null || activity.isFinishing()) {
                return;
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            // x and y are offsets from the edge chosen by the gravity below, not absolute screen
            // coordinates.
            window.setAttributes(params);
            window.setGravity(gravity);
            // A dialog that is already showing is only moved, not shown again.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null && this.gravity != -1) {
                message.setGravity(this.gravity);
            }
            if (message != null && colored) {
                message.setTextColor(textColor);
            }
        }
    }
}
