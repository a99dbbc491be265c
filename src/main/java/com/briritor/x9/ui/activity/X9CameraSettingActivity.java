/*
 * Shows the camera settings screen: a choice between 720 and 480 resolution, a video switch stored
 * in preferences, and a row that deletes the TF card after a confirmation dialog. initData builds
 * the views, the dialog and the presenter, then restores the switch from preferences, and doTrans
 * wires the click and switch listeners. Whether each row is enabled and how faded it is comes from
 * the global handshake, recording and TF card state. setControlsEnabled applies this again when
 * the session comes or goes. A chosen resolution is saved to preferences before it is sent through
 * the presenter, whose callbacks report delete results, card changes and device errors.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.widget.CustomLoadManage;
import com.briritor.widget.DialogManager;
import com.briritor.widget.SwitchButton;
import com.briritor.x9.R;
import com.briritor.x9.callback.SettingsCallback;
import com.briritor.x9.model.Constants;
import com.briritor.x9.presenter.CameraSettingPresenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.CameraStatus;
import com.briritor.x9.sdkkernel.config.ControlState;

public class X9CameraSettingActivity extends X9BaseActivity implements View.OnClickListener, SwitchButton.OnSwitchListener,SettingsCallback{
    private ImageButton returnButton;
    private RelativeLayout resolution720pLayout;
    private RelativeLayout resolution480pLayout;
    private ImageView check720pView,check480pView;
    private RelativeLayout tfDeleteLayout;
    private SwitchButton videoSwitch;

    /**
     * Read only in initData; later toggles are written straight to preferences by onSwitchChanged
     * and never update this field.
     */
    private boolean videoSwitchOn;

    private CameraSettingPresenter presenter;
    private DialogManager dialogManager;
    private ScrollView contentScrollView;
    private TextView text720pView,text480pView;

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initViews must run before the switch is restored, because videoSwitch is looked up
        // there.
        initViews();
        initDialog();
        presenter = new CameraSettingPresenter(this);
        // When no value has been saved yet, the switch starts on.
        videoSwitchOn = PreferenceStore.getInstance().getBoolean(Constants.cameraVideoVisible, true);
        videoSwitch.setSwitchState(videoSwitchOn,false);
    }

    public void initViews(){
        returnButton = (ImageButton)findViewById(R.id.ibtn_return);
        resolution720pLayout = (RelativeLayout) findViewById(R.id.lv_resolution_720p);
        resolution480pLayout = (RelativeLayout) findViewById(R.id.lv_resolution_480p);
        check720pView = (ImageView)findViewById(R.id.iv_resolution_check_720p);
        check480pView = (ImageView)findViewById(R.id.iv_resolution_check_480p);
        tfDeleteLayout = (RelativeLayout)findViewById(R.id.tf_delete_layout);
        videoSwitch = (SwitchButton)findViewById(R.id.swb_video);
        contentScrollView = (ScrollView)findViewById(R.id.scl_content);
        text720pView = (TextView)findViewById(R.id.tv_resolution_720p);
        text480pView = (TextView)findViewById(R.id.tv_resolution_480p);
        FontUtils.applyFont(getAssets(),
                findViewById(R.id.tv_title),
                findViewById(R.id.tv_video_resolution),
                findViewById(R.id.tv_resolution_720p),
                findViewById(R.id.tv_resolution_480p),
                findViewById(R.id.tv_tfcard),
                findViewById(R.id.tv_video),
                findViewById(R.id.tv_tfcard),
                findViewById(R.id.tv_tfcard_delte));

        // The initial enabled state follows the handshake; later changes arrive through
        // onSessionReady and onSessionRemove.
        if (KernelState.isHandshakeFinished()) {
            setControlsEnabled(true);
        } else {
            setControlsEnabled(false);
        }

    }



    /**
     * A disabled row is faded to 0.3 alpha and an enabled one is fully opaque. Playback overrides
     * enable for the resolution rows and the delete row, and the delete row is also disabled
     * unless the TF card reports ready. For example, enable=true during playback still leaves
     * every row disabled at 0.3.
     */
    public void setControlsEnabled(boolean enable) {
        float alphaValue = enable ? 1.0f : 0.3f;
        // The check marks and text colours are refreshed from preferences whatever enable is.
        updateResolutionView(enable);
        if (CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK){
            resolution720pLayout.setEnabled(false);
            resolution480pLayout.setEnabled(false);
            text720pView.setAlpha(0.3f);
            text480pView.setAlpha(0.3f);
            check720pView.setAlpha(0.3f);
            check480pView.setAlpha(0.3f);
        }else{
            resolution720pLayout.setEnabled(enable);
            resolution480pLayout.setEnabled(enable);
            text720pView.setAlpha(alphaValue);
            text480pView.setAlpha(alphaValue);
            check720pView.setAlpha(alphaValue);
            check480pView.setAlpha(alphaValue);
        }
        // Same test as updateDeleteEnabled; the early return skips the branch that applies enable
        // to the delete row.
        if (CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK ||
                ControlState.tfCardState!=ControlState.tfCardReady){
            tfDeleteLayout.setEnabled(false);
            findViewById(R.id.tv_tfcard_delte).setAlpha(0.3F);
            return;
        }

        tfDeleteLayout.setEnabled(enable);
        findViewById(R.id.tv_tfcard_delte).setAlpha(alphaValue);
    }

    /**
     * A stored 0 is drawn the same as 720, and any value other than 0, 720 or 480 leaves the check
     * marks and colours as they were.
     */
    public void updateResolutionView(boolean enable){
        int resolution = PreferenceStore.getInstance().readInt(Constants.cameraResolution);
        if(resolution == 720 ||resolution == 0){
            check720pView.setVisibility(View.VISIBLE);
            check480pView.setVisibility(View.GONE);
            text720pView.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            text480pView.setTextColor(getResources().getColor(R.color.white_100));
        }else if(resolution == 480){
            check720pView.setVisibility(View.GONE);
            check480pView.setVisibility(View.VISIBLE);
            text720pView.setTextColor(getResources().getColor(R.color.white_100));
            text480pView.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
        }
    }

    /**
     * Re-checks only the delete row, and does not look at the handshake, so a ready card outside
     * playback turns the row fully on.
     */
    @Override
    public void updateDeleteEnabled() {
        if (CameraStatus.recordingState == CameraStatus.STATE_PLAYBACK ||
                ControlState.tfCardState!=ControlState.tfCardReady){
            tfDeleteLayout.setEnabled(false);
            findViewById(R.id.tv_tfcard_delte).setAlpha(0.3F);
            return;
        }
        tfDeleteLayout.setEnabled(true);
        findViewById(R.id.tv_tfcard_delte).setAlpha(1.0f);
    }

    @Override
    public void doTrans() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check keeps repeated taps from calling finish again.
                if(!isFinishing()){
                    finish();
                }
            }
        });

        resolution720pLayout.setOnClickListener(this);
        resolution480pLayout.setOnClickListener(this);
        tfDeleteLayout.setOnClickListener(this);
        videoSwitch.setOnSwitchListener(this);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_camera_setting;
    }

    /**
     * Built once and reused on every tap of the delete row. The left-button callback starts the
     * deletion and shows a loader; onDeleteResult, the matching onDeviceError case or
     * onSessionRemove dismisses it.
     */
    public void initDialog(){
        dialogManager = new DialogManager(mContext
                ,mContext.getString(R.string.fimi_sdk_tf_card_delete)
                , mContext.getString(R.string.x9_tfcard_delete_message)
                ,mContext.getString(R.string.cancel)
                ,mContext.getString(R.string.ensure));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int type) {

            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int type) {
                  presenter.deleteTfCard();
                  CustomLoadManage.showNoClick(mContext);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Taps are ignored until the handshake is done, even on a row that is still enabled.
        if(!KernelState.isHandshakeFinished()) return;

        // The choice is drawn and saved before the presenter sends it, so updateResolutionView
        // later shows the tapped value whatever the presenter does with it.
        if(id == R.id.lv_resolution_720p){
            check720pView.setVisibility(View.VISIBLE);
            check480pView.setVisibility(View.GONE);
            text720pView.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            text480pView.setTextColor(getResources().getColor(R.color.white_100));
            PreferenceStore.getInstance().putInt(Constants.cameraResolution,720);
            presenter.setResolution(720);
        }else if(id == R.id.lv_resolution_480p){
            check720pView.setVisibility(View.GONE);
            check480pView.setVisibility(View.VISIBLE);
            text720pView.setTextColor(getResources().getColor(R.color.white_100));
            text480pView.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
            PreferenceStore.getInstance().putInt(Constants.cameraResolution,480);
            presenter.setResolution(480);
        }else if(id == R.id.tf_delete_layout){
            dialogManager.showDialog();
        }


    }
    @Override
    public void onDeleteResult(boolean success) {
          // Either outcome also dismisses the loader shown when the delete began.
          if(success) ToastUtils.showToast(this, getString(R.string.x9_tfcard_delete_success), Toast.LENGTH_SHORT);
          else ToastUtils.showToast(this, getString(R.string.x9_tfcard_delete_failed), Toast.LENGTH_SHORT);
          CustomLoadManage.dismiss();
    }

    @Override
    public void onTfCardStateChanged(boolean isout) {
        // Only isout == true triggers new queries of the card and camera state; false is ignored.
        if (isout){
            presenter.queryTfCardState();
            presenter.queryCameraState();
        }

    }

    @Override
    public void onDeviceError(int cmdSet, int errorCode) {

        // Only this command and error code pair is handled, and it ends the delete wait with the
        // failure toast; every other error is ignored.
        if (cmdSet==X9Command.groupOneCmd1 && errorCode==(byte)0x0C){
            CustomLoadManage.dismiss();
            ToastUtils.showToast(this, getString(R.string.x9_tfcard_delete_failed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSessionRemove(String sessionId) {
        // Dropping the session clears any pending loader and greys out every row; the null check
        // skips rows not yet found by initViews.
        CustomLoadManage.dismiss();
        if (contentScrollView != null) {
            setControlsEnabled(false);
        }
    }

    @Override
    public void onSessionReady() {
        if (contentScrollView != null) {
            setControlsEnabled(true);
        }
    }

    @Override
    public void onSwitchChanged(View who, boolean isOn) {
        int id = who.getId();
        // Only the video switch is persisted, keyed by cameraVideoVisible.
        if(id == R.id.swb_video){
           PreferenceStore.getInstance().putBoolean(Constants.cameraVideoVisible,isOn);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null if initData never ran.
        if(presenter!=null){
            presenter.release();
        }
    }
}
