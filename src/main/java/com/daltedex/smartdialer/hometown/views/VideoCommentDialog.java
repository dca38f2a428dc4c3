/*
 * A bottom-anchored dialog for typing a comment over a video. The constructor builds a white
 * horizontal bar with 8 dp padding. setView fills it with cancel, the given EditText and send, and
 * makes it the content, so setView must run before show. show pins the window to the bottom at
 * full width with the keyboard shown, and tells VideoCommentVisibleListener true. Every dismissal
 * tells it false. The text typed goes to SendClickListen on each send tap.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.smartdialer.voiceavtor.entrance.index.video.VideoCommentVisibleListener;

/**
 * The comment input over a full-screen video: a cancel button, the input set with setView and a
 * send button at the bottom of the screen; the listener hears that comments are being written while it shows.
 */
public class VideoCommentDialog extends AppCompatDialog {
    private final VideoCommentVisibleListener mVisibleListener;
    /**
     * Built empty here and filled only in setView.
     */
    private final LinearLayout mBar;
    private EditText mInput;
    private SendClickListen mSendClickListen;

    /**
     * Told the text when the user taps send.
     */
    public interface SendClickListen {
        void onSendClick(String text);
    }

    public VideoCommentDialog(AppCompatActivity activity, int theme, VideoCommentVisibleListener listener) {
        super(activity, theme);
        mVisibleListener = listener;
        mBar = new LinearLayout(activity);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0xFFFFFFFF);
        // 8 dp in pixels, for example density 3 gives 24 px. The cast truncates any fraction.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        mBar.setPadding(padding, padding, padding, padding);
        // Runs on every dismissal, whether by cancel, send or back, so the listener always hears
        // false.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mVisibleListener.onVideoCommentVisible(false);
            }
        });
    }

    /**
     * The input the comment is typed in.
     */
    public void setView(EditText input) {
        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        cancel.setTextColor(0xFF757575);
        int cancelPadding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        cancel.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBar.addView(cancel);
        mInput = input;
        mInput.setHint("想说点啥...");
        // Zero width with weight 1 lets the input take all the width left between cancel and send.
        mBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView send = new TextView(getContext());
        send.setText("发送");
        send.setTextColor(0xFF03A9F4);
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        send.setPadding(padding, padding, padding, padding);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSendClickListen != null) {
                    // The listener gets the raw text, untrimmed and possibly blank.
                    mSendClickListen.onSendClick(mInput.getText().toString());
                }
                // The dialog closes only if the text has something besides whitespace. Otherwise
                // it stays open for more typing.
                if (mInput.getText().toString().trim().length() > 0) {
                    dismiss();
                }
            }
        });
        mBar.addView(send);
        setContentView(mBar);
    }

    public void setSendClickListen(SendClickListen sendClickListen) {
        mSendClickListen = sendClickListen;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Asks the window to show the soft keyboard, so typing can start without another tap.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        mVisibleListener.onVideoCommentVisible(true);
    }
}
