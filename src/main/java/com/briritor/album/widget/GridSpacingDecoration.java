/*
 * Puts an equal inset around every RecyclerView child and paints the gutters in one colour.
 * getItemOffsets reserves half the space on each side, so two neighbouring items together leave a
 * full gap. onDraw runs before the children are drawn: it fills a rectangle, grown by half the
 * space, under each visible child, and the child then covers all of it but the gutter.
 */
package com.briritor.album.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given pixels around each grid item, painted in the given colour.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final Paint paint = new Paint();

    public GridSpacingDecoration(Context context, int spacePx, int colorRes) {
        this.space = spacePx;
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halves: a space of 5 gives 2 px per side and a 4 px gap between neighbours.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The grown rectangle uses a float half, 2.5 for a space of 5. Only children attached
            // at draw time are painted.
            canvas.drawRect(child.getLeft() - space / 2f, child.getTop() - space / 2f,
                    child.getRight() + space / 2f, child.getBottom() + space / 2f, paint);
        }
    }
}
