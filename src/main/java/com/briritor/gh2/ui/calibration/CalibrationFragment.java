/*
 * Shows the calibration-ready screen by reusing the calibrating step's layout with its progress
 * and message views hidden, and sends both button clicks to the host callback from the base class:
 * start swaps in the next step, back closes the flow.
 */
package com.briritor.gh2.ui.calibration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.utils.FontUtils;

/**
 * First step of the gimbal calibration: asks for a level, still gimbal; the start button moves on to
 * GimbalCalibratingFragment, which starts the calibration on the gimbal.
 */
public class CalibrationFragment extends BaseGHTwoFragment implements View.OnClickListener {

    public static CalibrationFragment newInstance() {
        return new CalibrationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied here.
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_caliing, null);
        TextView title = (TextView) view.findViewById(R.id.tv_setting_title);
        TextView hint = (TextView) view.findViewById(R.id.show_hint);
        title.setText(R.string.gh2_cali_title);
        hint.setText(R.string.gh2_cali_ready_hint);
        // INVISIBLE rather than GONE keeps these views' space, so the shared layout keeps the same
        // positions as in the calibrating step.
        view.findViewById(R.id.rpb_cali_plan).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.show_hint_message).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.ibtn_back).setOnClickListener(this);
        view.findViewById(R.id.start_cali).setOnClickListener(this);
        FontUtils.applyFont(context.getAssets(), title, hint);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the base class holds no callback do nothing.
        if (activityCallback == null) {
            return;
        }
        if (v.getId() == R.id.start_cali) {
            activityCallback.onFragmentChanged(GimbalCalibratingFragment.newInstance());
        } else {
            activityCallback.onDismiss();
        }
    }
}
