/*
 * Lets the user pick one of three sensitivity levels (1 high, 2 middle, 3 low) and shows the
 * choice in the row styling. The chosen level lives in the shared static X9Command.storedValue. A
 * row click writes it, saveSensitivity sends it through the hosting IndexSettingActivity and
 * stores it in preferences, and updateLevelUi redraws the rows from it. Until the kernel handshake
 * has finished, the rows are dimmed to 30% alpha and clicks do nothing; the session callbacks
 * change the dimming as the link comes and goes. bindListeners draws the stored level with views
 * that initViews looks up.
 */
package com.briritor.x9.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.ui.activity.IndexSettingActivity;

public class SensitivityFragment extends BaseViewFragment implements  View.OnClickListener{

    private RelativeLayout highLayout, middleLayout, lowLayout;
    private TextView tvHigh, tvMiddle, tvLow;
    /**
     * These look up the same description views as highDesc, middleDesc and lowDesc, and are used
     * here only for applying the font.
     */
    private TextView highDescAlt, middleDescAlt, lowDescAlt;
    private TextView highDesc, middleDesc, lowDesc;
    private ImageView highCheck, middleCheck, lowCheck;

    @Override
    protected void bindListeners() {
        highLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        // Draws the level already held in X9Command.storedValue, so the rows show the last value
        // when the fragment opens.
        updateLevelUi(X9Command.storedValue);
    }

    @Override
    protected void initViews(View root) {
        highLayout = root.findViewById(R.id.hight_layout);
        middleLayout = root.findViewById(R.id.middle_layout);
        lowLayout = root.findViewById(R.id.low_layout);
        tvHigh=root.findViewById(R.id.tv_hight);
        tvMiddle=root.findViewById(R.id.tv_middle);
        tvLow=root.findViewById(R.id.tv_low);
        highDesc=root.findViewById(R.id.tv_hight_des);
        middleDesc=root.findViewById(R.id.tv_middle_des);
        lowDesc=root.findViewById(R.id.tv_low_des);
        highDescAlt=root.findViewById(R.id.tv_hight_des);
        middleDescAlt=root.findViewById(R.id.tv_middle_des);
        lowDescAlt=root.findViewById(R.id.tv_low_des);
        FontUtils.applyFont(getActivity().getAssets(), tvHigh, highDescAlt, tvMiddle,middleDescAlt,tvLow,lowDescAlt);
        highCheck=root.findViewById(R.id.iv_hight_check);
        middleCheck=root.findViewById(R.id.iv_middle_check);
        lowCheck =root.findViewById(R.id.iv_low_check);
        // Sets the starting dimming from the handshake state; onSessionReady and onSessionRemove
        // update it later.
        if (KernelState.isHandshakeFinished()) {
            updateLayoutAlpha(true);
        } else {
            updateLayoutAlpha(false);
        }
    }
    private void updateLayoutAlpha(boolean enabled) {
        // Only the three row containers are dimmed; onClick separately checks the handshake before
        // acting on clicks.
        float alpha = enabled ? 1.0f : 0.3f;
        highLayout.setAlpha(alpha);
        middleLayout.setAlpha(alpha);
        lowLayout.setAlpha(alpha);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the handshake do nothing, which matches the dimmed rows.
        if (KernelState.isHandshakeFinished()) {
            if (v.getId() == R.id.hight_layout||v.getId() == R.id.iv_hight_check) {
                X9Command.storedValue = 1;
            } else if (v.getId() == R.id.middle_layout||v.getId() == R.id.iv_middle_check ) {
                X9Command.storedValue = 2;
            } else if (v.getId() == R.id.low_layout||v.getId() == R.id.iv_low_check) {
                X9Command.storedValue = 3;
            }
            // Saving runs even when the id matched no row, and then the previous level is sent and
            // stored again.
            saveSensitivity();
            updateLevelUi(X9Command.storedValue);
        }
    }

    /**
     * Resets all three rows to the unselected look (hidden check, white title at 90% alpha, white
     * description at 50%), then highlights only the row for level; any value other than 1, 2 or 3
     * leaves every row unselected.
     */
    void updateLevelUi(short level) {
        highCheck.setVisibility(View.GONE);
        middleCheck.setVisibility(View.GONE);
        lowCheck.setVisibility(View.GONE);
        tvHigh.setTextColor(getResources().getColor(R.color.white_100));
        tvMiddle.setTextColor(getResources().getColor(R.color.white_100));
        tvLow.setTextColor(getResources().getColor(R.color.white_100));
        tvHigh.setAlpha(0.90f);
        tvMiddle.setAlpha(0.90f);
        tvLow.setAlpha(0.90f);
        highDesc.setTextColor(getResources().getColor(R.color.white_100));
        middleDesc.setTextColor(getResources().getColor(R.color.white_100));
        lowDesc.setTextColor(getResources().getColor(R.color.white_100));
        highDesc.setAlpha(0.5f);
        middleDesc.setAlpha(0.5f);
        lowDesc.setAlpha(0.5f);
        if (level == 1) {
            highCheck.setVisibility(View.VISIBLE);
            tvHigh.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            tvHigh.setAlpha(1.0f);
            highDesc.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));

        } else if (level == 2) {
            middleCheck.setVisibility(View.VISIBLE);
            tvMiddle.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            tvMiddle.setAlpha(1.0f);
            middleDesc.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
        }
        else if (level == 3) {
            lowCheck.setVisibility(View.VISIBLE);
            tvLow.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            tvLow.setAlpha(1.0f);
            lowDesc.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_sensitity_setting_layout;
    }


    /**
     * Sends the level to the device through the hosting activity, then persists it under
     * Constants.sensitivity; the cast needs the fragment to be hosted by IndexSettingActivity.
     */
    private void saveSensitivity() {
        ((IndexSettingActivity) getActivity()).sendShortParam2(X9Command.storedValue);
        PreferenceStore.getInstance(Constants.shareName).put(Constants.sensitivity, X9Command.storedValue);
    }

    @Override
    public void onSessionRemove(String reason) {
        // Dims the rows when the session ends.
        updateLayoutAlpha(false);

    }

    @Override
    public void onSessionReady() {
        updateLayoutAlpha(true);
    }


}
