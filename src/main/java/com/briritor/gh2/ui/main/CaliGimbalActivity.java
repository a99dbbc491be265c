/*
 * Hosts the gimbal calibration flow in one container. It starts with a calibration fragment and
 * swaps in whichever fragment the current step passes back through the fragment callback. A back
 * press and a fragment dismiss both lead to the same exit path. That path asks for confirmation
 * only while the calibrating fragment is shown. Either way, leaving sends a quit-calibration
 * command over the session before the activity finishes.
 */
package com.briritor.gh2.ui.main;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.callback.FragmentCallback;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.ui.calibration.CalibrationFragment;
import com.briritor.gh2.ui.calibration.GimbalCalibratingFragment;
import com.briritor.gh2.widget.DialogHelper;
import com.briritor.kernel.dispatch.SessionManager;

public class CaliGimbalActivity extends HostFragmentActivity implements FragmentCallback {
    private FragmentManager fragmentManager;
    private CalibrationFragment calibrationFragment;

    @Override
    public void initView() {
        fragmentManager = getSupportFragmentManager();
        // The first fragment is added only when the container is empty, so a recreated activity
        // whose fragment manager restored the earlier fragment does not stack a second one; in
        // that case calibrationFragment stays null.
        if(null == fragmentManager.findFragmentById(R.id.fragment_content)){
            calibrationFragment = CalibrationFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.fragment_content,calibrationFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void initWidget() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.gh2_activity_cali_main;
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {
        if(null != fragment) {
            // A null fragment is ignored; replace removes the previous step's fragment, and
            // commitAllowingStateLoss lets the swap go through even after state has been saved.
            fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss() {
       showExitConfirm();
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    // Leaving while the gimbal is calibrating needs confirmation; otherwise quit directly
    private void showExitConfirm(){
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_content);
            // Only the GimbalCalibratingFragment step prompts; any other fragment, or an empty
            // container, quits calibration and finishes at once.
            if(null != fragment && fragment instanceof GimbalCalibratingFragment){
            DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
            dialogBuilder.setMessage(getString(R.string.gh2_cali_qiut_tip))
                    .setGravity(Gravity.CENTER)
                    .setTextColor(ContextCompat.getColor(this,R.color.setting_item_font))
                    .setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming sends the quit-calibration command before finishing, the
                            // same as the direct exit path below.
                            SessionManager.getInstance().sendCommand(new CalibrationResetCommand().quitCalibration());
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel keeps calibration running and hides the system UI again.
                    hideSystemUi();
                }
            }).create(false).show();
            dialogBuilder.showAt(this, 0, 0, Gravity.CENTER);
        }else{
          SessionManager.getInstance().sendCommand(new CalibrationResetCommand().quitCalibration());
          finish();
        }

    }

}
