/*
 * Waits for the gimbal to come back after the calibrating screen loses its session. onCreate arms
 * a 20 s timeout message on a Handler; if it fires while the fragment is visible, the failure
 * screen opens with the reconnect-timeout text. When onSessionReady arrives, the pending timeout
 * is removed and the flow returns to CalibrationFragment 3 s later. The other session callbacks
 * are overridden with empty bodies.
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
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;

public class GimbalReconnectFragment extends BaseGHTwoFragment {

    private ImageButton backButton;
    private TextView titleView ,hintView;
    Button reconnectButton;
    /**
     * Holds the timeout length in milliseconds (20 000) and the what code that marks the timeout
     * message.
     */
    private int  timeoutMillis= 20*1000, timeoutMessage=10;
    // Shows the failure screen if the gimbal has not reconnected in time
    private Handler timeoutHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isVisible()&&msg.what==timeoutMessage) {
                navigateTo(CommandListener.newInstance(getResources().getString(R.string.gh2_cali_reconnect_out_time)));
            }

        }
    };
    public static GimbalReconnectFragment newInstance() {
        return new GimbalReconnectFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The countdown starts at creation, before the view exists, and runs until onSessionReady
        // removes it.
        timeoutHandler.sendEmptyMessageDelayed(timeoutMessage,timeoutMillis);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_reconnect, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView=(TextView) view.findViewById(R.id.show_hint);
        reconnectButton=(Button) view.findViewById(R.id.btn_reconnection);

        FontUtils.applyFont(context.getAssets(), titleView, hintView);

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
     * Portrait makes the reconnect button 300 dp by 41 dp; landscape narrows it to 160 dp. Both
     * methods do nothing when the fragment has no context.
     */
    private void applyPortraitLayout() {
        if(getContext() != null){
            ViewGroup.LayoutParams params = reconnectButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(getContext(),300);
            params.height = DensityUtils2.dp2px(getContext(), 41f);
            reconnectButton.setLayoutParams(params);
        }
    }

    private void applyLandscapeLayout() {
        if(getContext() != null){
            ViewGroup.LayoutParams params = reconnectButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(getContext(),160);
            params.height = DensityUtils2.dp2px(getContext(), 41f);
            reconnectButton.setLayoutParams(params);
        }
    }
    /**
     * The back button asks the host to dismiss the flow.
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
     * BusEvent results are ignored on this screen.
     */
    @Override
    public void onDataResult(int moduleType, int status, BusEvent event) {

    }

    /**
     * These session callbacks are left empty and do not call the superclass versions.
     */
    @Override
    public void onSessionStart(String sessionId) {
    }

    @Override
    public void onSessionRemove(String sessionId) {
    }

    @Override
    public void onSessionError(String sessionId) {
    }

    @Override
    public void onSessionReady() {
        // Removing the pending timeout first stops the failure screen from replacing the return to
        // calibration once the session is ready.
        if(timeoutHandler.hasMessages(timeoutMessage)){
            timeoutHandler.removeMessages(timeoutMessage);
        }
        // The delayed navigation is posted as a Runnable, so it runs directly and never reaches
        // handleMessage, and unlike the timeout it does not check visibility. Example: ready at 5
        // s clears the 20 s timeout and returns to calibration at 8 s.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateTo(CalibrationFragment.newInstance());
            }
        },3000);
    }

    /**
     * A closed session is ignored too, so a timeout that is still pending keeps running.
     */
    @Override
    public void onSessionClosed() {
    }
}
