/*
 * Shows the battery level in landscape by drawing one of six preloaded bitmaps, chosen by the
 * percentage set through setCurrentPrecent. init decodes all six bitmaps, and the view takes the
 * size of the full bitmap. Detaching from the window recycles every bitmap. Reattaching reloads
 * them if the full one has been recycled.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.x9.R;

/**
 * 类型: BatteryViewLandscape <br>
 * 功能描述:横屏下的电池
 * 
 */
public class BatteryViewLandscape extends View {

	public BatteryViewLandscape(Context context) {
		super(context);
		init();
	}

	public BatteryViewLandscape(Context context, @Nullable
	AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BatteryViewLandscape(Context context, @Nullable
	AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private Paint paint;
	private int percent = 0;
	private Bitmap bitmapFull;
	private Bitmap bitmap80;
	private Bitmap bitmap60;
	private Bitmap bitmap40;
	private Bitmap bitmap20;
	private Bitmap bitmapEmpty;
	private float insetRatio;

	private void init() {
		// 初始化Paint
		paint = new Paint();
		paint.setAntiAlias(true);
		// Each bitmap is decoded from its resource at its full size, with no scaling.
		bitmapFull = loadBitmap(R.drawable.new_battery_full);
		bitmapEmpty = loadBitmap(R.drawable.new_battery_empty_bg);
		bitmap20 = loadBitmap(R.drawable.x9_battery_20);
		bitmap40 = loadBitmap(R.drawable.x9_battery_40);
		bitmap60 = loadBitmap(R.drawable.x9_battery_60);
		bitmap80 = loadBitmap(R.drawable.x9_battery_80);
		insetRatio = 0.38f;
	}

	private Bitmap loadBitmap(int resId) {
		return BitmapFactory.decodeResource(getResources(), resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ranges are: 80–100 uses bitmapFull, 60–79 bitmap80, 40–59 bitmap60, 20–39 bitmap40,
		// 1–19 bitmap20 and 0 bitmapEmpty. Values below 0 or above 100 draw nothing.
		if (percent >= 80 && percent <= 100) {
			canvas.drawBitmap(bitmapFull,0,0,null);
		}
		if (percent >= 60 && percent < 80) {
			canvas.drawBitmap(bitmap80,0,0,null);
		}
		// The first two checks stand alone, while this one starts an else-if chain. Since the
		// ranges do not overlap, at most one bitmap is drawn; for example, 85 matches the first
		// check and nothing in the chain.
		if (percent >= 40 && percent < 60) {
			canvas.drawBitmap(bitmap60,0,0,null);
		}
		else if (percent >= 20 && percent < 40) {
			canvas.drawBitmap(bitmap40,0,0,null);
		}
		else if (percent < 20 &&percent>0) {
			canvas.drawBitmap(bitmap20,0,0,null);
		}
		else if(percent ==0){
			canvas.drawBitmap(bitmapEmpty,0,0,null);
		}
	}

	public void setCurrentPrecent(int percent) {
		// The percentage is stored unchanged, and the redraw picks the bitmap.
		this.percent = percent;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the size always comes from bitmapFull.
		setMeasuredDimension(bitmapFull.getWidth(), bitmapFull.getHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init also creates a new Paint and decodes all six bitmaps again, replacing the recycled
		// ones.
		if (bitmapFull == null || bitmapFull.isRecycled()) {
			init();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// All six bitmaps are recycled here, and they become usable again only after
		// onAttachedToWindow reloads them.
		recycleBitmap(bitmapFull);
		recycleBitmap(bitmapEmpty);
		recycleBitmap(bitmap20);
		recycleBitmap(bitmap40);
		recycleBitmap(bitmap60);
		recycleBitmap(bitmap80);
	}
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
