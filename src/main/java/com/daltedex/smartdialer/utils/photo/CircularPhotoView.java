/*
 * Draws the image clipped to a circle, with a ring behind it, or falls back to plain ImageView
 * drawing when circle mode is off. setImageDrawable turns the drawable into a bitmap, scales it to
 * the square canvas size and wraps it in a shader. onMeasure stores the measured width as that
 * size and rebuilds the shader when the width changes. onDraw paints the ring circle first and
 * then the shader-filled inner circle over it. Because setColor also replaces alpha, the ring
 * stays invisible until setBorderColor is given an opaque colour.
 */
package com.daltedex.smartdialer.utils.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.attached.SkinManager;

@SuppressLint("AppCompatCustomView")
public class CircularPhotoView extends ImageView {
    /**
     * Circle mode is on by default; setIsCircle(false) sends onDraw to the ImageView path.
     */
    private Boolean mIsCircle = Boolean.valueOf(true);
    private int mBorderWidth;
    /**
     * Side of the square drawing area in px, taken from the measured width. It stays 0 until the
     * first measure, and while it is 0 setImageDrawable neither scales nor builds a shader.
     */
    private int mCanvasSize;
    private Bitmap mBitmap;
    /**
     * Shader over the bitmap scaled to mCanvasSize; CLAMP repeats edge pixels if the circle
     * reaches past the bitmap.
     */
    private BitmapShader mShader;
    private Paint mPaint;
    private Paint mPaintBorder;

    public CircularPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Attributes are read after init() so that setBorderColor finds mPaintBorder already
        // created.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
        boolean hasBorder = a.getBoolean(R.styleable.CircularImageView_border, false);
        if(hasBorder) {
            // 4 dp converted to px and rounded to the nearest integer, e.g. density 2.0 gives 8.5,
            // which truncates to 8.
            int defaultBorderSize = (int)(4.0F * getContext().getResources().getDisplayMetrics().density + 0.5F);
            this.setBorderWidth(a.getDimensionPixelOffset(R.styleable.CircularImageView_border_width, defaultBorderSize));
            // The default -1 is opaque white as an ARGB int, so turning the border on without a
            // colour still shows a ring.
            this.setBorderColor(a.getColor(R.styleable.CircularImageView_border_color, -1));
        }
        boolean hasShadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
        if(hasShadow) {
            this.addShadow();
        }

        a.recycle();
    }

    public CircularPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    /**
     * Code-only construction reads no attributes, so the border width is 0 and the ring paint
     * stays transparent.
     */
    public CircularPhotoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaintBorder = new Paint();
        this.mPaintBorder.setAntiAlias(true);
        this.mPaintBorder.setColor(SkinManager.getInst().getColor(R.color.photo_border_color));
        // Keeps the themed RGB but zeroes the alpha, so the ring circle in onDraw paints nothing
        // until a colour with alpha is set.
        this.mPaintBorder.setAlpha(0);
    }

    public void setIsCircle(boolean isCircle) {
        this.mIsCircle = Boolean.valueOf(isCircle);
    }

    public void setBorderWidth(int borderWidth) {
        this.mBorderWidth = borderWidth;
    }

    public void setBorderColor(int borderColor) {
        if(this.mPaintBorder != null) {
            this.mPaintBorder.setColor(borderColor);
        }

    }

    public void addShadow() {
        // Blur radius 4 px, shifted 2 px down, drawn with the ring paint beneath the photo circle.
        this.mPaintBorder.setShadowLayer(4.0F, 0.0F, 2.0F, Color.BLACK);
    }

    /**
     * Scaling only happens after a measure; before that, the unscaled drawable is shown and
     * onMeasure builds the shader later. Any mismatch in either side forces a square scale, e.g. a
     * 96x64 drawable on a 120 px canvas is stretched to 120x120. A null drawable leaves any
     * earlier shader in place; onDraw then skips it because getDrawable() is null.
     */
    public void setImageDrawable(Drawable drawable) {
        this.mBitmap = this.drawableToBitmap(drawable);
        if(this.mBitmap != null && !this.mBitmap.isRecycled() && this.mCanvasSize > 0) {
            if(drawable.getIntrinsicWidth() != this.mCanvasSize || drawable.getIntrinsicHeight() != this.mCanvasSize) {
                this.mBitmap = Bitmap.createScaledBitmap(this.mBitmap, this.mCanvasSize, this.mCanvasSize, false);
                drawable = new BitmapDrawable(this.getResources(), this.mBitmap);
            }

            this.mShader = new BitmapShader(this.mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        super.setImageDrawable(drawable);
    }

    public void onDraw(Canvas canvas) {
        if(this.mIsCircle.booleanValue()) {
            // Example: canvas 100 with border 4 gives a radius of 46, so the ring circle has
            // radius 50 and shows as a 4 px band around the photo. Integer division means a 101 px
            // canvas centres the circles at 50.
            int radius = (this.mCanvasSize - this.mBorderWidth * 2) / 2;
            float x = (float)(this.mCanvasSize / 2);
            float y = (float)(this.mCanvasSize / 2);
            canvas.drawCircle(x, y, (float)(this.mBorderWidth + radius), this.mPaintBorder);
            if(this.mShader != null && this.getDrawable() != null) {
                this.mPaint.setShader(this.mShader);
                canvas.drawCircle(x, y, (float)radius, this.mPaint);
            }

        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.measureWidth(widthMeasureSpec);
        int height = this.measureHeight(heightMeasureSpec);
        // Only the width sets the canvas size; a taller or shorter height does not change the
        // circle.
        boolean hasChanged = this.mCanvasSize != width;
        this.mCanvasSize = width;
        if(this.mBitmap != null && !this.mBitmap.isRecycled() && hasChanged) {
            // The scaled copy feeds only the shader, and mBitmap keeps its pre-measure bitmap as
            // the source for the next rescale.
            Bitmap scaled = Bitmap.createScaledBitmap(this.mBitmap, this.mCanvasSize, this.mCanvasSize, false);
            this.mShader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        this.setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specValue = View.MeasureSpec.getSize(measureSpec);
        // Under UNSPECIFIED the previous canvas size is reused, which is 0 before any earlier
        // measure.
        return specMode != View.MeasureSpec.EXACTLY && specMode != View.MeasureSpec.AT_MOST?this.mCanvasSize:specValue;
    }

    private int measureHeight(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specValue = View.MeasureSpec.getSize(measureSpec);
        return specMode != View.MeasureSpec.EXACTLY && specMode != View.MeasureSpec.AT_MOST?this.mCanvasSize:specValue;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable == null) {
            return null;
        } else if(drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, so later scaling works from it rather than from a
            // rasterized copy.
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            // Any other drawable is rasterized at its intrinsic size. One with no size of its own (a
            // colour, an unsized shape) takes the canvas size, or 1 px before the first measure,
            // because Bitmap.createBitmap rejects zero or negative dimensions.
            int size = Math.max(this.mCanvasSize, 1);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the new bitmap, so the drawable fills it completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
