/*
 * Paints solid-color strips below and to the right of each visible RecyclerView child, and
 * reserves room for them through item offsets. onDraw draws every bottom strip first and then
 * every right strip. getItemOffsets reads the span count from the layout manager, then uses
 * isLastRow and isLastColumn to drop the bottom or right inset for items on the grid's edge.
 * GridLayoutManager and both orientations of StaggeredGridLayoutManager are handled. For any other
 * layout manager, neither helper matches, so every item gets both insets.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * recycler view grid divider
 */

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Strip thickness in pixels, used both as the drawn width and as the item inset; the
     * constructor replaces the default.
     */
    private int dividerSize = 2;
    private Drawable divider;
    private Paint paint;

    public GridDividerDecoration(Context context, int dividerSize, int color) {
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The color argument is a color resource id, resolved here to an actual color value.
        paint.setColor(context.getResources().getColor(color));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawBottomDividers(canvas, parent);
        drawRightDividers(canvas, parent);
    }

    /**
     * Returns -1 when the layout manager is neither grid type; the helpers never take the modulo
     * in that case, because their branches are guarded by the same instanceof checks.
     */
    private int getSpanCount2(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public void drawBottomDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // Widening by dividerSize lets the bottom strip also fill the corner square beside the
            // right strip, which stops at the child's bottom. With a right edge of 100 and size 2,
            // the strip runs to 102.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            // When both a drawable and the paint exist, both fill the same rectangle, the paint on
            // top.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public void drawRightDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 3 spans, positions 2, 5 and 8 satisfy (pos + 1) % 3 == 0 and count as the last
            // column.
            if ((pos + 1) % spanCount == 0 && pos >= spanCount - 1) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // In a vertical staggered grid, columns follow the same position arithmetic as the
                // plain grid.
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // In a horizontal staggered grid, the last column is the trailing group. With 10
                // items and 3 spans, 10 - 10 % 3 = 9, so only position 9 qualifies; with 9 items
                // positions 6 to 8 do.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                // 如果是最后一列，则不需要绘制右边
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 10 items and 3 spans, positions from 9 on are in the last row. When the count
            // is an exact multiple of spanCount, the final spanCount positions form the last row.
            childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
            if (pos >= childCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount) {
                    return true;
                }
            } else {
                // In a horizontal staggered grid, rows and columns swap roles, so the
                // every-spanCount-th test marks the last row here.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // childCount here is the adapter's full item count, not the number of attached views, so
        // the last row is judged over the whole data set.
        int spanCount = getSpanCount2(parent);
        int childCount = parent.getAdapter().getItemCount();
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            // With 3 spans and 10 items, position 9 is in the last row but not the last column,
            // giving (0, 0, 2, 0) for size 2. Position 8 falls to the next branch and gets only a
            // bottom inset.
            outRect.set(0, 0, isLastColumn(parent, itemPosition, spanCount, childCount) ? 0 : dividerSize, 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }

}
