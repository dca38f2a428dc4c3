/*
 * Draws a ring with a dot on it; while the animator made by startRoll runs, the dot goes round
 * once every TURN_MILLIS. The animator writes mAngle and invalidates, and onDraw turns mAngle into
 * the dot's position. stopRoll, which also runs on detach from the window, cancels the animator so
 * a detached view stops animating.
 */
package com.daltedex.smartdialer.nearby;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ball that rolls while a match is looked for: a ring with a dot running round it.
 */
public class ScrollTrackerBall extends View {
    /**
     * One full revolution in milliseconds; the animator repeats at this pace without end.
     */
    private static final long TURN_MILLIS = 1200;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mRoller;
    private float mAngle;

    public ScrollTrackerBall(Context context) {
        this(context, null);
    }

    public ScrollTrackerBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.parseColor("#F8BBD0"));
        mDotPaint.setColor(Color.parseColor("#EC407A"));
    }

    public void startRoll() {
        // A second call while rolling is ignored, so two animators never drive the angle at once.
        if (mRoller != null && mRoller.isRunning()) {
            return;
        }
        mRoller = ValueAnimator.ofFloat(0f, 360f);
        mRoller.setDuration(TURN_MILLIS);
        mRoller.setRepeatCount(ValueAnimator.INFINITE);
        // Linear so the dot moves at a steady speed instead of slowing near the end of each turn.
        mRoller.setInterpolator(new LinearInterpolator());
        mRoller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRoller.start();
    }

    public void stopRoll() {
        if (mRoller != null) {
            // Cancelling leaves mAngle where it was, so the dot stays at its last position;
            // clearing the field lets startRoll build a fresh animator.
            mRoller.cancel();
            mRoller = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRoll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from the smaller side so the drawing fits a view that is not square. Example:
        // 200 by 100 px gives size 100, a dot radius of 10 and a ring radius of 40, so ring plus
        // dot reach exactly 50 px from the centre.
        float size = Math.min(getWidth(), getHeight());
        float dot = size / 10f;
        float radius = size / 2f - dot;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRingPaint.setStrokeWidth(dot / 2f);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        double rad = Math.toRadians(mAngle);
        // Angle 0 puts the dot at the top (x offset sin 0 = 0, y offset -cos 0 = up), and growing
        // angles move it clockwise because screen y grows downward.
        canvas.drawCircle(cx + (float) (radius * Math.sin(rad)), cy - (float) (radius * Math.cos(rad)), dot, mDotPaint);
    }
}
