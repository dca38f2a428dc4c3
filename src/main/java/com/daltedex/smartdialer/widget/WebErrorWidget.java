/*
 * Builds, in its constructor alone, a full-size, centred vertical layout with a message, a retry
 * button and a settings button. The two listeners are attached as given. showSettings only sets
 * the settings button's visibility, so that button is always created.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * What a web page shows when it failed to load: a message, a retry button and, when asked for,
 * a button to the network settings.
 */
public class WebErrorWidget extends LinearLayout {

    public WebErrorWidget(Context context, View.OnClickListener retryListener,
                          View.OnClickListener settingsListener, boolean showSettings) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Fills its parent, so it can cover the whole area where the page would be.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Background and message colours come from resources, so they follow the app's colour
        // definitions.
        setBackgroundColor(getResources().getColor(R.color.web_error_bg));

        TextView message = new TextView(context);
        message.setText(R.string.web_error_message);
        message.setTextColor(getResources().getColor(R.color.web_error_text));
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button retry = new Button(context);
        // Fixed ids let callers find the buttons after construction.
        retry.setId(R.id.web_error_retry);
        retry.setText(R.string.web_error_retry);
        retry.setOnClickListener(retryListener);
        addView(retry, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button settings = new Button(context);
        settings.setId(R.id.web_error_settings);
        settings.setText(R.string.web_error_settings);
        settings.setOnClickListener(settingsListener);
        // GONE rather than INVISIBLE, so a hidden settings button takes no space and the message
        // and retry button stay centred.
        settings.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        addView(settings, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
