/*
 * Runs the upgrade screen: it keeps the display on, listens to an UpgradeProgressTracker and draws
 * progress on a round bar. When the upgrade ends it shows a success or failure image with a
 * per-item result text. It sets and clears the shared KernelConstants flags and sends calibration
 * reset commands after some results. The back key is ignored, so the reconnect button, via
 * onPlayRequest, is the only exit it offers. The size of the progress area and of the button
 * follows the screen orientation.
 */
package com.briritor.gh2.ui.upgrade;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.upgrade.FirmwareUpgrader;
import com.briritor.gh2.upgrade.UpgradeProgressTracker;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.upgrade.model.FirmwareItem;
import com.briritor.kernel.upgrade.model.UpdateListener;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.ScreenUtils2;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.widget.DownRoundProgress;

import java.util.List;

public class Gh2UpdatingActivity extends HostActivity implements UpdateListener {
    TextView titleText;
    TextView warningText;
    TextView resultText;
    TextView progressText;
    DownRoundProgress progressBar;
    Button reconnectButton;
    ImageView resultImage;
    View statusLayout;
    private UpgradeProgressTracker progressTracker;
    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT. onResume replaces it before
     * the first layout pass.
     */
    int configOrientation = 1;

    @Override
    public void initView() {
        // keep the screen on while the upgrade runs
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // inUpgradeFlow goes true and upgradeIdle goes false for the whole screen. onPlayRequest
        // and the finish branches set them back.
        KernelConstants.inUpgradeFlow = true;
        KernelConstants.upgradeIdle = false;
        statusLayout = findViewById(R.id.rl_status_layout);
        titleText = (TextView) findViewById(R.id.tv_update_titlt);
        progressBar = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        warningText = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.tv_updating_progress);
        resultText = (TextView) findViewById(R.id.tv_updating);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        FontUtils.applyFont(getAssets(), titleText, warningText, resultText, progressText);
        // This activity is the tracker's only callback, so onProgressChanged, onUpgradeFinished
        // and onUpgradeInterrupted all come from it.
        progressTracker = new UpgradeProgressTracker(this);
        progressTracker.setCallback(this);
    }

    @Override
    public void initListener() {
        // progressTracker is created in initView, so initView has to run before this.
        progressTracker.start();
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayRequest();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gh2_updating;
    }

    @Override
    protected void initData() {
        super.initData();
        StatusBarUtils.applyStyle(this);
    }

    /**
     * Builds one text from the items, with failed names first and successful names after. Example:
     * A ok, B and C failed gives the line "B、C" plus the failed string, a newline, then "A" plus
     * the success string. An empty list leaves the text empty.
     */
    private void showUpdateResult(List<FirmwareItem> list) {
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer stringBuffer1 = new StringBuffer();
        for (FirmwareItem item : list) {
            if (item.isSuccess()) {
                stringBuffer.append(item.getName() + "、");
            }
            if (!item.isSuccess()) {
                stringBuffer1.append(item.getName() + "、");
            }
        }
        // deleteCharAt drops the trailing "、" separator that the loop adds after the last name.
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer.append(getString(R.string.fimi_sdk_update_success));
        }
        if (!TextUtils.isEmpty(stringBuffer1.toString())) {
            stringBuffer1.deleteCharAt(stringBuffer1.length() - 1);
            stringBuffer1.append(getString(R.string.fimi_sdk_update_failed));
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean flag = false;
        // flag records that a failed line exists. Only then is the colour span applied.
        if (!TextUtils.isEmpty(stringBuffer1.toString())) {
            stringBuilder.append(stringBuffer1.toString() + "\n");
            flag = true;
        }
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            stringBuilder.append(stringBuffer.toString());
        }
        if (flag) {
            // The span runs from 0 to the length of the failed buffer, so it colours just the
            // failed line and not the newline or the success part.
            SpannableString spannableString = new SpannableString(stringBuilder.toString());
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e6000000")),
                    0, stringBuffer1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultText.setText(spannableString);
        } else {
            resultText.setText(stringBuilder.toString());
        }
        resultText.setVisibility(View.VISIBLE);
        // The bar is forced to 100 whatever progress was last reported.
        progressBar.setProgress(100);
        reconnectButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and drops the tracker before leaving, then restores both shared flags. Because the
     * field is set to null, a second call skips the stop.
     */
    public void onPlayRequest() {
        if (progressTracker != null) {
            progressTracker.stop();
            progressTracker = null;
        }
        KernelConstants.inUpgradeFlow = false;
        KernelConstants.upgradeIdle = true;
        finish();
    }

    /**
     * The empty body swallows the back key, so the user can't leave mid-upgrade. onPlayRequest is
     * the way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onProgressChanged(int progress, int allProgress) {
        // Only progress is shown as a percentage. allProgress isn't used here.
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.gh2_begin_upgrade_firmware,
                progress + "%"));
    }

    @Override
    public void onUpgradeFinished(int totalResult, List<FirmwareItem> itemList) {
        if (totalResult == 0) {
            showFailedState();
            showUpdateResult(itemList);
        } else if (totalResult == 1) {
            showFailedState();
            showUpdateResult(itemList);
            // Only result 1 clears the local firmware, lowers the shared flags and sends a reset
            // followed by a reset confirm command.
            FirmwareManager.getInstance().clearLocalFirmware();
            KernelConstants.inUpgradeFlow = false;
            KernelConstants.upgradeIdle = true;
            sendCommand(new CalibrationResetCommand().resetCommand());
            sendCommand(new CalibrationResetCommand().resetConfirmCommand());
        } else if (totalResult == 2) {
            warningText.setVisibility(View.INVISIBLE);
            // While the device reboots, the prompt stays in progressText and the button already
            // reads the restart text.
            progressText.setText(getString(R.string.gh2_reboot_prompt));
            reconnectButton.setText(R.string.fimi_sdk_restart_in);
            // The runnable runs on the UI thread 25 seconds later, using the button as the
            // handler. It swaps in the success image and the result text, clears all three flags,
            // and sends the confirm command before the reset command.
            reconnectButton.postDelayed(new Runnable() {
                @Override
                @SuppressLint("ResourceType")
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    resultImage.setImageResource(R.drawable.fimisdk_img_updating_success);
                    resultImage.setVisibility(View.VISIBLE);
                    reconnectButton.setEnabled(true);
                    reconnectButton.setText(R.string.fimi_sdk_update_success);
                    reconnectButton.setBackgroundResource(R.drawable.gh2_selector_btn_update_update);
                    reconnectButton.setTextColor(getResources().getColorStateList(
                            R.drawable.gh2_selector_btn_down));
                    showUpdateResult(itemList);
                    KernelConstants.inUpgradeFlow = false;
                    KernelConstants.upgradeIdle = true;
                    FirmwareUpgrader.running = false;
                    sendCommand(new CalibrationResetCommand().resetConfirmCommand());
                    sendCommand(new CalibrationResetCommand().resetCommand());
                }
            }, 25000L);
        }
    }

    @SuppressLint("ResourceType")
    void showFailedState() {
        progressBar.setVisibility(View.INVISIBLE);
        warningText.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        resultImage.setImageResource(R.drawable.fimisdk_img_updating_fail);
        resultImage.setVisibility(View.VISIBLE);
        reconnectButton.setEnabled(true);
        reconnectButton.setText(R.string.fimi_sdk_update_connect);
        reconnectButton.setBackgroundResource(R.drawable.gh2_selector_btn_update_update);
        reconnectButton.setTextColor(getResources().getColorStateList(
                R.drawable.gh2_selector_btn_down));
    }

    @Override
    public void onUpgradeInterrupted(List<FirmwareItem> firmwareList) {
        // Only inUpgradeFlow is lowered here. upgradeIdle stays false until onPlayRequest runs.
        KernelConstants.inUpgradeFlow = false;
        showFailedState();
        showUpdateResult(firmwareList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is read again on every resume, because it may have changed while the
        // screen was not visible.
        configOrientation = ScreenUtils2.getOrientation(this);
        applyLayoutForOrientation(configOrientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // newConfig.orientation gives the same portrait or landscape value that
        // applyLayoutForOrientation checks.
        configOrientation = newConfig.orientation;
        applyLayoutForOrientation(configOrientation);
    }

    private void applyLayoutForOrientation(int orientation) {
        // New LayoutParams replace the ones from XML, so the status layout keeps only the square
        // size, the top margin and CENTER_HORIZONTAL. Any other rules are dropped.
        RelativeLayout.LayoutParams rp2;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            rp2 = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.gh2_progress_portrait_size),
                    (int) getResources().getDimension(R.dimen.gh2_progress_portrait_size));
            rp2.setMargins(0, (int) getResources().getDimension(R.dimen.gh2_progress_portrait_top),
                    0, 0);
            ViewGroup.LayoutParams params = reconnectButton.getLayoutParams();
            // In portrait the button is 300 dp by 41 dp. Any other orientation gives 160 dp by 41
            // dp.
            params.width = DensityUtils2.dp2px(this, 300.0F);
            params.height = DensityUtils2.dp2px(this, 41.0F);
            reconnectButton.setLayoutParams(params);
        } else {
            rp2 = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.gh2_progress_landscape_size),
                    (int) getResources().getDimension(R.dimen.gh2_progress_landscape_size));
            rp2.setMargins(0, (int) getResources().getDimension(R.dimen.gh2_progress_landscape_top),
                    0, 0);
            ViewGroup.LayoutParams params = reconnectButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(this, 160.0F);
            params.height = DensityUtils2.dp2px(this, 41.0F);
            reconnectButton.setLayoutParams(params);
        }
        rp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusLayout.setLayoutParams(rp2);
    }
}
