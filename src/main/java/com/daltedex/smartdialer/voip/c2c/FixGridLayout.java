/*
 * Measures every child to exactly a quarter of the offered width and to the set cell height, then
 * places child i at column i % 4 and row i / 4. The grid's own height is the row count times the
 * cell height, limited by the parent's spec.
 */
package com.daltedex.smartdialer.voip.c2c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells, four to a row, each as high as {@link #setCellHeight(int)} says.
 */
public class FixGridLayout extends ViewGroup {
    private static final int COLUMNS = 4;
    /**
     * Zero until setCellHeight is called, so the cells and the grid have no height before then.
     */
    private int mCellHeight;

    public FixGridLayout(Context context) {
        super(context);
    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellHeight(int cellHeight) {
        mCellHeight = cellHeight;
        // Remeasures, because both the child heights and the grid height depend on this value.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division can leave up to three pixels unused at the right: a width of 1003 gives
        // cells of 250.
        int cellWidth = width / COLUMNS;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        }
        // Rounds up: 5 children need (5 + 3) / 4 = 2 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the laid-out bounds, which may differ from the measured width.
        int cellWidth = (r - l) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % COLUMNS) * cellWidth;
            int top = (i / COLUMNS) * mCellHeight;
            child.layout(left, top, left + cellWidth, top + mCellHeight);
        }
    }
}
