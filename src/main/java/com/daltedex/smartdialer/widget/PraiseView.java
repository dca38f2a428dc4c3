/*
 * Shows a short-lived "+1" label in a popup above a given view. show() colours the text by kind,
 * then places a transparent popup that passes touches through, lifted from the drop-down spot by
 * two anchor heights. It runs a rise and a fade together and dismisses the popup when they end.
 * The view is the popup's own content, so the animators change its translation and alpha directly.
 */
package com.daltedex.smartdialer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.battery.utils.DimentionUtil;

/**
 * The "+1" that rises from a praise button and fades away.
 */
@SuppressLint("AppCompatCustomView")
public class PraiseView extends TextView {
    /**
     * Length in milliseconds of both the rise and the fade, which run as one set.
     */
    private static final int DURATION = 800;

    /**
     * The praise's place: a nearby row (pink on white) or a module card (white on its picture).
     */
    public enum PraiseKind {
        Nearby, Others
    }

    public PraiseView(Context context) {
        super(context);
        setText("+1");
        setTextSize(14);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rises from above the anchor and fades out over 0.8 s.
     */
    public void show(View anchor, PraiseKind kind) {
        setTextColor(kind == PraiseKind.Nearby ? Color.parseColor("#EC407A") : Color.WHITE);
        // Each call builds a new popup with this view as its content, and the end listener below
        // is the only place it is dismissed.
        final PopupWindow popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A ColorDrawable of colour 0 is fully transparent, so only the text shows.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setTouchable(false);
        try {
            // showAsDropDown would put the popup under the anchor. Shifting it up by twice the
            // anchor's height puts it one height above the anchor's top: a 40 px anchor gives −80
            // px, so the popup's top sits 40 px above the anchor.
            popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
        } catch (RuntimeException e) {
            // the anchor's window is gone: no praise to show
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // The label climbs 20 dp while its alpha goes from 1 to 0.
        set.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0, -DimentionUtil.dp2px(20)),
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popup.dismiss();
            }
        });
        set.start();
    }
}
