/*
 * Adds one full-window overlay view to an activity's content frame. explode snapshots a view into
 * a bitmap, records where it sits relative to the overlay, and starts a one-second animator whose
 * progress drives onDraw. onDraw cuts each snapshot into a 12 by 12 grid and draws every piece
 * pushed away from the picture's centre and fading. When the animator ends, that explosion is
 * dropped from the list. Several explosions can run at once, each holding its own progress in the
 * shared list.
 */
package com.daltedex.battery.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer over the whole window. explode(view) hides the view and breaks its picture
 * into pieces that fly out from its centre and fade.
 */
public class ExplosionField extends View {
    private static final int GRID = 12;
    private static final long DURATION = 1000;

    private final List<Explosion> mExplosions = new ArrayList<>();
    private final Paint mPaint = new Paint();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        // Added as the last child of the content frame at its full size, so the field draws above
        // the activity's own views and covers the whole content area.
        ViewGroup content = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        content.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(View view) {
        // A view with zero width or height cannot be snapshotted, so it is only hidden, without an
        // animation.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));
            int[] viewAt = new int[2];
            int[] fieldAt = new int[2];
            // The difference of the two window positions places the picture in the field's own
            // coordinates, however deeply the view is nested.
            view.getLocationInWindow(viewAt);
            getLocationInWindow(fieldAt);
            final Explosion explosion = new Explosion(picture, viewAt[0] - fieldAt[0], viewAt[1] - fieldAt[1]);
            mExplosions.add(explosion);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores a progress from 0 to 1 and redraws the field.
                    explosion.progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the explosion and redrawing once more clears its last faded frame.
                    mExplosions.remove(explosion);
                    invalidate();
                }
            });
            animator.start();
        }
        // INVISIBLE hides the view but keeps its space in its layout.
        view.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect source = new Rect();
        RectF target = new RectF();
        for (Explosion explosion : mExplosions) {
            int w = explosion.picture.getWidth();
            int h = explosion.picture.getHeight();
            // One paint serves all explosions, so its alpha is set per explosion: 255 at progress
            // 0, 127 at 0.5, and 0 at the end.
            mPaint.setAlpha((int) (255 * (1 - explosion.progress)));
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    // Integer division splits any size into 12 near-equal cells. With w = 100 the
                    // column edges are 0, 8, 16 … 91, 100, so the cells cover every pixel.
                    source.set(col * w / GRID, row * h / GRID, (col + 1) * w / GRID, (row + 1) * h / GRID);
                    // A piece moves along the line from the picture's centre through its own
                    // centre, reaching 1.5 times that distance at progress 1. A piece centred 40
                    // px left of centre ends 60 px further left.
                    float dx = (source.centerX() - w / 2f) * explosion.progress * 1.5f;
                    float dy = (source.centerY() - h / 2f) * explosion.progress * 1.5f;
                    target.set(source);
                    target.offset(explosion.left + dx, explosion.top + dy);
                    canvas.drawBitmap(explosion.picture, source, target, mPaint);
                }
            }
        }
    }

    /**
     * Holds one running explosion: the snapshot, its top-left offset in the field, and the
     * animator's current progress.
     */
    private static class Explosion {
        final Bitmap picture;
        final int left;
        final int top;
        float progress;

        Explosion(Bitmap picture, int left, int top) {
            this.picture = picture;
            this.left = left;
            this.top = top;
        }
    }
}
