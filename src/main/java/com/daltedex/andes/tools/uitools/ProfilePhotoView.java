/*
 * Draws a round profile photo and, when the badge is enabled, a filled circle over its top-right
 * corner. The badge color is read from SkinManager once, when the view is built.
 */
package com.daltedex.andes.tools.uitools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;

/**
 * A user's round profile photo, with an optional red badge dot at its top-right.
 */
public class ProfilePhotoView extends CircularPhotoView {
    private boolean mBadgeEnable;
    private Paint mBadgePaint;

    public ProfilePhotoView(Context context) {
        super(context);
        initBadge();
    }

    public ProfilePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    private void initBadge() {
        mBadgePaint = new Paint();
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setColor(SkinManager.getInst().getColor(com.daltedex.battery.R.color.red_500));
    }

    public void setBadgeEnable(boolean enable) {
        mBadgeEnable = enable;
        // invalidate makes onDraw run again, so the badge appears or goes away at once.
        invalidate();
    }

    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * Lets go of the photo, so its bitmap can be freed once the view is gone.
     */
    public void destroy() {
        setImageDrawable(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeEnable) {
            // The radius is an eighth of the shorter side, and the center sits one radius in from
            // the top and the right, so the dot touches both edges; an 80 by 80 view gets radius
            // 10 at (70, 10).
            float radius = Math.min(getWidth(), getHeight()) / 8.0F;
            canvas.drawCircle(getWidth() - radius, radius, radius, mBadgePaint);
        }
    }
}
