/*
 * Shows a failure text handed in through the fragment arguments, so the message is still there
 * when the system recreates the fragment. Both buttons report to the host callback from the base
 * class: retry swaps in the first calibration step, back closes the flow.
 */
package com.briritor.gh2.ui.calibration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.utils.FontUtils;

/**
 * Failure screen of the gimbal calibration: shows why it failed (the gimbal's error, or the
 * reconnect timeout); the button starts over at CalibrationFragment, back leaves.
 */
public class CommandListener extends BaseGHTwoFragment implements View.OnClickListener {
    /**
     * Argument key shared by newInstance, which writes the message, and onCreateView, which reads
     * it.
     */
    private static final String KEY_MESSAGE = "message";

    /**
     * The only place the arguments are set; an instance built without it has no arguments, and
     * getArguments() in onCreateView would be null.
     */
    public static CommandListener newInstance(String message) {
        CommandListener fragment = new CommandListener();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied here.
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_reconnect, null);
        TextView title = (TextView) view.findViewById(R.id.tv_setting_title);
        TextView hint = (TextView) view.findViewById(R.id.show_hint);
        Button retry = (Button) view.findViewById(R.id.btn_reconnection);
        title.setText(R.string.gh2_cali_title);
        // A null message leaves the hint empty, because setText accepts null as empty text.
        hint.setText(getArguments().getString(KEY_MESSAGE));
        retry.setText(R.string.gh2_cali_retry);
        retry.setOnClickListener(this);
        view.findViewById(R.id.ibtn_back).setOnClickListener(this);
        FontUtils.applyFont(context.getAssets(), title, hint, retry);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the base class holds no callback do nothing.
        if (activityCallback == null) {
            return;
        }
        if (v.getId() == R.id.btn_reconnection) {
            activityCallback.onFragmentChanged(CalibrationFragment.newInstance());
        } else {
            activityCallback.onDismiss();
        }
    }
}
