/*
 * Draws the view's text itself on one line and, while scrolling is on, moves it left by speed
 * pixels per frame. Once the text has moved half its own width past the start, it restarts at its
 * start position. layoutText rebuilds the geometry from the current text and paint, and setText
 * and each restart run it again. onDraw draws the text, moves scrollX on and calls invalidate to
 * ask for the next frame, and clicks turn scrolling on and off.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {

	public static final String TAG = AutoScrollTextView.class.getSimpleName();

	/** 文本宽度 */
	private float textWidth = 0;
	/** 起始点的x坐标 */
	private float startX = 0;
	/** 已滚动的距离 */
	private float scrollX = 0;
	/** 基线位置坐标 */
	private float baselineY = 0;
	/** 滚动结束时的x坐标 */
	private float endX = 0;
	/** 滚动重置阈值 */
	private float resetX = 0;
	/** 是否滚动 */
	public boolean isScroll = false;
	/** 滚动文字画笔 */
	private Paint paint = null;

	/** 文字内容 */
	private CharSequence text = "";
	/** 文字滚动速度 */
	private float speed = 0.5f;
	/** 字体色 */
	private int mTextColor = 0xffff8800;
	// 滚动轮数计数
	private int roundCount = 0;

	public int getTextColor() {
		return mTextColor;
	}

	@Override
	public void setTextColor(int color) {
		// Keeps the colour so layoutText can apply it again later; paint stays null until
		// layoutText has run once.
		this.mTextColor = color;
		super.setTextColor(color);
		if (paint != null) {
			paint.setColor(color);
		}
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public AutoScrollTextView(Context context) {
		super(context);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}


	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * The view is its own click listener, so a tap calls onClick, which flips isScroll.
	 */
	private void initView() {
		setOnClickListener(this);
		setGravity(Gravity.CENTER);
		layoutText(0);
	}

	/**
	 * 初始化
	 */
	public void layoutText(float x) {
		text = super.getText();
		paint = super.getPaint();
		text=getText().toString();
		textWidth = paint.measureText(text.toString());
		startX = getWidth();
		// Only x sets the start position; the width read on the line above is replaced here.
		startX=x;
		// Starting scrollX at textWidth makes the drawing position endX - scrollX equal startX
		// exactly.
		scrollX = textWidth;
		endX = startX + textWidth;
		// This is the restart point. With x = 0 and 200 px of text, resetX is 300, so the text
		// restarts once it is drawn further left than -100, which is half its width past the
		// start.
		resetX = startX + textWidth * (1.5f);
		// The baseline is estimated as text size plus top padding, because the text is placed by
		// hand and not by the superclass layout.
		baselineY = getTextSize() + getPaddingTop();
		paint.setColor(mTextColor);
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		isScroll = true;
		invalidate();
	}

	/**
	 * 停止滚动
	 */
	public void stopScroll() {
		isScroll = false;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// initView runs layoutText, so paint is set once construction ends.
		if (paint != null) {
			// The drawing x is endX - scrollX, which drops by speed on every frame. The superclass
			// onDraw is not called, so this text is the only thing drawn.
			canvas.drawText(text, 0, text.length(), endX - scrollX, baselineY, paint);
			if (isScroll) {
				scrollX += speed;
				// With speed 0.5 and 200 px of text, scrollX goes from 200 to past 300 in 201
				// frames. Then layoutText(0) reads the text again, and scrollX goes back to
				// textWidth, so drawing starts again at x = 0.
				if (scrollX > resetX) {
					// roundCount counts restarts and drops back to 0 when it reaches the text's
					// length.
					roundCount++;
					if(roundCount==text.length()){
						roundCount=0;
					}
					layoutText(0);
					scrollX = textWidth;
				}
				// Asking for another draw from inside onDraw keeps the animation going until
				// isScroll is false.
				invalidate();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (isScroll) {
			stopScroll();
		} else {
			startScroll();
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		// The new text is measured again and its position goes back to 0, so a scroll in progress
		// starts over with the new width.
		layoutText(0);
	}

}
