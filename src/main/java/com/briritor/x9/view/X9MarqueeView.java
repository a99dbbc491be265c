/*
 * Scrolls a single status row, an icon plus a message, across a strip of fixed width by posting
 * itself as a Runnable every 8 ms. showError loads a FlightError's color choice, text and id and
 * measures the row. startMarquee begins the loop, which moves the row left by scrollSpeed pixels
 * per step. It calls onTick once when the row's trailing edge reaches the right side of the strip,
 * and calls applyMarquee and resets once the row is past the left edge. stopMarquee and
 * resetMarquee cancel pending steps, and state records the current phase.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.callback.ViewCallback;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.state.RecordState;

public class X9MarqueeView extends HorizontalScrollView implements Runnable {
    static int[] colors = {Color.BLUE, Color.RED, Color.BLACK, Color.WHITE, Color.YELLOW};
    private ViewCallback scrollListener;
    private int scrollX, scrollSpeed = 1;
    private int scrollDirection = 2;
    public RecordState state = RecordState.IDEL;
    private String errorMsg;
    /**
     * contentWidth is the measured width of the inflated row, and marqueeWidth is the strip width
     * read from dimens.
     */
    private int contentWidth, marqueeWidth;
    private LinearLayout contentLayout;
    private TextView errorText;
    private ImageView errorIcon;
    private boolean normal = true;
    private Context context;
    private int iconRes;


    public X9MarqueeView(Context context) {
        this(context, null);
    }

    public X9MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X9MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        errorIcon.setImageResource(iconRes);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The text color depends on normal, so setNormal has to run first, as showError does.
     */
    public void setErrorMsg(String errorMsg) {

        this.errorMsg = errorMsg;
        errorText.setText(errorMsg);
        if (!normal) {
            int color1 = context.getResources().getColor(R.color.mi_color_ff4c31);
            errorText.setTextColor(color1);
        } else {
            int color1 = context.getResources().getColor(R.color.album_item_bg);
            errorText.setTextColor(color1);
        }
        FontUtils.applyFont(getResources().getAssets(), errorText);
    }

    void initViews() {
        marqueeWidth = getResources().getDimensionPixelSize(R.dimen.x9_marqueeview_width);
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.x9_status_layout, null);
        addView(contentLayout);
        errorIcon = (ImageView) contentLayout.findViewById(R.id.img_error_icon);
        errorText = (TextView) contentLayout.findViewById(R.id.tv_errorMsg);
        // The row stays hidden until the first run step makes it visible.
        contentLayout.setVisibility(INVISIBLE);
    }

    public void showError(FlightError flightError) {
        setNormal(flightError.isNormal());
        setErrorMsg(flightError.getErrorMsg());
        setId(flightError.getMsgId());
        // MeasureSpec.getMode(0) is UNSPECIFIED, so both dimensions are measured at their natural
        // size.
        contentLayout.measure(View.MeasureSpec.getMode(0), 0);
        contentWidth = contentLayout.getMeasuredWidth();
        // A negative scroll shifts the row one strip width to the right, so it starts just outside
        // the visible area.
        scrollX = -marqueeWidth;
    }

    public void startMarquee() {
        state = RecordState.START;
        // Removing any pending step first keeps only one loop running; two would move the text
        // twice per tick.
        removeCallbacks(this);
        post(this);
    }

    public void stopMarquee() {
        removeCallbacks(this);
        state = RecordState.STOP;
    }

    public void resetMarquee() {
        state = RecordState.IDEL;
        removeCallbacks(this);
        setErrorMsg("");
        contentLayout.setVisibility(INVISIBLE);
    }

    public void setScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public void setScrollComplete(ViewCallback scrollComplete) {
        this.scrollListener = scrollComplete;
    }

    public int displayMode;

    @Override
    public void run() {
        // Only direction 2 moves the row. Any other value keeps reposting without scrolling.
        switch (scrollDirection) {
            case 2:
                contentLayout.scrollTo(scrollX, 0);
                contentLayout.setVisibility(VISIBLE);
                scrollX += scrollSpeed;
                int left = contentWidth;
                int right = scrollX + marqueeWidth;
                // True for exactly one step, when the row's right edge has just reached the
                // strip's right edge. For example, with contentWidth 500, marqueeWidth 300 and
                // speed 1, it fires at scrollX 200. scrollListener must be set.
                if (left <= right && right < left + scrollSpeed) {
                    scrollListener.onTick();
                }
                // Once the row is fully past the left edge, the view is handed to the listener,
                // and resetMarquee then hides the row and stops reposting.
                if (scrollX >= contentWidth) {
                    scrollListener.applyMarquee(this);
                    resetMarquee();
                    break;
                }
                // falls through to schedule the next step
            default:
                postDelayed(this, 8);
                break;
        }
    }
}
