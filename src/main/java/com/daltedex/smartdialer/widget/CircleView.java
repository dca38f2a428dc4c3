/*
 * Draws one circle centred in the view with a single paint, whose colour and shadow the setters
 * change. The radius shrinks by the shadow radius so the shadow stays inside the bounds.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle as large as the view allows, with an optional drop shadow.
 */
public class CircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowRadius;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses a software layer, because setShadowLayer on shapes is not drawn by hardware
        // rendering on older API levels.
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void addShadow(int dx, int dy, int radius, int color) {
        mShadowRadius = radius;
        mPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 100 by 80 view with shadow radius 6 gets a radius of 40 - 6 = 34; the max below keeps
        // it from going negative.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mShadowRadius;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(radius, 0), mPaint);
    }
}
