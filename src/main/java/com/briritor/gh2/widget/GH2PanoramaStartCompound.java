/*
 * Shows an overlay for panorama capture. The overlay is inflated hidden and has two exclusive
 * panels: a progress hint that loops and a zoomable result image. showProgressHint reveals the
 * hint and starts progressRunnable on a Handler, and showImage swaps to the image and stops the
 * loop. Attaching to a window restarts the loop only while the hint is showing, and detaching
 * stops it so no callbacks run after the window is gone.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.percent.PercentRelativeLayout;

public class GH2PanoramaStartCompound extends RelativeLayout implements View.OnClickListener {
	private ProgressBar progressBar;
	PercentLinearLayout hintLayout;
	PercentRelativeLayout imageLayout;
	public View contentView;
	ImageButton closeButton;
	GH2ZoomImageView zoomImageView;
	Context context;
	private int screenWidth;
	private  int screenHeight;

	public GH2PanoramaStartCompound(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public GH2PanoramaStartCompound(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView(){
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		contentView = LinearLayout.inflate(context, R.layout.gh2_layout_panorama_start_compound,null);
		contentView.setVisibility(GONE);
		progressBar = (ProgressBar) contentView.findViewById(R.id.gh2_pbar_compound);

		hintLayout = (PercentLinearLayout) contentView.findViewById(R.id.gh2_pll_compound_hint);
		imageLayout = (PercentRelativeLayout) contentView.findViewById(R.id.gh2_prl_show_image);
		closeButton = (ImageButton) contentView.findViewById(R.id.gh2_ibtn_close);
		closeButton.setOnClickListener(this);
		zoomImageView = (GH2ZoomImageView) contentView.findViewById(R.id.gh2_zoom_iview);
		addView(contentView);
	}


	/**
	 * Last value written by progressRunnable; the next tick reads the bar itself rather than this
	 * field.
	 */
	int progress = 0;

	public void showProgressHint() {
		contentView.setVisibility(View.VISIBLE);
		hintLayout.setVisibility(View.VISIBLE);
		imageLayout.setVisibility(View.GONE);
		// Removing first keeps repeated calls from running two loops at once, which would double
		// the fill rate.
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	public void showImage(Bitmap bitmap) {
		contentView.setVisibility(View.VISIBLE);
		imageLayout.setVisibility(View.VISIBLE);
		hintLayout.setVisibility(View.GONE);
		zoomImageView.setImageBitmap(bitmap);
		handler.removeCallbacks(progressRunnable);
	}
	/**
	 * Returns true only while the hint panel is visible; when the image panel shows or the overlay
	 * is hidden, it returns false. It hides nothing.
	 */
	public boolean handleBack() {
		return hintLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * new Handler() binds to the Looper of the constructing thread, so this view must be built on
	 * the UI thread for the runnable to touch progressBar.
	 */
	Handler handler = new Handler();
	/**
	 * Adds 1 every 50 ms, so a full 0-100 sweep takes about 5 s. It then resets to 0 and starts
	 * again. showImage, close and detaching from the window remove it.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {

			progress = progressBar.getProgress() + 1;
			progressBar.setProgress(progress);
			if (progress < 100) {
				handler.postDelayed(progressRunnable, 50);
			} else {
				progressBar.setProgress(0);
				// After the bar reaches 100, it resets to 0 and the next run comes with no delay,
				// so the sequence goes 99, 100, then 1.
				handler.post(progressRunnable);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Closing hides the overlay and also clears AppConfig.panoramaShooting.
		if (v.getId() == R.id.gh2_ibtn_close) {
			contentView.setVisibility(View.GONE);
			AppConfig.panoramaShooting = false;
			handler.removeCallbacks(progressRunnable);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the callbacks, so the loop is posted again here when the hint was left
		// showing.
		if (contentView.getVisibility() == View.VISIBLE && hintLayout.getVisibility() == View.VISIBLE) {
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(progressRunnable);
		super.onDetachedFromWindow();
	}
}
