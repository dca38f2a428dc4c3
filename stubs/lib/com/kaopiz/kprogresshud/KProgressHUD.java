package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for KProgressHUD (the library is not served), under the shortened names its callers
 * use: a dialog with a spinning indicator and a label over a dimmed screen.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private String mLabel;
    private boolean mCancellable = true;
    private float mDimAmount;
    private int mAnimationSpeed = 1;
    private Dialog mDialog;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    /** create */
    public static KProgressHUD a(Context context) {
        return new KProgressHUD(context);
    }

    /** setStyle: only the spinning indicator is drawn. */
    public KProgressHUD a(Style style) {
        return this;
    }

    /** setLabel */
    public KProgressHUD a(String label) {
        mLabel = label;
        return this;
    }

    /** setCancellable */
    public KProgressHUD a(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    /** setAnimationSpeed: turns of the indicator a second. */
    public KProgressHUD a(int speed) {
        mAnimationSpeed = speed;
        return this;
    }

    /** setDimAmount */
    public KProgressHUD a(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    /** show */
    public KProgressHUD a() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        box.setBackground(background);
        box.addView(new ProgressBar(mContext));
        if (mLabel != null) {
            TextView label = new TextView(mContext);
            label.setText(mLabel);
            label.setTextColor(Color.WHITE);
            label.setPadding(0, padding / 2, 0, 0);
            box.addView(label);
        }
        mDialog.setContentView(box);
        mDialog.setCancelable(mCancellable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(mDimAmount);
        }
        mDialog.show();
        return this;
    }

    /** dismiss */
    public void c() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
