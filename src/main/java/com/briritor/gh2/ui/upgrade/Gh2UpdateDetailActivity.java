/*
 * Shows the firmware upgrade list and lets the user start the upgrade or leave. The list shares
 * FirmwareManager's upgradeList with its adapter. Session callbacks enable or disable the start
 * button as the link comes and goes. Leaving by the back arrow or the back key clears
 * KernelConstants.inUpgradeFlow and FirmwareUpgrader.running, while starting opens
 * Gh2UpdatingActivity and sets running to true.
 */
package com.briritor.gh2.ui.upgrade;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.UpdateDetailAdapter;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.upgrade.FirmwareUpgrader;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.utils.FontUtils;

public class Gh2UpdateDetailActivity extends HostActivity {
    TextView titleText;
    TextView detailText;
    TextView versionText;
    TextView reasonText;
    ListView contentList;
    Button startButton;
    ImageView statusImage;
    ImageView backButton;
    UpdateDetailAdapter contentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gh2_update_detail;
    }

    @Override
    public void initView() {
        // The flag is raised as soon as the screen is built, and both exit paths below lower it
        // again, so any new way out must also reset it.
        KernelConstants.inUpgradeFlow = true;
        titleText = (TextView) findViewById(R.id.tv_title);
        contentList = (ListView) findViewById(R.id.listview_update_content);
        detailText = (TextView) findViewById(R.id.tv_update_firmware_detail);
        detailText.setText(getString(R.string.gh2_prepare_upgrade));
        statusImage = (ImageView) findViewById(R.id.img_update_firmware);
        backButton = (ImageView) findViewById(R.id.iv_return);
        startButton = (Button) findViewById(R.id.btn_start_update);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        // The adapter gets the manager's list itself, so the rows show whatever that list holds
        // when the list is drawn.
        contentAdapter = new UpdateDetailAdapter(FirmwareManager.getInstance().upgradeList, this);
        contentList.setAdapter(contentAdapter);
        FontUtils.applyFont(getAssets(), titleText, detailText, startButton, versionText, reasonText);
    }

    @Override
    public void initListener() {
        // The back arrow and the back key do the same three steps. Keep them in step if either
        // changes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KernelConstants.inUpgradeFlow = false;
                FirmwareUpgrader.running = false;
                finish();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is closed and the updating screen takes over. The running flag is
                // set right after the launch call, still inside this click.
                openActivityAndFinish(Gh2UpdatingActivity.class);
                FirmwareUpgrader.running = true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the default back handling never runs. Every other key
        // returns false and is left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KernelConstants.inUpgradeFlow = false;
            FirmwareUpgrader.running = false;
            finish();
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("ResourceType")
    public void onSessionStart(String session) {
        // A new session restores the ready look and re-enables start, undoing what onSessionRemove
        // did.
        statusImage.setImageResource(R.drawable.fimisdk_update_wait);
        detailText.setText(getString(R.string.gh2_prepare_upgrade));
        startButton.setBackgroundResource(R.drawable.gh2_selector_btn_update_update);
        startButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_selector_btn_down));
        startButton.setEnabled(true);
    }

    @Override
    public void onSessionRemove(String session) {
        // With no session, start is disabled and greyed out, and the text asks the user to
        // connect.
        startButton.setEnabled(false);
        startButton.setBackgroundResource(R.drawable.gh2_shape_btn_cali_gimbal);
        startButton.setTextColor(getResources().getColor(R.color.black_50));
        statusImage.setImageResource(R.drawable.gh2_update_fault_one);
        detailText.setText(getString(R.string.gh2_update_connect_hint));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
