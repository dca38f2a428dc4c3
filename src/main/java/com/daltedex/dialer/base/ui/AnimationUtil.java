/*
 * Shows a spinner by turning a GifImageView endlessly about its centre, and hides it by stopping
 * the turn and taking the view out of layout.
 */
package com.daltedex.dialer.base.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zenvafen.matrix_battery.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The loading indicator: a picture that turns while something loads.
 */
public class AnimationUtil {
    private static final long TURN_MS = 1000;

    public static void showLoading(GifImageView view) {
        if (view == null) {
            return;
        }
        // An image the layout already set is kept; only an empty view gets the default picture.
        if (view.getDrawable() == null) {
            // set as a drawable: GifImageView would decode a resource id as a GIF
            view.setImageDrawable(view.getResources().getDrawable(R.drawable.follow_loading));
        }
        view.setVisibility(View.VISIBLE);
        // Pivot 0.5, 0.5 of the view's own size is its centre; linear timing gives a steady turn
        // every second, with no easing.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(TURN_MS);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        view.startAnimation(turn);
    }

    public static void hideLoading(GifImageView view) {
        if (view == null) {
            return;
        }
        // clearAnimation detaches the endless turn; otherwise it would stay attached to the hidden
        // view.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
