/*
 * Runs a single calibration pass with a round progress view. On setup it builds the exit dialog,
 * creates a CalibrationPresenter at KernelConfig.defaultLevel, registers it, and starts
 * calibrating at once if the handshake has finished. The presenter reports back through the
 * Callback methods: onSelected drives the progress value, and onResult opens
 * X9CalibrationResultActivity with a boolean "Result" extra and then closes this screen. The
 * presenter field is the shared state. finish and onDestroy release it and set it to null, and the
 * null checks in onResult and onSessionRemove then drop any later report.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.DialogManager;
import com.briritor.widget.DialogManager.OnDialogListener;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x9.R;
import com.briritor.x9.common.listener.Callback;
import com.briritor.x9.presenter.CalibrationPresenter;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;

public class X9CalibrationActivity extends X9BaseActivity implements View.OnClickListener,Callback
{	
	private ImageButton returnButton;
	private TextView titleView;
    private Button startButton;
    private TextView tipView;
    private CalibrationPresenter presenter;
    private DownRoundProgress progressView;
    private DialogManager dialogManager;
    
	@Override
	public void initData() 
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		initExitDialog();
		// If the handshake has not finished, calibration is never started, because this is the
		// only call site of startCalibrating in the class.
		presenter=new CalibrationPresenter(this, KernelConfig.defaultLevel);
		presenter.registerListener();
		if(KernelState.isHandshakeFinished())//判断是否连接的地面站
		{
			startCalibrating();
		}
	}
	
	private void initViews()
	{
		returnButton=(ImageButton)findViewById(R.id.ibtn_return);
		titleView=(TextView)findViewById(R.id.tv_title);
		startButton=(Button)findViewById(R.id.btn_calibration_start);
		tipView=(TextView)findViewById(R.id.tv_calibration_tip);
		progressView=(DownRoundProgress)findViewById(R.id.rpb_progress);
		// The ring draws its numeric value at text size 28, and onSelected supplies that value.
		progressView.enbaleDrawDigital(true);
		progressView.setProgressTextSize(28);
		FontUtils.applyFont(getAssets(), titleView,tipView,startButton);
	}

	@Override
	public void doTrans() {
		returnButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!X9CalibrationActivity.this.isFinishing())
				{
					X9CalibrationActivity.this.finish();
				}
			}
		});
	}
	
	@Override
	public void finish()
	{
		// The presenter is released right after finishing, so every exit path drops it: the return
		// button, the back key, the dialog, a result, or a lost session. releasePresenter nulls
		// the field, so the later onDestroy call does nothing.
		super.finish();
		releasePresenter();
	}
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_x9_calibration;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		
			default:
				break;
		}
	}

 
    
    public void initExitDialog()
    {
    	// The left button's handler stops calibration before closing, and the right button's
    	// handler is empty.
    	dialogManager=new DialogManager(mContext,mContext.getString(R.string.x9_calibration_exit_tip_title),mContext.getString(R.string.x9_calibration_exit_tip_message),mContext.getString(R.string.cancel),mContext.getString(R.string.ensure));
		dialogManager.setOnDiaLogListener(new OnDialogListener() 
		{
			
			@Override
			public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) 
			{
				 
			}
			
			@Override
			public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) 
			{
				stopCalibrating();
				if(!isFinishing())
				{
					finish();
				}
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
		progressView.setProgress(index);
	}

	@Override
	public void onResult(boolean result, String message) 
	{
		// A null presenter means the screen has already finished, so a late result does not open a
		// second result screen. "Result" is the key that X9CalibrationResultActivity reads.
		if(presenter!=null)
		{
			readyGo(X9CalibrationResultActivity.class, "Result", result);
			if(!isFinishing())
			{
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if(!isFinishing())
		{
			finish();
		}
	}

	public void releasePresenter()
	{
		// The null check plus nulling keep release to at most one call, even though both finish
		// and onDestroy come here.
		if(presenter!=null)
		{
			presenter.release();
			presenter=null;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		releasePresenter();
	}

	@Override
	public void onSessionRemove(String session) 
	{
		// Losing the session mid-run is reported as a failure: calibration is stopped and the
		// result screen opens with false.
		if(presenter!=null)
		{
			stopCalibrating();
			readyGo(X9CalibrationResultActivity.class, "Result", false);
			finish();
		}
	}
}
