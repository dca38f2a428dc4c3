/*
 * A text view that paints progress behind its own text. setProgress clamps and stores the value,
 * and onDraw fills the part done with the second drawable, then places a square marker at the
 * front edge before the text is drawn. Either drawable may be left unset, and that layer is then
 * skipped.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button whose text sits on a download progress: the second drawable fills the part done, the
 * progress drawable marks its front edge. The progress shows from 0 up to, not including, 100.
 */
public class UpdateProgressBar extends TextView {
    private static final int MAX = 100;

    private Drawable mProgressDrawable;
    private Drawable mSecondDrawable;
    /**
     * −1 means no progress was ever set, so onDraw paints nothing extra.
     */
    private int mProgress = -1;

    public UpdateProgressBar(Context context) {
        super(context);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and −5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        invalidate();
    }

    public void setSecondDrawable(Drawable drawable) {
        mSecondDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At exactly 100 only the text is drawn, the same as before any progress is set.
        if (mProgress >= 0 && mProgress < MAX) {
            int width = getWidth();
            int height = getHeight();
            // A width of 200 and a progress of 30 put the front edge at 60 px.
            int front = width * mProgress / MAX;
            if (mSecondDrawable != null) {
                mSecondDrawable.setBounds(0, 0, front, height);
                mSecondDrawable.draw(canvas);
            }
            if (mProgressDrawable != null) {
                int half = height / 2;
                // The marker is a square as wide as the view is high, centred on the front edge
                // and kept inside the view. With height 40 and width 200, a front edge at 60 gives
                // left 40, at 10 it clamps to 0, and at 190 it clamps to 160.
                int left = Math.max(0, Math.min(width - height, front - half));
                mProgressDrawable.setBounds(left, 0, left + height, height);
                mProgressDrawable.draw(canvas);
            }
        }
        // Drawn last so the text sits on top of the progress.
        super.onDraw(canvas);
    }
}
