package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;

import com.briritor.sdk.R;

/**
 * One app-wide loading dialog for network work; Back closes it, a touch outside only after
 * {@link #outCancel(boolean)} with true.
 */
public class NetworkLoadManage {
    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new NetworkDialog(context, R.style.network_load_progress_dialog, true);
        dialog.show();
    }

    public static void outCancel(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
