/*
 * Uses CommentCountView's inflated icon and count unchanged. Once the parent constructor has
 * created both views, it turns their text white.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The comment count over a full-screen video: white on the dark picture.
 */
public class VideoCommentCountView extends CommentCountView {

    public VideoCommentCountView(Context context) {
        this(context, null);
    }

    public VideoCommentCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Safe here because the parent constructor has already assigned both fields.
        mIcon.setTextColor(Color.WHITE);
        mCount.setTextColor(Color.WHITE);
    }
}
