/*
 * Lets the user set two movement speeds with seek bars and two on/off settings with switches, all
 * sent to the connected device. initView creates a ShootPresenter with this activity as its view
 * and registers for dispatcher results. initListener binds the views and sends a query, and the
 * reply (command set 9, id 50, sub-command 9) sets both switches. showRocker, the RockerView
 * callback, fills the bars and labels. Session callbacks enable or dim the controls, and onDestroy
 * cancels pending packets and unregisters both listeners.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.presenter.OrientationListener;
import com.briritor.gh2.presenter.control.ShootPresenter;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.ui.RockerView;
import com.briritor.widget.SwitchButton;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.utils.FontUtils;

public class CloudTurnActivity extends HostActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RockerView, ResultListener {
    TextView cabrageSpeedText;
    TextView aboutControlText;
    TextView cabrageSpeed2Text;
    TextView numericalControlText;
    SwitchButton aboutControlSwitch;
    SwitchButton numericalControlSwitch;
    private SeekBar directionSeekBar;
    private SeekBar updownSeekBar;
    private TextView turnSpeedText;
    private TextView updownSpeedText;
    /**
     * Created in initView as a ShootPresenter that receives this activity as its view. Every speed
     * change from a seek bar goes through it, and it is removed from the dispatcher in onDestroy.
     */
    private OrientationListener orientationPresenter;

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_setting_title);
        title.setText(getResources().getString(R.string.cloud_speed_setting));
        title.setVisibility(View.VISIBLE);
        ImageView backButton = (ImageView) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudTurnActivity.this.finish();
            }
        });
        turnSpeedText = (TextView) findViewById(R.id.tv_turn_speed);
        updownSpeedText = (TextView) findViewById(R.id.tv_updown_speed);
        directionSeekBar = (SeekBar) findViewById(R.id.sbar_direction_speed);
        updownSeekBar = (SeekBar) findViewById(R.id.sbar_updown_speed);
        cabrageSpeedText = (TextView) findViewById(R.id.tv_cabrage_speed);
        aboutControlText = (TextView) findViewById(R.id.tv_about_control);
        cabrageSpeed2Text = (TextView) findViewById(R.id.tv_cabrage_speed2);
        numericalControlText = (TextView) findViewById(R.id.tv_numerical_control);
        FontUtils.applyFont(getResources().getAssets(),cabrageSpeedText,aboutControlText,cabrageSpeed2Text,numericalControlText,turnSpeedText,updownSpeedText);
        directionSeekBar.setOnSeekBarChangeListener(this);
        updownSeekBar.setOnSeekBarChangeListener(this);
        aboutControlSwitch = (SwitchButton) findViewById(R.id.sbtn_about_control);
        aboutControlSwitch.setOnClickListener(this);
        numericalControlSwitch = (SwitchButton) findViewById(R.id.sbtn_numerical_control);
        numericalControlSwitch.setOnClickListener(this);
        // Sets the starting enabled state from the current connection, so the controls are right
        // before any session callback arrives.
        setControlsEnabled(SessionManager.getInstance().isConnected());
    }
    @Override
    public void onStart() {
        super.onStart();
        orientationPresenter.onStop();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The label shows progress plus 10, so bar position 0 reads 10 and position 40 reads 50.
        // Nothing is sent while dragging; the value goes out only in onStopTrackingTouch.
        byte speed = (byte) (seekBar.getProgress() +10);
        int id = seekBar.getId();
        if (id == R.id.sbar_updown_speed) {
            updownSpeedText.setText(String.valueOf(speed));
        } else if (id == R.id.sbar_direction_speed) {
            turnSpeedText.setText(String.valueOf(speed));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends once, when the finger is released, using the same progress + 10 offset as the
        // label. The up-down bar maps to the vertical orientation and the direction bar to the
        // horizontal one.
        byte speed = (byte) (seekBar.getProgress() +10);
        int id = seekBar.getId();
        if (id == R.id.sbar_updown_speed) {
            orientationPresenter.setOrientation(OrientationListener.Orientation.vertical, speed);
        } else if (id == R.id.sbar_direction_speed) {
            orientationPresenter.setOrientation(OrientationListener.Orientation.horizontal, speed);
        }
    }

    @Override
    public void showRocker(final byte turnSpeed, final byte updownSpeed) {
        // View updates are posted with runOnUiThread because views may only be touched on the main
        // thread, so this callback can come from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updownSpeedText.setText(String.valueOf(updownSpeed));
                turnSpeedText.setText(String.valueOf(turnSpeed));
                // Reverses the +10 offset only for speeds from 10 to 99, so 35 becomes progress
                // 25. Any other value is used as the progress unchanged, so 5 gives progress 5.
                if(updownSpeed>=10&&updownSpeed<100){
                    updownSeekBar.setProgress(updownSpeed-10);
                }else{
                    updownSeekBar.setProgress(updownSpeed);
                }
                if(turnSpeed>=10&&turnSpeed<100){
                    directionSeekBar.setProgress(turnSpeed-10);
                }else {
                    directionSeekBar.setProgress(turnSpeed);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {
        // The presenter must exist before the seek bars are used, because their release handler
        // calls it directly.
        orientationPresenter = new ShootPresenter(this);
        // Registers for dispatcher results so that onDataResult receives the reply to
        // queryCloudSpeed. It is removed again in onDestroy.
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void initListener() {
        // Views are bound before the query is sent, so the switches are assigned before any reply
        // can set them.
        initViews();
        queryCloudSpeed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops packets still queued for this activity, then unregisters this activity and the
        // presenter, so later replies do not reach destroyed views.
        SessionManager.getInstance().cancelPacket(this);
        MessageDispatcher.getInstance().removeListener(this);
        // The cast requires the presenter object to also be a ResultListener; otherwise it throws
        // ClassCastException.
        MessageDispatcher.getInstance().removeListener((ResultListener) orientationPresenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_turn_speed;
    }

    @Override
    public void onSessionReady() {
        super.onSessionReady();
        setControlsEnabled(true);
    }

    @Override
    public void onSessionClosed() {
        super.onSessionClosed();
        setControlsEnabled(false);
    }

    /**
     * Only the two seek bars are disabled. Labels and bars are drawn at full alpha when connected
     * and at 0.6 when not, and the switches are not touched here.
     */
    public void setControlsEnabled(boolean enabled) {
        if (enabled) {
            directionSeekBar.setEnabled(true);
            updownSeekBar.setEnabled(true);
            turnSpeedText.setAlpha(1.0f);
            updownSpeedText.setAlpha(1.0f);
            directionSeekBar.setAlpha(1.0f);
            updownSeekBar.setAlpha(1.0f);
            cabrageSpeedText.setAlpha(1.0f);
            aboutControlText.setAlpha(1.0f);
            cabrageSpeed2Text.setAlpha(1.0f);
            numericalControlText.setAlpha(1.0f);
        } else {
            directionSeekBar.setEnabled(false);
            updownSeekBar.setEnabled(false);
            turnSpeedText.setAlpha(0.6f);
            updownSpeedText.setAlpha(0.6f);
            directionSeekBar.setAlpha(0.6f);
            updownSeekBar.setAlpha(0.6f);
            cabrageSpeedText.setAlpha(0.6f);
            aboutControlText.setAlpha(0.6f);
            cabrageSpeed2Text.setAlpha(0.6f);
            numericalControlText.setAlpha(0.6f);
        }
    }

    /**
     * Reads both switches and sends an (x, y) pair: x is 1 when the numerical switch reads on, and
     * y is 1 when the about switch reads off. The clicked switch's reading is inverted and the
     * other is kept, so about on and numerical off gives x 0, y 0.
     */
    public void toggleAboutControl() {
        boolean isPhotoChecked = aboutControlSwitch.getToggleOn();
        boolean isVideoChecked = numericalControlSwitch.getToggleOn();
        sendCloudSpeed(isVideoChecked ? (byte) (1) : (byte) (0), !isPhotoChecked ? (byte) (1) : (byte) (0));
    }

    /**
     * Mirrors toggleAboutControl: x is the inverted numerical reading and y is the about reading
     * as it stands. About on and numerical off gives x 1, y 1.
     */
    public void toggleNumericalControl() {
        boolean isPhotoChecked = aboutControlSwitch.getToggleOn();
        boolean isVideoChecked = numericalControlSwitch.getToggleOn();
        sendCloudSpeed(!isVideoChecked ? (byte) (1) : (byte) (0), isPhotoChecked ? (byte) (1) : (byte) (0));
    }

    /**
     * Asks the device for its current switch settings; the answer is handled in onDataResult.
     */
    public void queryCloudSpeed() {
        sendCommand(new CalibrationResetCommand().queryCloudControl());
    }

    /**
     * Builds the set command from the (x, y) pair in that order; both values are 0 or 1 when
     * called from the toggle methods.
     */
    public void sendCloudSpeed(byte x, byte y) {
        sendCommand(new CalibrationResetCommand().setCloudControl(x, y));
    }

    @Override
    public void onDataResult(int mCmdSet, int mCmdId, SdkMessage sdkMessage) {
        // Only command set 9, id 50, sub-command 9 is handled. Bit 1 of the rocker setting drives
        // the about switch and bit 0 drives the numerical switch, each on when the bit is 1; all
        // other replies are ignored.
        if (mCmdSet == 9) {
            switch (mCmdId) {
                case 50:
                    ScenarioMessage message = (ScenarioMessage) sdkMessage;
                    switch (message.getCmdId()) {
                        case 9:

                            boolean isPhoto = message.getRockerSettingBit1() == 1;
                            boolean isVideo = message.getRockerSettingBit0() == 1;

                            aboutControlSwitch.setSwitchState(isPhoto);
                            numericalControlSwitch.setSwitchState(isVideo);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDataResult(int flag, int flag1, BusEvent event) {

    }

    /**
     * Routes the two switch clicks; the back button has its own listener, set in initViews.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sbtn_about_control) {
            toggleAboutControl();
        } else if (id == R.id.sbtn_numerical_control) {
            toggleNumericalControl();
        }
    }
}
