/*
 * A plain FrameLayout with only the two standard view constructors. It adds no children, drawing
 * or behaviour of its own, so what it holds comes from its layout or its callers.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The task-center corner over a video: red-packet and treasure-box icons, their countdowns and a
 * hint bubble, stacked in one frame.
 */
public class VideoTaskView extends FrameLayout {

    public VideoTaskView(Context context) {
        super(context);
    }

    public VideoTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
