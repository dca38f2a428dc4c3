/*
 * Displays a tweet's comment count beside an icon-font glyph. The icon and count come from an
 * inflated layout. When the tweet has no comments, the word "评论" stands in for the number.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.andes.ui.widgets.IconFontTextView;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.zenvafen.matrix_battery.R;

/**
 * A tweet's comment count with its icon ("评论" when there is none).
 */
public class CommentCountView extends LinearLayout {
    /**
     * Both fields are protected so subclasses can restyle them after this constructor has inflated
     * and found them.
     */
    protected final IconFontTextView mIcon;
    protected final TextView mCount;

    public CommentCountView(Context context) {
        this(context, null);
    }

    public CommentCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_comment_count_view, this);
        mIcon = (IconFontTextView) findViewById(R.id.comment_count_icon);
        mCount = (TextView) findViewById(R.id.comment_count_text);
        // The icon view needs the ICON2_V6 icon font, or its glyph text would show as plain
        // letters.
        mIcon.setTypeface(TouchPalTypeface.ICON2_V6);
    }

    public void bindComments(TweetModel tweetModel) {
        int count = tweetModel.tweet.commentCount;
        // A count of 12 shows "12". Zero, or any negative value, shows "评论" instead of a number.
        mCount.setText(count > 0 ? String.valueOf(count) : "评论");
    }
}
