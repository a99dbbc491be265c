/*
 * Shows the screen for a finished calibration. It inflates its layout, applies the shared font to
 * the title and hint, and sizes the complete button for the current orientation.
 * onConfigurationChanged resizes the button again whenever the orientation changes.
 */
package com.briritor.gh2.ui.calibration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;

/**
 * Shown once calibration reports 100 %. Back and the complete button both return via
 * activityCallback.onDismiss(). This screen sends nothing to the gimbal.
 */
public class GimbalCalibrationSuccessFragment extends BaseGHTwoFragment {
    private ImageButton backButton;
    /**
     * Package-private, unlike the other views; bindViews assigns it and both layout methods read
     * it.
     */
    Button completeButton;
    private TextView titleView ,hintView;
    public static GimbalCalibrationSuccessFragment newInstance() {
        return new GimbalCalibrationSuccessFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing to the base class setup; no timers or queries start here.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_sucess, null);
        // Views are bound right after inflation, so the layout methods can already read the
        // complete button's layout params.
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        completeButton = (Button) view.findViewById(R.id.btn_calibration_complete);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        // The title uses the same string as the calibrating screen.
        titleView.setText(R.string.gh2_cali_title);
        hintView=(TextView) view.findViewById(R.id.show_hint);

        FontUtils.applyFont(context.getAssets(), titleView, hintView);
        // The button width is chosen for the orientation in effect when the view is bound.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
        setClickListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
    }
    /**
     * Portrait makes the complete button 300 dp by 44.36 dp, converted with DensityUtils2.dp2px;
     * nothing changes when the fragment has no context.
     */
    private void applyPortraitLayout() {
        if(getContext() != null){
            ViewGroup.LayoutParams params = completeButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(getContext(),300);
            params.height = DensityUtils2.dp2px(getContext(), 44.36f);
            completeButton.setLayoutParams(params);
        }
    }

    /**
     * Landscape keeps the height and narrows the width to 174.54546 dp, the same sizes the
     * calibrating screen gives its start button.
     */
    private void applyLandscapeLayout() {
        if(getContext() != null){
            ViewGroup.LayoutParams params = completeButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(getContext(),174.54546f);
            params.height = DensityUtils2.dp2px(getContext(), 44.36f);
            completeButton.setLayoutParams(params);
        }
    }
    /**
     * Both listeners check activityCallback first, so a click with no host attached does nothing.
     */
    public void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityCallback != null) {
                    activityCallback.onDismiss();
                }
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityCallback != null) {
                    activityCallback.onDismiss();
                }
            }
        });
    }
}
