/*
 * A bottom input bar for writing a comment on a tweet or a reply to a comment. setCommentInfo must
 * run first: it stores the CommentBean and source type that onClick passes to
 * HometownTweetManager.publishTweetComment, and it sets the hint. Send is enabled only while the
 * input holds non-blank text. After a send the input is emptied and the keyboard hidden.
 * doShowKeyboard and doHideKeyboard move focus and the soft keyboard for the parent screen.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.zenvafen.matrix_battery.R;

/**
 * The comment bar under a tweet: an input and a send button. It comments on the tweet, or replies
 * to the comment it was set to ("回复 name"); sending publishes the text through
 * HometownTweetManager.
 */
public class CommentView extends LinearLayout implements View.OnClickListener {
    private final EditText mInput;
    private final TextView mSend;
    /**
     * The tweet and optional comment the next send targets. It is null until setCommentInfo, and a
     * send then does nothing.
     */
    private CommentBean mCommentBean;
    private int mSourceType;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_comment_view, this);
        mInput = (EditText) findViewById(R.id.comment_view_input);
        mSend = (TextView) findViewById(R.id.comment_view_send);
        mSend.setOnClickListener(this);
        // Send starts disabled because the input starts empty.
        mSend.setEnabled(false);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces counts as empty, so it keeps send disabled.
                mSend.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    /**
     * What the next comment answers; a reply shows "回复 name" as the hint.
     */
    public void setCommentInfo(CommentBean commentBean, int sourceType) {
        mCommentBean = commentBean;
        mSourceType = sourceType;
        // The hint is "写评论..." unless the bean has both a non-empty name and a non-null comment
        // id. Only then does it read "回复 " plus that name.
        mInput.setHint(TextUtils.isEmpty(commentBean.mCommentName) || commentBean.mCommentId == null
                ? "写评论..." : "回复 " + commentBean.mCommentName);
    }

    public void doShowKeyboard() {
        // Focus is requested first so the input is the focused view that showSoftInput targets.
        mInput.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void doHideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The keyboard is closed through the input's window token. The focus is then cleared
            // so the field no longer shows as active.
            manager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
        mInput.clearFocus();
    }

    @Override
    public void onClick(View v) {
        String text = mInput.getText().toString().trim();
        if (mCommentBean == null) {
            return;
        }
        // Blank text is refused with a toast. This second check covers a send reached while the
        // button state lags the text.
        if (text.isEmpty()) {
            ToastUtil.showMessage(getContext(), "不能发送空白评论！");
            return;
        }
        HometownTweetManager.getInst().publishTweetComment(getContext(), mCommentBean.mTweetId, mCommentBean.mCommentId,
                text, mSourceType);
        // Emptying the input fires the text watcher, which disables send again until new text is
        // typed.
        mInput.setText("");
        doHideKeyboard();
    }
}
