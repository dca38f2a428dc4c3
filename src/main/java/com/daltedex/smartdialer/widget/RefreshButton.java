/*
 * A centred text view that draws an icon-font glyph and spins it with an endless rotation. Taps go
 * through click(), which starts the spin and then notifies the optional listener. The spin lasts
 * until the owner calls stopAnimate(), and the mAnimating flag keeps repeated taps from stacking
 * rotations.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.daltedex.smartdialer.attached.SkinManager;

/**
 * A refresh icon (a glyph of an icon font) that spins while something refreshes. A tap, or
 * click(), starts it spinning and tells the listener to refresh.
 */
public class RefreshButton extends TextView {

    public interface IOnRefreshStartListener {
        void onRereshStart();
    }

    /**
     * Optional; click() skips the notification while it is null.
     */
    private IOnRefreshStartListener mListener;
    /**
     * True from startAnimate() until stopAnimate(); it keeps a rotation that is already running
     * from being restarted.
     */
    private boolean mAnimating;

    public RefreshButton(Context context) {
        this(context, null);
    }

    public RefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Routes every tap through click(), so a tap and a call to click() behave the same.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
    }

    /**
     * The icon: a glyph of the typeface, at a text size in pixels.
     */
    public void setIcon(Typeface typeface, String glyph, float sizePx) {
        setTypeface(typeface);
        setText(glyph);
        // The size is taken in raw pixels, not scaled sp, so callers pass a value they have
        // already converted.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setIconColorRes(int colorRes) {
        // Uses a colour state list from the skin manager, so pressed or disabled states can carry
        // their own colours.
        setTextColor(SkinManager.getInst().getColorStateList(colorRes));
    }

    public void setOnRefreshStartListener(IOnRefreshStartListener listener) {
        mListener = listener;
    }

    /**
     * Spins the icon until stopAnimate().
     */
    public void startAnimate() {
        if (mAnimating) {
            return;
        }
        mAnimating = true;
        // A pivot at half the width and half the height turns the glyph about its centre; one turn
        // takes 800 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the speed even across the seam between repeats.
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopAnimate() {
        // Clearing the flag lets the next startAnimate() start a fresh rotation.
        mAnimating = false;
        clearAnimation();
    }

    /**
     * What a tap does: spin and refresh.
     */
    public void click() {
        // The spin starts before the listener runs, so a listener that finishes at once and calls
        // stopAnimate() leaves the icon still. The listener is told on every tap, even while the
        // icon is already spinning.
        startAnimate();
        if (mListener != null) {
            mListener.onRereshStart();
        }
    }
}
