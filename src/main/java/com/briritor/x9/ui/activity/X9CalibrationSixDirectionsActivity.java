/*
 * Drives a six-direction calibration on a single screen. A CalibrationPresenter is created with
 * KernelConfig.defaultStep, and its getState value decides what the start button, back button and
 * back key do. Starting a run swaps the flag image for a layout of six direction labels dimmed to
 * alpha 100. onSelected brightens labels to 255 as steps are reported, and onResult swaps back to
 * the flag image with a success or failure message. Session callbacks repaint the connected and
 * unconnected looks, and the exit dialog stops calibration before closing.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.widget.DialogManager;
import com.briritor.widget.DialogManager.OnDialogListener;
import com.briritor.x9.R;
import com.briritor.x9.common.listener.Callback;
import com.briritor.x9.presenter.CalibrationPresenter;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.config.ControlState;

public class X9CalibrationSixDirectionsActivity extends X9BaseActivity implements OnClickListener,Callback
{	
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton flagView;
    private Button startButton;
    private TextView tipView;
    private DialogManager exitDialog;
 
	private X9CalibrationSixDirectionsActivity activity;
	private RelativeLayout calibratingLayout;
	private TextView dirctionView1,dirctionView2,dirctionView3,dirctionView4,dirctionView5,dirctionView6;
	private CalibrationPresenter presenter;
	
	@Override
	public void initData() 
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity=this;
		initViews();
		initExitDialog();
		presenter=new CalibrationPresenter(this, KernelConfig.defaultStep);
		presenter.registerListener();
	}

	private void initViews()
	{
		backButton=(ImageButton)findViewById(R.id.ibtn_return);
		titleView=(TextView)findViewById(R.id.tv_title);
		flagView=(ImageButton)findViewById(R.id.iv_calibration_flag);
		startButton=(Button)findViewById(R.id.btn_calibration_start);
		tipView=(TextView)findViewById(R.id.tv_calibration_tip);
		calibratingLayout=(RelativeLayout)findViewById(R.id.ly_calibration);
		dirctionView1=(TextView)findViewById(R.id.tv_direction1);
		dirctionView2=(TextView)findViewById(R.id.tv_direction2);
		dirctionView3=(TextView)findViewById(R.id.tv_direction3);
		dirctionView4=(TextView)findViewById(R.id.tv_direction4);
		dirctionView5=(TextView)findViewById(R.id.tv_direction5);
		dirctionView6=(TextView)findViewById(R.id.tv_direction6);
		// Every label starts at alpha 100 of 255, so the ones onSelected raises to 255 stand out.
		dirctionView1.getBackground().setAlpha(100);;
		dirctionView2.getBackground().setAlpha(100);;
		dirctionView3.getBackground().setAlpha(100);;
		dirctionView4.getBackground().setAlpha(100);;
		dirctionView5.getBackground().setAlpha(100);;
		dirctionView6.getBackground().setAlpha(100);;
		titleView.setText(R.string.x9_setting_calibration_six_directions);
		// The enabled and disabled button looks are set by hand here and in later handlers.
		// Enabled uses the selector background with white_100 text; disabled uses
		// x9_calibration_start1 with white_30 text.
		if(KernelState.isHandshakeFinished())
		{
			tipView.setText(R.string.x9_calibration_tip1);
			flagView.setBackgroundResource(R.drawable.x9_calibration_connect);
			startButton.setEnabled(true);
			startButton.setBackgroundResource(R.drawable.x9_calibration_start__selector);
			startButton.setTextColor(getResources().getColor(R.color.white_100));
		}
		else 
		{
			tipView.setText(R.string.x9_calibration_tip2);
			flagView.setBackgroundResource(R.drawable.x9_calibration_no_connect);
			startButton.setEnabled(false);
			startButton.setTextColor(getResources().getColor(R.color.white_30));
			startButton.setBackgroundResource(R.drawable.x9_calibration_start1);
		}
	}
 
	
	@Override
	public void doTrans() 
	{
		backButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Any presenter state other than 0 asks for confirmation through the exit dialog,
				// while in state 0 the screen closes directly. onBackPressed applies the same
				// rule.
				if(presenter.getState()!=0)
				{
					 exitDialog.showDialog();
				}
				else
				{
					finish();
				}
			}
		});
		startButton.setOnClickListener(this);
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_x9_calibration_six_directions;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId()==R.id.btn_calibration_start)
		{
			// State 0 is the only state in which the button starts a run. It does so only when the
			// handshake has finished and the control state is STATE_READY; otherwise a toast shows
			// x9_calibration_tip3.
			if(presenter.getState()==0)
			{
				if(ControlState.currentState==ControlState.STATE_READY && KernelState.isHandshakeFinished())
				{
					startCalibrating();
					startButton.setText(R.string.x9_calibrationing);
					flagView.setVisibility(View.INVISIBLE);
					calibratingLayout.setVisibility(View.VISIBLE);
					
					// The button stays disabled for the whole run. onResult and onSessionReady are
					// the handlers that turn it back on.
					startButton.setEnabled(false);
					startButton.setTextColor(getResources().getColor(R.color.white_30));
					startButton.setBackgroundResource(R.drawable.x9_calibration_start1);
				}
				else 
				{
					Toast.makeText(this,getString(R.string.x9_calibration_tip3), Toast.LENGTH_SHORT).show();
				}
				
			}
			else if(presenter.getState()==3)
			{
				finish();
			}
		}
	}
	
    
    public void initExitDialog()
    {
    	exitDialog=new DialogManager(mContext,mContext.getString(R.string.x9_calibration_exit_tip_title),mContext.getString(R.string.x9_calibration_exit_tip_message),mContext.getString(R.string.cancel),mContext.getString(R.string.ensure));
    	exitDialog.setOnDiaLogListener(new OnDialogListener() 
		{
			
			@Override
			public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) 
			{
				 
			}
			
			@Override
			public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) 
			{
				// Only the left button has a handler: it stops calibration and closes without
				// checking the state.
				stopCalibrating();
				finish();
			}
		});
    }
    
    public void startCalibrating()
    {
    	presenter.startCalibration();
    }

	public void stopCalibrating()
    {
    	presenter.stopCalibration();
    }
    
    @Override
	public void onSelected(int index) 
	{
		// Indexes 1 to 6 brighten one label and 7 brightens all six at once; other values are
		// ignored. Nothing in this class dims a label back to 100.
		switch (index) {
		case 1:
			dirctionView1.getBackground().setAlpha(255);
			break;
		case 2:
			dirctionView2.getBackground().setAlpha(255);
			break;
		case 3:
			dirctionView3.getBackground().setAlpha(255);
			break;
		case 4:
			dirctionView4.getBackground().setAlpha(255);
			break;
		case 5:
			dirctionView5.getBackground().setAlpha(255);
			break;
		case 6:
			dirctionView6.getBackground().setAlpha(255);
			break;
		case 7:
			dirctionView1.getBackground().setAlpha(255);
			dirctionView2.getBackground().setAlpha(255);
			dirctionView3.getBackground().setAlpha(255);
			dirctionView4.getBackground().setAlpha(255);
			dirctionView5.getBackground().setAlpha(255);
			dirctionView6.getBackground().setAlpha(255);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResult(boolean result, String message) 
	{
		// Both branches show the flag and button and hide the direction layout; only the image,
		// tip and button text differ. The button is then re-enabled, and what a click does next
		// depends on getState: 0 starts a new run and 3 closes the screen.
		if(result==true)
		{
			flagView.setBackgroundResource(R.drawable.x9_calibration_success);
			tipView.setText(R.string.x9_calibration_success);
			startButton.setText(R.string.x9_calibration_compelete);

			startButton.setVisibility(View.VISIBLE);
			flagView.setVisibility(View.VISIBLE);
			calibratingLayout.setVisibility(View.GONE);
		}
		else 
		{
			flagView.setBackgroundResource(R.drawable.x9_calibration_failed);
			tipView.setText(R.string.x9_calibration_failed);
			startButton.setText(R.string.x9_calibration_restart);
			
			startButton.setVisibility(View.VISIBLE);
			flagView.setVisibility(View.VISIBLE);
			calibratingLayout.setVisibility(View.GONE);
		}
		startButton.setEnabled(true);
		startButton.setBackgroundResource(R.drawable.x9_calibration_start__selector);
		startButton.setTextColor(getResources().getColor(R.color.white_100));
	
	}

	@Override
	public void onBackPressed()
	{
		if(presenter.getState()!=0)
		{
			 exitDialog.showDialog();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The presenter is created in initData, and this check only guards the release call.
		if(presenter!=null)
		{
			presenter.release();
		}
	}

	@Override
	public void onSessionRemove(String session) 
	{
		// The no-connection look is applied only in state 0, so a run in progress keeps its
		// layout. stopCalibrating is still called in every case.
		if(presenter.getState()==0)
		{
			flagView.setVisibility(View.VISIBLE);
			calibratingLayout.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);
			tipView.setText(R.string.x9_calibration_tip2);
			flagView.setBackgroundResource(R.drawable.x9_calibration_no_connect);
			startButton.setEnabled(false);
			startButton.setText(R.string.x9_calibration_start);
			startButton.setTextColor(getResources().getColor(R.color.white_30));
			startButton.setBackgroundResource(R.drawable.x9_calibration_start1);
		}
		stopCalibrating();
	}

	@Override
	public void onSessionReady() 
	{
		// The enabled look is restored without checking presenter state or ControlState. The click
		// handler checks both again before starting a run.
		tipView.setText(R.string.x9_calibration_tip1);
		flagView.setBackgroundResource(R.drawable.x9_calibration_connect);
		startButton.setEnabled(true);
		startButton.setBackgroundResource(R.drawable.x9_calibration_start__selector);
		startButton.setTextColor(getResources().getColor(R.color.white_100));
	}
}
