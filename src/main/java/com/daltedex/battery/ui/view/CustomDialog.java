/*
 * Inflates R.layout.dialog_custom once in the constructor and keeps its four views, so the fluent
 * setters only fill them in; chain the setters, then call show. The OK button has no click
 * listener until setButtonClickListener gives it one, and that listener must dismiss the dialog
 * itself if it should close.
 */
package com.daltedex.battery.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.battery.R;

/**
 * A confirmation dialog showing an app's icon, its name and a message over an OK button.
 */
public class CustomDialog extends Dialog {
    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mText;
    private final View mButton;

    public CustomDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        mIcon = (ImageView) findViewById(R.id.dialog_icon);
        mName = (TextView) findViewById(R.id.dialog_name);
        mText = (TextView) findViewById(R.id.dialog_text);
        mButton = findViewById(R.id.dialog_button);
    }

    public CustomDialog setButtonClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
        return this;
    }

    public CustomDialog setIcon(Bitmap icon) {
        mIcon.setImageBitmap(icon);
        return this;
    }

    public CustomDialog setName(String name) {
        mName.setText(name);
        return this;
    }

    public CustomDialog setText(String text) {
        mText.setText(text);
        return this;
    }
}
