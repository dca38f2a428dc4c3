/*
 * Keeps a target value and an animated shown value. setValue clamps the target and animates the
 * shown value towards it, and the same animator turns the wave's phase through one full cycle. So
 * the wave and the bubbles move only while an animation runs. onDraw derives all geometry from the
 * view size: an outer ring, a clipped disc holding sine-edged water at the shown level, optional
 * bubbles, and the target value as text. Recycle stops the animator when the screen goes away.
 */
package com.daltedex.battery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.battery.utils.Constant;

/**
 * A ring filled by a wave up to the value out of Constant.DEFAULT_MAX_VALUE, with the value as a
 * percent in the middle. A new value rises to its level over Constant.DEFAULT_ANIM_TIME while the
 * wave moves; bubbles rise through the water while setBubble(true).
 */
public class WaveProgressView extends View {
    private static final int BUBBLES = 6;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    /**
     * Display density, used to scale the Constant sizes into pixels.
     */
    private final float mDensity;

    private int mValue = Constant.DEFAULT_VALUE;
    /**
     * The level actually drawn; it lags mValue while the animator runs.
     */
    private float mShownValue = Constant.DEFAULT_VALUE;
    /**
     * Wave offset in radians, from 0 to 2π, set only by the animator.
     */
    private float mPhase;
    private boolean mBubble;
    private ValueAnimator mAnimator;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(Constant.DEFAULT_ARC_WIDTH * mDensity / 3);
        mArcPaint.setColor(Color.WHITE);
        mWavePaint.setColor(0xCCFFFFFF);
        mBubblePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Constant.DEFAULT_VALUE_SIZE * 2 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValue(int value) {
        // Out-of-range input is clamped: -5 becomes 0, and anything above DEFAULT_MAX_VALUE
        // becomes that maximum.
        mValue = Math.max(0, Math.min(value, Constant.DEFAULT_MAX_VALUE));
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from mShownValue rather than the old target lets an interrupted rise carry on
        // smoothly from where the water is.
        mAnimator = ValueAnimator.ofFloat(mShownValue, mValue);
        mAnimator.setDuration(Constant.DEFAULT_ANIM_TIME);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShownValue = (float) animation.getAnimatedValue();
                // The fraction 0 to 1 maps to one full cycle, so the final phase of 2π draws the
                // same wave shape as 0.
                mPhase = animation.getAnimatedFraction() * 2 * (float) Math.PI;
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void setBubble(boolean bubble) {
        mBubble = bubble;
        invalidate();
    }

    /**
     * Stops the animation; called when the screen goes away.
     */
    public void Recycle() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Nulling the field lets the next setValue start a fresh animator without cancelling a
            // dead one.
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (Constant.DEFAULT_SIZE * mDensity);
        // resolveSize keeps the default size unless the parent fixes the size exactly or caps it
        // lower.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float arc = mArcPaint.getStrokeWidth();
        // The ring is stroked at radius + arc/2 with width arc. It therefore spans radius to
        // radius + arc, and its outer edge touches the view's shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 2f - arc;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius + arc / 2, mArcPaint);

        // The water disc sits one stroke width inside the ring, leaving a clear gap between the
        // ring and the water.
        float inner = radius - arc;
        // Maps the shown value to a y position: 0 gives the bottom at cy + inner, and the maximum
        // gives the top at cy - inner. For example, cy = 150, inner = 100 and half the maximum
        // give a level of 150.
        float level = cy + inner - 2 * inner * mShownValue / Constant.DEFAULT_MAX_VALUE;
        float amplitude = Constant.DEFAULT_WAVE_HEIGHT * mDensity / 8;
        Path clip = new Path();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        mWavePath.reset();
        mWavePath.moveTo(cx - inner, cy + inner);
        // Samples every 4 px, and the angle advances 2π per inner, so two full waves span the
        // diameter. The path is closed along the bottom so the water below the wave fills.
        for (float x = cx - inner; x <= cx + inner; x += 4) {
            mWavePath.lineTo(x, level + amplitude * (float) Math.sin((x - cx) / inner * Math.PI * 2 + mPhase));
        }
        mWavePath.lineTo(cx + inner, cy + inner);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
        if (mBubble) {
            for (int i = 0; i < BUBBLES; i++) {
                float x = cx - inner / 2 + inner * i / BUBBLES;
                // Each bubble rises from the bottom by an offset taken modulo the water depth, so
                // it stays inside the water. Math.max keeps the divisor at least 1 when the water
                // is empty.
                float y = cy + inner - ((i * 37 + mPhase * 20) % Math.max(1, cy + inner - level));
                canvas.drawCircle(x, y, 3 * mDensity, mBubblePaint);
            }
        }
        // Restoring ends the circle clip before the text is drawn.
        canvas.restore();
        // Shows the target mValue at once, even while the water is still rising. The baseline is
        // lowered by a third of the text size so the digits sit near the centre.
        canvas.drawText(mValue + "%", cx, cy + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}
