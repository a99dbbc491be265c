/*
 * A press button drawn as a bitmap. It shows the normal image, switches to the pressed image on
 * touch down, and switches back on release, on cancel, or when the finger moves outside the image.
 * Each change is reported through the BoolCallback given to setSide. setSide picks the left image
 * pair (side 0) or the right pair, while initView loads the left pair at construction.
 * currentBitmap holds whichever of the two images is shown, and every state change posts a redraw.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.callback.BoolCallback;

public class BulletsView extends View {

    private Paint paint;
    /**
     * These hold the size of the left normal bitmap loaded in initView. setSide does not update
     * them, so measuring and the move hit test keep using this size.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    private BoolCallback listener;
    private Bitmap currentBitmap;//normalBitmap, pressedBitmap,不同时显示
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    public BulletsView(Context context) {
        super(context);
        initView(context);
    }

    public BulletsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BulletsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }


    public void initView(Context context) {
        paint = new Paint();
        normalBitmap = loadBitmap(R.drawable.x9_left_bullets0);
        pressedBitmap = loadBitmap(R.drawable.x9_left_bullets1);
        currentBitmap = normalBitmap;//默认画normal bitmap
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        bitmapHeight = normalBitmap.getHeight();
        bitmapWidth = normalBitmap.getWidth();
        // postInvalidate can be called from any thread; here it schedules the first draw.
        postInvalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY uses the given size; AT_MOST and UNSPECIFIED both use the bitmap size. For
        // example, a 120×80 bitmap measures 120×80 even if the parent offers less room.
        int width = (widthMode == MeasureSpec.EXACTLY) ? widthSpecSize : bitmapWidth;
        int height = (heightMode == MeasureSpec.EXACTLY) ? heightSpecSize : bitmapHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBullet(canvas);

    }

    public void drawBullet(Canvas canvas) {
        // The bitmap is drawn unscaled at the top-left, so an EXACTLY size larger than the bitmap
        // leaves the rest empty.
        canvas.drawBitmap(currentBitmap, 0, 0, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer-index bits of multi-pointer actions, so those match none of
        // the branches and change nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentBitmap = pressedBitmap;
            postInvalidate();
            // The listener is null until setSide provides one, so only the image changes before
            // then.
            if (listener != null) listener.onPressChanged(true);
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                resetBullet();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Rect r = new Rect(0, 0, bitmapWidth, bitmapHeight);
                // Staying inside keeps the pressed state. Each move event outside calls
                // resetBullet again, repeating onPressChanged(false), and moving back inside does
                // not press the button again.
                if (isInside(event.getX(), event.getY(), r)) return true;
                resetBullet();
            }
        }
        // Returning true for every event makes the view keep receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    public void resetBullet() {
        currentBitmap = normalBitmap;
        postInvalidate();
        if (listener != null) {
            listener.onPressChanged(false);
        }
    }

    private boolean isInside(float x, float y, Rect r) {
        // The cast truncates toward zero, so x = -0.5 becomes 0 and still counts as inside.
        // Rect.contains leaves out the right and bottom edges, so x equal to bitmapWidth is
        // outside.
        return r.contains((int) x, (int) y);
    }

    public void setSide(int side, BoolCallback l) {
        // Any side other than 0 selects the right-hand images.
        if (side == 0) {
            normalBitmap = loadBitmap(R.drawable.x9_left_bullets0);
            pressedBitmap = loadBitmap(R.drawable.x9_left_bullets1);
        } else {
            normalBitmap = loadBitmap(R.drawable.x9_right_bullets0);
            pressedBitmap = loadBitmap(R.drawable.x9_right_bullets1);
        }
        listener = l;
        // The button goes back to the normal image without calling the listener, even if it was
        // pressed.
        currentBitmap = normalBitmap;
        postInvalidate();
    }

}
