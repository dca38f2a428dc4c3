/*
 * A FollowView whose text is always white, whatever the follow status. The background still comes
 * from the parent's choice for each status.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The follow button over a full-screen video: white words on the dark picture.
 */
public class VideoCommentFollowView extends FollowView {

    public VideoCommentFollowView(Context context) {
        this(context, null);
    }

    public VideoCommentFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshFollowStatus(int followStatus) {
        super.refreshFollowStatus(followStatus);
        // Runs after the parent's blue or grey color, replacing it for every status.
        setTextColor(Color.WHITE);
    }
}
