/*
 * Shows a panorama shot-count hint over an inflated layout and can rotate that layout. Callers
 * show or hide the hint with setPanoramaNumberView, refresh its text with updateProgress, and turn
 * the content with setViewRotation.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.widget.StrokeTextView;

public class Gh2PanoramaStartView extends RelativeLayout {
    private View rootView;
    private StrokeTextView numberHintView;
    private Context context;

    public Gh2PanoramaStartView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public Gh2PanoramaStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);

    }

    private void initView(Context context) {
        // The layout is inflated without a parent and then added as this view's only child, so
        // rootView is the child, not this layout.
        rootView = LinearLayout.inflate(context, R.layout.gh2_layout_panorama_start, null);
        this.addView(rootView);
        numberHintView = (StrokeTextView) rootView.findViewById(R.id.gh2_stv_panorama_number_hint);
    }

    public void updateProgress(int shootNumber, final int totalNumber) {
        // A progress update always makes the hint visible, even if it was hidden before.
        if (numberHintView.getVisibility() != VISIBLE)
            numberHintView.setVisibility(VISIBLE);
        // The format string receives the shot index and total in that order; for example, 3 and 9
        // fill its two placeholders.
        numberHintView.setText(String.format(context.getString(R.string.gh2_panorama_shoot_number) + "", shootNumber, totalNumber));
    }

    public void setPanoramaNumberView(int visiable) {
        numberHintView.setVisibility(visiable);

    }

    /**
     * Only the inflated child is rotated, so this layout's own bounds and orientation stay as they
     * are.
     */
    public void setViewRotation(int rotation) {
        rootView.setRotation(rotation);
    }
}
