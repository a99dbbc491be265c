/*
 * Drives a gimbal calibration screen by polling the gimbal and showing what it reports. onCreate
 * starts a Handler loop that sends a calibration query through the shared SessionManager while the
 * calibrating flag is true and the fragment is visible. Replies arrive in onDataResult, which
 * updates the progress ring and the texts. On completion or a fatal error it clears the flag,
 * hands a new fragment to activityCallback and removes this fragment from MessageDispatcher. If
 * the session is lost, the screen switches to the reconnect fragment.
 */
package com.briritor.gh2.ui.calibration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.RoundProgressBar;

public class GimbalCalibratingFragment extends BaseGHTwoFragment {
    private ImageButton backButton;
    private Button startButton;
    private TextView titleView ,hintView,messageView;
    private RoundProgressBar progressBar;
    /**
     * True from onCreate until onDataResult sees 100 % progress or a bit-0 error; the poll loop
     * only re-queues itself while this is true.
     */
    private boolean calibrating;
    private SessionManager manager=SessionManager.getInstance();
    // Polls the calibration status every 500 ms while calibrating
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isVisible()) {
                if(msg.what==10){
                    pollCalibrationStatus();
                }
                if(calibrating){
                    handler.sendEmptyMessageDelayed(10,500);
                }
            }
        }
    };

    public static GimbalCalibratingFragment newInstance() {
        return new GimbalCalibratingFragment();
    }

    /**
     * When the session is not connected the query is skipped, but the loop still re-queues, so
     * queries resume on a later tick.
     */
    private void pollCalibrationStatus(){
        if(manager.isConnected()) {
            manager.sendCommand(new CalibrationResetCommand().buildCalibrationQuery());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be set before the first message, or handleMessage would not re-queue. The
        // first query is scheduled 200 ms out, and it only runs if the fragment is visible at that
        // moment.
        calibrating=true;
        handler.sendEmptyMessageDelayed(10,200);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_caliing, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        progressBar = (RoundProgressBar) view.findViewById(R.id.rpb_cali_plan);
        messageView = (TextView)view.findViewById(R.id.show_hint_message);
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView=(TextView) view.findViewById(R.id.show_hint);
        startButton=(Button) view.findViewById(R.id.start_cali);
        // The hint starts at 0 % until the first status report replaces it.
        hintView.setText(getString(R.string.gh2_begin_caliing,"0%"));

        FontUtils.applyFont(context.getAssets(), titleView, hintView,messageView);
        // Picks the start button size for the current orientation when the view is bound;
        // onConfigurationChanged repeats this choice on rotation.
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
     * Portrait makes startButton 300 dp by 44.36 dp, converted to pixels by DensityUtils2.dp2px;
     * nothing changes when the fragment has no context.
     */
    private void applyPortraitLayout() {
        if(getContext() != null){
            ViewGroup.LayoutParams params = startButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(getContext(),300);
            params.height = DensityUtils2.dp2px(getContext(), 44.36f);
            startButton.setLayoutParams(params);
        }
    }

    /**
     * Landscape keeps the 44.36 dp height and narrows the width to 174.54546 dp.
     */
    private void applyLandscapeLayout() {
        if(getContext() != null){
            ViewGroup.LayoutParams params = startButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(getContext(),174.54546f);
            params.height = DensityUtils2.dp2px(getContext(), 44.36f);
            startButton.setLayoutParams(params);
        }
    }
    public void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityCallback != null) {
                    activityCallback.onDismiss();
                }
            }
        });
    }


    /**
     * Has no effect when no host callback is attached.
     */
    private void navigateTo(Fragment fragment) {
        if (activityCallback != null) {
            activityCallback.onFragmentChanged(fragment);
        }
    }


    /**
     * Only moduleType 9 with status 0x32 is handled, and the event is then cast to
     * ScenarioMessage. A zero getRpt means getCommandData3 holds a state bit field, and a zero
     * state means the progress value is valid. Example: progress 37 sets the ring to 37 and the
     * hint to "37%". Progress 100 stops polling, opens the success screen and unregisters this
     * fragment.
     */
    @Override
    public void onDataResult(int moduleType, int status, SdkMessage event) {
        if(moduleType == 9){
            switch (status) {
                case 0x32://校准状态
                    ScenarioMessage message= (ScenarioMessage) event;
                    if(message.getRpt()==0){

                        int caliState=message.getCommandData3();
                        if(caliState == 0){//没有错误，正在校准
                            int progress=message.getCalibrationProcess();
                            progressBar.setProgress(progress);
                            hintView.setText(getString(R.string.gh2_begin_caliing, progress + "%"));
                            // The message is only rewritten when it differs, so repeated reports
                            // leave it as it is.
                            if(!messageView.getText().equals(getString(R.string.gh2_begin_caliing_message))) {
                                messageView.setText(getString(R.string.gh2_begin_caliing_message));
                            }
                            if(progress==100){
                                calibrating=false;
                                navigateTo(GimbalCalibrationSuccessFragment.newInstance());
                                // Removing the listener after navigating stops later reports from
                                // reaching this fragment.
                                unregisterCalibrationListener();
                            }
                        }else{//有错误
                            // Bit 0 is fatal: polling stops and the failure screen shows the text
                            // for the lowest set bit, which here is always bit 0's string. Bit 5
                            // without bit 0 only swaps the message, and polling continues. Any
                            // other nonzero state restores the normal message. Example: state 0x20
                            // shows the error message and keeps calibrating, while 0x21 opens the
                            // failure screen.
                            String res=getErrorMessage(caliState);
                            if(extractBit(caliState,0)>0){//进入故障界面
                                calibrating=false;
                                navigateTo(CommandListener.newInstance(res));
                                unregisterCalibrationListener();
                            }else if(extractBit(caliState,5)>0){
                                messageView.setText(getString(R.string.gh2_begin_caliing_error_message));
                            }else{//其他错误，继续校准
                                messageView.setText(getString(R.string.gh2_begin_caliing_message));
                            }
                        }
                    }else{//校准失败
                        // A nonzero getRpt ignores the state bits and shows the generic failure
                        // text.
                        navigateTo(CommandListener.newInstance(getString(R.string.gh2_cali_gimbal_faile)));
                        unregisterCalibrationListener();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scans bits 0 to 7 from the lowest and returns the string for the first set bit, so a lower
     * bit wins when several are set. Returns null when none of these bits is set. Example: 0x06
     * (bits 1 and 2) yields bit 1's string.
     */
    private String getErrorMessage(int error){
        for(int i=0;i<8;i++){
            if(extractBit(error,i)>0){
                switch (i){
                    case 0:
                        return getResString(R.string.gh2_cali_gimbal_faile);
                    case 1:
                        return getResString(R.string.gh2_cali_overheate);
                    case 2:
                        return getResString(R.string.gh2_cali_heate);
                    case 3:
                        return getResString(R.string.gh2_cali_tempeaccuracy);
                    case 4:
                        return getResString(R.string.gh2_cali_horizon);
                    case 5:
                        return getResString(R.string.gh2_cali_vibration);
                    case 6:
                        return getResString(R.string.gh2_cali_error_result);
                    case 7:
                        return getResString(R.string.gh2_cali_motorstall);
                    default:
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 or 1 for index 0 to 31. The bit is masked and shifted down, and Math.abs turns the
     * -1 that the arithmetic shift gives for bit 31 into 1. Example: extractBit(33, 5) masks 32
     * and shifts it down to 1.
     */
    public static int extractBit(int x,int index){
        return Math.abs((x&(1<<index))>>index);
    }

    /**
     * Resolves the string through the base class context field.
     */
    public String getResString(int id){
        return context.getResources().getString(id);
    }

    /**
     * Detaches this fragment from the global MessageDispatcher; onDataResult calls it after each
     * navigation away.
     */
    private void unregisterCalibrationListener(){
        MessageDispatcher.getInstance().removeListener(this);
    }

    /**
     * BusEvent results are ignored; all status handling goes through the SdkMessage overload.
     */
    @Override
    public void onDataResult(int moduleType, int status, BusEvent event) {

    }

    /**
     * A removed session and a closed session both lead to the reconnect screen, after the base
     * class handling runs.
     */
    @Override
    public void onSessionRemove(String sessionId) {
        super.onSessionRemove(sessionId);

        navigateTo(GimbalReconnectFragment.newInstance());

    }

    @Override
    public void onSessionClosed() {
        super.onSessionClosed();
        navigateTo(GimbalReconnectFragment.newInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from stickyBusRegistry only when the base class holds one.
        if(stickyBusRegistry!=null)
            stickyBusRegistry.unregister(this);
    }
}
