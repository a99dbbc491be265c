/*
 * Draws its image as a circle cropped to the centre, with an optional ring border, and darkens the
 * image while it is pressed. Each image setter turns the drawable into a Bitmap, and updateShader
 * builds a BitmapShader from it. updateShader also works out the circle and border radii and
 * updates the centre-crop matrix, and onDraw paints two circles from that state. Calls made before
 * the view is ready are held back with pendingSetup and replayed in initView.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.briritor.gh2.R;

public class CircleImageView extends AppCompatImageView {
    /**
     * Fixed to CENTER_CROP. setScaleType rejects any other value, and updateMatrix carries out the
     * crop itself.
     */
    private static final ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    private float borderRadius;
    private ColorFilter colorFilter;
    /**
     * The super constructor can call the image setters before the field initializers and initView
     * run. Until ready is true, updateShader only raises pendingSetup.
     */
    private boolean ready;
    private boolean pendingSetup;
    private final RectF drawRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = -16777216;
    private int borderWidth = 0;
    /**
     * A 4x5 colour matrix that subtracts 50 from red, green and blue and leaves alpha alone. It
     * darkens the image while it is pressed.
     */
    final float[] pressedColorMatrix = new float[]{
            1.0F, 0.0F, 0.0F, 0.0F, -50.0F,
            0.0F, 1.0F, 0.0F, 0.0F, -50.0F,
            0.0F, 0.0F, 1.0F, 0.0F, -50.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F
    };
    private boolean borderOverlay;

    public CircleImageView(Context context) {
        super(context);
        this.initView();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView,
                defStyleAttr, 0);
        // Defaults are a border width of 0, so no ring is drawn, black as the border colour, and
        // an image inset inside the border.
        this.borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        this.borderColor = typedArray.getColor(R.styleable.CircleImageView_border_color, -16777216);
        this.borderOverlay = typedArray.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        typedArray.recycle();
        System.out.println("CircleImageView -- 构造函数");
        this.initView();
    }

    private void initView() {
        // Calls super.setScaleType directly, because the override below doesn't pass any value to
        // the superclass.
        super.setScaleType(scaleType);
        this.ready = true;
        if (this.pendingSetup) {
            this.updateShader();
            this.pendingSetup = false;
        }
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * The same type is accepted silently and any other type throws.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != CircleImageView.scaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both a drawable and a shader exist, for example after a failed
        // bitmap conversion.
        if (getDrawable() != null && this.shader != null) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.circleRadius, this.imagePaint);
            if (this.borderWidth != 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.borderRadius, this.borderPaint);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and matrix depend on the view size, so they are rebuilt here.
        this.updateShader();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Changing only the colour leaves the geometry as it is, so a redraw is enough and the
        // shader isn't rebuilt.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            this.invalidate();
        }
    }

    public void setBorderColorResource(@ColorRes int borderColorRes) {
        this.setBorderColor(this.getContext().getResources().getColor(borderColorRes));
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        // Width and overlay change the radii and the inset, so they need a full updateShader.
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            this.updateShader();
        }
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay != this.borderOverlay) {
            this.borderOverlay = borderOverlay;
            this.updateShader();
        }
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        this.updateShader();
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every image path ends in drawableToBitmap plus updateShader, so the shader always
        // follows the drawable that was set last.
        this.bitmap = this.drawableToBitmap(drawable);
        System.out.println("setImageDrawable -- setup");
        this.updateShader();
    }

    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so setting the same filter instance again does nothing.
        // ImageView.clearColorFilter passes null, which lands here and removes the darkening.
        if (cf != this.colorFilter) {
            this.colorFilter = cf;
            this.imagePaint.setColorFilter(this.colorFilter);
            this.invalidate();
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // A null drawable returns null, and updateShader then keeps the old shader.
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap rendered;
                    // ColorDrawable and other drawables without intrinsic size are rendered into a
                    // 2x2 bitmap.
                    if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                        rendered = Bitmap.createBitmap(2, 2, CircleImageView.bitmapConfig);
                    } else {
                        rendered = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), CircleImageView.bitmapConfig);
                    }

                    Canvas canvas = new Canvas(rendered);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = rendered;
                } catch (OutOfMemoryError e) {
                    // out of memory: no bitmap is returned and the previous image is no longer drawn
                    this.shader = null;
                }
            }
        }
        return bitmap;
    }

    private void updateShader() {
        if (!this.ready) {
            this.pendingSetup = true;
        } else if (this.bitmap != null) {
            // CLAMP repeats the edge pixels if the scaled bitmap leaves any gap in the circle.
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.imagePaint.setAntiAlias(true);
            this.imagePaint.setShader(this.shader);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            this.viewRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
            // Uses half the border width per side, because a stroke is centred on its path. For a
            // 100x100 view with border 4, the radius is (100-4)/2 = 48, so the ring's outer edge
            // meets the view edge.
            this.borderRadius = Math.min((this.viewRect.height() - (float) this.borderWidth) / 2.0F, (this.viewRect.width() - (float) this.borderWidth) / 2.0F);
            this.drawRect.set(this.viewRect);
            // Without overlay the image area shrinks by the full border width on each side:
            // 100x100 with border 4 gives 92x92 and a circle radius of 46. With overlay the image
            // keeps radius 50 and the ring is drawn over it.
            if (!this.borderOverlay) {
                this.drawRect.inset((float) this.borderWidth, (float) this.borderWidth);
            }

            this.circleRadius = Math.min(this.drawRect.height() / 2.0F, this.drawRect.width() / 2.0F);
            this.updateMatrix();
            this.invalidate();
        }
    }

    private void updateMatrix() {
        float scale;
        float dx;
        float dy;
        this.matrix.set(null);
        // Compares aspect ratios by cross-multiplying. A bitmap that is wider than drawRect is
        // scaled to its height and centred on x, and otherwise it is scaled to its width and
        // centred on y.
        if ((float) this.bitmapWidth * this.drawRect.height() > this.drawRect.width() * (float) this.bitmapHeight) {
            scale = this.drawRect.height() / (float) this.bitmapHeight;
            // Example: a 200x100 bitmap in a 100x100 rect gives scale 1 and dx = (100-200)*0.5 =
            // -50, so 50 px are cut off from each side.
            dx = (this.drawRect.width() - (float) this.bitmapWidth * scale) * 0.5F;
            dy = 0.0F;
        } else {
            scale = this.drawRect.width() / (float) this.bitmapWidth;
            dx = 0.0F;
            dy = (this.drawRect.height() - (float) this.bitmapHeight * scale) * 0.5F;
        }

        this.matrix.setScale(scale, scale);
        // (int)(d + 0.5) rounds the offset to whole pixels, and adding left and top moves the
        // image into the inset rect.
        this.matrix.postTranslate((float) ((int) (dx + 0.5F)) + this.drawRect.left, (float) ((int) (dy + 0.5F)) + this.drawRect.top);
        this.shader.setLocalMatrix(this.matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed. performClick runs only on UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new filter instance is made on every press, so the reference check in
                // setColorFilter always lets it through.
                setColorFilter(new ColorMatrixColorFilter(pressedColorMatrix));
                break;
            case MotionEvent.ACTION_UP:
                clearColorFilter();
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }
        return true;
    }
    /**
     * Drops this view's reference to the bitmap and asks for a garbage collection. It doesn't call
     * recycle on the bitmap, and it skips a bitmap that is null or already recycled.
     */
    public void recycleBitmap () {
        try{
            if( null != bitmap && !"".equals(bitmap.toString()) && false == bitmap.isRecycled()){
                bitmap = null;
                System. gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
