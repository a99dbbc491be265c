/*
 * Acts as the gate before calibration. It paints one of four looks (ready, calibrating, sensor
 * error, no connection) from the handshake flag and ControlState.currentState. It launches
 * X9CalibrationActivity only when the handshake has finished and the control state is STATE_READY.
 * The ReadyPresenter, registered with this activity as its IntCallback, pushes session and state
 * changes that repaint the same views. Each show method sets the tip text, flag image and start
 * button, and the button is enabled only in the ready look.
 */
package com.briritor.x9.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.callback.IntCallback;
import com.briritor.x9.presenter.ReadyPresenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.config.ControlState;

public class X9CalibrationReadyActivity extends X9BaseActivity implements OnClickListener,IntCallback
{	
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton flagView;
    private Button startButton;
    private TextView tipView;
    private ReadyPresenter presenter;
    
	@Override
	public void initData() 
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		presenter=new ReadyPresenter(this);
		presenter.registerListener(this);//注册state监听
	}

	private void initViews()
	{
		backButton=(ImageButton)findViewById(R.id.ibtn_return);
		titleView=(TextView)findViewById(R.id.tv_title);
		flagView=(ImageButton)findViewById(R.id.iv_calibration_flag);
		startButton=(Button)findViewById(R.id.btn_calibration_start);
		tipView=(TextView)findViewById(R.id.tv_calibration_tip);
		// The first look is read from the static state holders, so the screen is painted before
		// the presenter reports anything. Any control state other than STATE_READY is drawn as
		// calibrating.
		if(KernelState.isHandshakeFinished()) // 网络最新状态
		{
			if(ControlState.currentState==ControlState.STATE_READY) //控制最新状态
			{
				showReadyState();
			}
			else 
			{
				showCalibratingState();
			}
		}
		else 
		{
			showNoConnectState();
		}
		FontUtils.applyFont(getAssets(),titleView,tipView,startButton);
	}
 
	
	@Override
	public void doTrans() 
	{
		backButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(!X9CalibrationReadyActivity.this.isFinishing())
				{
					X9CalibrationReadyActivity.this.finish();
				}
			}
		});
		startButton.setOnClickListener(this);
	}

	@Override
	protected int getContentViewLayoutID() 
	{
		return R.layout.activity_x9_calibration_ready;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_calibration_start:
			// Both conditions are checked again at click time rather than trusting the button's
			// enabled flag. On success this screen finishes, so it is not left behind the
			// calibration screen.
			if(ControlState.currentState==ControlState.STATE_READY && KernelState.isHandshakeFinished())
			{
				readyGo(X9CalibrationActivity.class);
				if(!isFinishing())
				{
					finish();	
				}
			}
			else 
			{
				Toast.makeText(this,getString(R.string.x9_calibration_tip3), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		presenter.release();
	}
	
	public void showCalibratingState()
	{
		flagView.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.VISIBLE);
		tipView.setText(R.string.x9_calibration_tip3);
		flagView.setBackgroundResource(R.drawable.activity_x9_calibration_on_flying);
		startButton.setEnabled(false);
		startButton.setText(R.string.x9_calibration_start);
	}
	
	public void showSensorErrorState()
	{
		flagView.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.VISIBLE);
		tipView.setText(R.string.x9_calibration_tip4);
		flagView.setBackgroundResource(R.drawable.activity_x9_calibration_sensor_exception);
		startButton.setEnabled(false);
		startButton.setText(R.string.x9_calibration_start);
	}
	
	public void showReadyState()
	{
		// Unlike the other show methods, this one leaves visibility and button text as they are,
		// keeping whatever an earlier look or the layout set.
		tipView.setText(R.string.x9_calibration_tip1);
		flagView.setBackgroundResource(R.drawable.x9_calibration_connect);
		startButton.setEnabled(true);
	}
	
	public void showNoConnectState()
	{
		flagView.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.VISIBLE);
		tipView.setText(R.string.x9_calibration_tip2);
		flagView.setBackgroundResource(R.drawable.x9_calibration_no_connect);
		startButton.setEnabled(false);
		startButton.setText(R.string.x9_calibration_start);
	}

	@Override
	public void onSessionRemove(String session) {
		showNoConnectState();
	}

	@Override
	public void onSessionReady() {
		// This uses the same mapping as initViews applies on startup.
		if(ControlState.currentState==ControlState.STATE_READY) //控制最新状态
		{
			showReadyState();
		}
		else 
		{
			showCalibratingState();
		}
	}

	@Override
	public void onStateChanged(int status) 
	{
		// Statuses 0, 1 and 2 map to the ready, calibrating and sensor-error looks. Any other
		// value leaves the screen unchanged.
		if(status==0)
		{
			showReadyState();
		}
		else if (status==1)
		{
			showCalibratingState();
		}
		else if (status==2)
		{
			showSensorErrorState();
		}
	}
}
