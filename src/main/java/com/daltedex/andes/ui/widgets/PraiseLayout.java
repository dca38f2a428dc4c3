/*
 * Builds a horizontal row of fixed-size avatar views from a list of image URLs, and bind rebuilds
 * the whole row on each call. Every avatar after the first gets a negative left margin, so it
 * overlaps its left neighbour. It is drawn on top of that neighbour because LinearLayout draws its
 * children in order.
 */
package com.daltedex.andes.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.battery.utils.DimentionUtil;

import java.util.List;

/**
 * A row of small round avatars, each overlapping the one before it.
 */
public class PraiseLayout extends LinearLayout {
    private static final int AVATAR_DP = 24;
    private static final int OVERLAP_DP = 8;

    public PraiseLayout(Context context) {
        super(context);
        init();
    }

    public PraiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Shows one avatar for each URL, in the order given.
     */
    public void bind(List<String> avatars) {
        // Clearing first makes a second bind replace the row instead of appending to it, and a
        // null list leaves the row empty.
        removeAllViews();
        if (avatars == null) {
            return;
        }
        int size = DimentionUtil.dp2px(AVATAR_DP);
        for (int i = 0; i < avatars.size(); i++) {
            ContactPhotoView avatar = new ContactPhotoView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            // Each avatar after the first moves left by OVERLAP_DP, so three avatars take 24 + 16
            // + 16 = 56 dp of width.
            lp.leftMargin = i == 0 ? 0 : -DimentionUtil.dp2px(OVERLAP_DP);
            addView(avatar, lp);
            avatar.setImage(avatars.get(i));
        }
    }
}
