/*
 * An image view that loads a URL through Glide with a rounded-corner transform. init reads the
 * radius once from the roundCornerRadius attribute. setImage then builds a GlideRoundTransform
 * with that radius, or uses the transform's default constructor when the radius is 0.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.nearby.GlideRoundTransform;

public class RoundCornerImageView extends AppCompatImageView {

    private int mRadius;  // 圆角半径

    public RoundCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
            try {
                if (typedArray.hasValue(R.styleable.RoundCornerImageView_roundCornerRadius)) {
                    // The value is read as a plain int, not a dimension, so it reaches the
                    // transform unconverted; without the attribute, mRadius stays 0.
                    mRadius = typedArray.getInt(R.styleable.RoundCornerImageView_roundCornerRadius, 1);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setImage(String url) {
        GlideRoundTransform transform;
        // A radius of 0 means no radius was set, so the transform's own default applies.
        if (mRadius == 0) {
            transform = new GlideRoundTransform(this.getContext());
        } else {
            transform = new GlideRoundTransform(this.getContext(), mRadius);
        }
        // Loading under the application context ties the request to the app rather than to an
        // activity or fragment lifecycle. ALL keeps both the source image and the transformed
        // result in the disk cache.
        Glide.with(TPApplication.getAppContext())
                .load(url)
                .transform(transform)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(this);
    }
}
