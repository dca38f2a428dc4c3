/*
 * Builds a height animation that reveals a view by growing it from zero to the height its content
 * needs at its parent's width. As soon as the animation is built, the view is made visible at zero
 * height, so the caller should start the returned animation on that view right away.
 */
package com.daltedex.smartdialer.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationUtil {

    /**
     * Grows the view from no height to its measured height in that many milliseconds.
     */
    public static Animation createExpandAnimation(final View view, int duration) {
        // The parent must already be laid out, because its width fixes the measurement. The height
        // spec is unbounded, so the view reports its full content height.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height returns to WRAP_CONTENT, so later content changes
                // still resize the view. Before that it scales, e.g. a target of 200 at time 0.25
                // gives 50 pixels.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (target * interpolatedTime);
                view.requestLayout();
            }
        };
        animation.setDuration(duration);
        return animation;
    }
}
