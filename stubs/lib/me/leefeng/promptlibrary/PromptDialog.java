/*
 * Builds one non-cancellable dialog, a spinner and white text on a rounded dark box, at the first
 * showLoading call; later calls only change the text and reshow it, and dismissImmediately hides
 * it if shown.
 */
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for PromptLibrary's PromptDialog (the library is not served): a loading prompt with a
 * text over the activity.
 */
public class PromptDialog {
    private final Activity mActivity;
    private Dialog mDialog;
    private TextView mText;

    public PromptDialog(Activity activity) {
        mActivity = activity;
    }

    /** Shows the prompt with this text (or changes the text of the one shown). */
    public void showLoading(String text) {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC000000);
            background.setCornerRadius(padding / 2f);
            box.setBackground(background);
            box.addView(new ProgressBar(mActivity));
            mText = new TextView(mActivity);
            mText.setTextColor(Color.WHITE);
            box.addView(mText);
            mDialog.setContentView(box);
            mDialog.setCancelable(false);
            if (mDialog.getWindow() != null) {
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        mText.setText(text);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissImmediately() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
