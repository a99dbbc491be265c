package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;

import com.briritor.sdk.R;

/**
 * One app-wide loading dialog that neither Back nor a touch outside can close.
 */
public class CustomLoadManage {
    private static Dialog dialog;

    public static void showNoClick(Context context) {
        dismiss();
        dialog = new NetworkDialog(context, R.style.network_load_progress_dialog, false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
