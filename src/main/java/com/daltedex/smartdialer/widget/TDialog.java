/*
 * A Dialog built on a fixed layout of title, content frame and button bar, where the constructor's
 * type picks which buttons show. setContentView is overridden to place views inside the frame
 * instead of replacing the window's content, and setTitle drives the custom title view.
 * getDefaultDialog combines these with a message layout. Both buttons start with a listener that
 * dismisses the dialog, and a caller's own listener replaces it.
 */
package com.daltedex.smartdialer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * The app's standard dialog: a title, a container for the content and, by type, no button (0),
 * a positive one (1) or a positive and a negative one (2). A button with no listener dismisses.
 */
public class TDialog extends Dialog {
    private final TextView mTitle;
    private final FrameLayout mContainer;
    private final TextView mPositiveBtn;
    private final TextView mNegativeBtn;

    public TDialog(Context context, int type) {
        super(context);
        // This must come before any content is set on the window, which is why it precedes the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the superclass version because the override below adds into mContainer, which is
        // still null at this point.
        super.setContentView(R.layout.dlg_standard);
        mTitle = (TextView) findViewById(R.id.dlg_title);
        mContainer = (FrameLayout) findViewById(R.id.dlg_container);
        mPositiveBtn = (TextView) findViewById(R.id.positiveBtn);
        mNegativeBtn = (TextView) findViewById(R.id.negativeBtn);
        // The type works by threshold. 0 or less hides both buttons and the bar, 1 shows only the
        // positive button, and 2 or more shows both.
        mPositiveBtn.setVisibility(type >= 1 ? View.VISIBLE : View.GONE);
        mNegativeBtn.setVisibility(type >= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.dlg_buttons).setVisibility(type >= 1 ? View.VISIBLE : View.GONE);
        // The shared default closes the dialog from either button. A caller's listener replaces
        // it, so that listener must dismiss the dialog itself if it should close.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mPositiveBtn.setOnClickListener(dismiss);
        mNegativeBtn.setOnClickListener(dismiss);
    }

    public static TDialog getDefaultDialog(Context context, int type, int titleRes, int messageRes) {
        return getDefaultDialog(context, type, context.getString(titleRes), context.getString(messageRes));
    }

    public static TDialog getDefaultDialog(Context context, int type, String title, String message) {
        TDialog dialog = new TDialog(context, type);
        dialog.setTitle(title);
        // The message goes into its own inflated layout, which setContentView then puts into the
        // frame.
        View content = View.inflate(context, R.layout.dlg_standard_message, null);
        ((TextView) content.findViewById(R.id.msg)).setText(message);
        dialog.setContentView(content);
        return dialog;
    }

    @Override
    public void setContentView(View view) {
        // The frame is cleared first, so only the latest content shows. That content fills the
        // frame's width and wraps its height.
        mContainer.removeAllViews();
        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(int layoutId) {
        setContentView(View.inflate(getContext(), layoutId, null));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // A null or empty title hides the title view; any other text shows it.
        mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    /**
     * Sets visibility directly, overriding what setTitle chose until the next setTitle call.
     */
    public void setTitleVisible(boolean visible) {
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getContainer() {
        return mContainer;
    }

    public void setPositiveBtnText(int textRes) {
        mPositiveBtn.setText(textRes);
    }

    public void setPositiveBtnText(String text) {
        mPositiveBtn.setText(text);
    }

    public void setPositiveBtnText(CharSequence text) {
        mPositiveBtn.setText(text);
    }

    public void setNegativeBtnText(int textRes) {
        mNegativeBtn.setText(textRes);
    }

    public void setNegativeBtnText(String text) {
        mNegativeBtn.setText(text);
    }

    public void setPositiveBtnBackground(int drawableRes) {
        mPositiveBtn.setBackgroundResource(drawableRes);
    }

    public void setOnPositiveBtnClickListener(View.OnClickListener listener) {
        mPositiveBtn.setOnClickListener(listener);
    }

    public void setOnNegativeBtnClickListener(View.OnClickListener listener) {
        mNegativeBtn.setOnClickListener(listener);
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }
}
