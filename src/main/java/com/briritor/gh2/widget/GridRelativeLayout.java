/*
 * Draws an optional grid overlay under the children of a RelativeLayout. setGrid stores the row
 * and column counts, the grid size, and a diagonal flag, then turns the grid on. clearGrid turns
 * it off, and each of them calls postInvalidate so the overlay updates on the next frame. onDraw
 * draws only the interior lines, which split the given width and height into equal integer steps,
 * plus both diagonals when requested.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;

public class GridRelativeLayout extends RelativeLayout {

    private int columnCount = 0;
    private int rowCount = 0;
    private int lineOffset = 1;
    private boolean gridEnabled = false;
    private boolean showDiagonal = false;
    private int gridWidth;
    private int gridHeight;

    public GridRelativeLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, and this flag lets the grid be drawn.
        setWillNotDraw(false);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.gh2_grid));
        paint.setStrokeWidth(1);

        // Steps use integer division; for example, 4 rows over 900 px give a step of 300, with
        // lines at 299 and 599 after lineOffset.
        int stepH = gridHeight / (rowCount - 1);
        int stepW = gridWidth / (columnCount - 1);
        if (gridEnabled) {
            // 绘制横线
            for (int i = 0; i < rowCount; i++) {
                // The first and last indices are skipped, so only interior lines are drawn and the
                // edges of the grid are left bare.
                if (i == 0 || i >= rowCount - 1) {
                    continue;
                }
                canvas.drawLine(0, i * stepH - lineOffset, gridWidth, i * stepH - lineOffset, paint);
            }
            // 绘制竖线
            for (int i = 0; i < columnCount; i++) {
                if (i == 0 || i >= columnCount - 1) {
                    continue;
                }
                canvas.drawLine(i * stepW - lineOffset, 0, i * stepW - lineOffset, gridHeight, paint);
            }
            // 如果设置了对角线，则绘制对角线
            if (showDiagonal) {
                // The diagonals span gridWidth by gridHeight, not the view's measured size.
                canvas.drawLine(0, gridHeight, gridWidth, 0, paint);
                canvas.drawLine(gridWidth, gridHeight, 0, 0, paint);
            }
        }
    }

    /**
     * 设置网格参数
     */
    public void setGrid(int rowCount, int columnCount, int centerX, int centerY, boolean showDiagonal) {
        // centerX and centerY are stored as the grid's width and height, measured from the
        // top-left corner.
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.gridWidth=centerX;
        this.gridHeight=centerY;
        this.gridEnabled = true;
        this.showDiagonal = showDiagonal;
        postInvalidate();
    }

    public void clearGrid() {
        // The grid parameters are kept, so a later setGrid call replaces them and turns the grid
        // back on.
        gridEnabled = false;
        postInvalidate();
    }

}
