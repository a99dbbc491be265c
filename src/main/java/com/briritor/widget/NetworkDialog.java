package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A loading dialog holding only a spinner; cancelable says whether Back closes it.
 */
public class NetworkDialog extends Dialog {

    public NetworkDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
