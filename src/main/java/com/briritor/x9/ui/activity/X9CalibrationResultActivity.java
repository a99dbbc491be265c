/*
 * Shows the outcome of a calibration run, passed in the boolean "Result" intent extra, and offers
 * one button. On success the button only closes the screen. On failure it reopens
 * X9CalibrationReadyActivity before closing.
 */
package com.briritor.x9.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

public class X9CalibrationResultActivity extends X9BaseActivity implements OnClickListener
{	
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton flagView;
    private Button startButton;
    private TextView tipView;
    private boolean isSuccess;
    
 
	@Override
	public void initData() 
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		// A missing extra defaults to false, so the screen then shows the failure look and the
		// restart text.
		isSuccess=getIntent().getBooleanExtra("Result", false);
		if(isSuccess)
		{
			tipView.setText(R.string.x9_calibration_success);
			startButton.setText(R.string.x9_calibration_compelete);
			flagView.setBackgroundResource(R.drawable.x9_calibration_success);
		}
		else 
		{
			flagView.setBackgroundResource(R.drawable.x9_calibration_failed);
			tipView.setText(R.string.x9_calibration_failed);
			startButton.setText(R.string.x9_calibration_restart);
		}
	}

	private void initViews()
	{
		backButton=(ImageButton)findViewById(R.id.ibtn_return);
		titleView=(TextView)findViewById(R.id.tv_title);
		flagView=(ImageButton)findViewById(R.id.iv_calibration_flag);
		startButton=(Button)findViewById(R.id.btn_calibration_start);
		tipView=(TextView)findViewById(R.id.tv_calibration_tip);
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
				if(!X9CalibrationResultActivity.this.isFinishing())
				{
					X9CalibrationResultActivity.this.finish();
				}
			}
		});
		startButton.setOnClickListener(this);
	}

	@Override
	protected int getContentViewLayoutID() 
	{
		return R.layout.activity_x9_calibration_result;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_calibration_start:
			// finish runs in both cases. On failure the ready screen is started first, which sends
			// the flow back to its first step.
			if(!isSuccess)
			{
				readyGo(X9CalibrationReadyActivity.class);
			}
			finish();
			break;

		default:
			break;
		}
	}
 

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
