/*
 * A horizontal like button for a tweet: an icon-font glyph beside a count label. bindLikeStatus
 * copies the tweet's liked flag and like count into fields and paints the matching style. Each
 * later click flips that flag, moves the count by one, repaints, and hands the new state to
 * HometownTweetManager. After binding, the view keeps its own copy of the flag and count, so
 * repeated clicks work from those fields rather than from the model. Styled attributes supply the
 * colors used for the unliked state.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.ui.widgets.IconFontTextView;
import com.daltedex.andes.utils.ClickUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

public class LikeCountView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = LikeCountView.class.getSimpleName();
    private IconFontTextView mLikeIconView;
    private TextView mLikeCountView;

    private TweetModel mTweetModel;

    /**
     * Liked flag copied from the tweet, where 1 means liked and 0 means not liked; onClick flips
     * only between these two values.
     */
    private int mLikedStatus;
    private int mLikedCount;

    /**
     * Colors for the unliked state, read from the likeIconColor and likeCountColor attributes;
     * they stay 0 when the view is built from code or the attribute is absent.
     */
    private int mDefaultIconColor;
    private int mDefaultCountColor;

    public LikeCountView(Context context) {
        this(context, null);
    }

    public LikeCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.layout_like_view, this);
        mLikeIconView = findViewById(R.id.like_icon);
        mLikeCountView = findViewById(R.id.like_count);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LikeCountView);
            try {
                if (typedArray.hasValue(R.styleable.LikeCountView_likeIconColor)) {
                    mDefaultIconColor = typedArray.getInteger(R.styleable.LikeCountView_likeIconColor, 0);
                }
                if (typedArray.hasValue(R.styleable.LikeCountView_likeCountColor)) {
                    mDefaultCountColor = typedArray.getInteger(R.styleable.LikeCountView_likeCountColor, 0);
                }
            } finally {
                typedArray.recycle();
            }
        }

        // The unliked colors are applied here, so an unbound view already shows its defaults.
        mLikeIconView.setTextColor(mDefaultIconColor);
        mLikeCountView.setTextColor(mDefaultCountColor);
        setOnClickListener(this);
    }

    /**
     * tweetModel and its tweet must be non-null. mLikedCount becomes the count shown, which
     * onClick raises or lowers with the toggle.
     */
    public void bindLikeStatus(TweetModel tweetModel) {
        mTweetModel = tweetModel;
        mLikedStatus = mTweetModel.tweet.liked;
        mLikedCount = mTweetModel.tweet.likesCount;

        // A zero count fills the label format with an empty string instead of the digit 0.
        if (mLikedCount == 0) {
            mLikeCountView.setText(getContext().getString(R.string.hometown_milieu_holder_zan, ""));
        } else {
            mLikeCountView.setText(getContext().getString(R.string.hometown_milieu_holder_zan, String.valueOf(mLikedCount)));
        }

        if (mLikedStatus == 1) { //已点赞
            setLiked();
        } else { //未点赞
            setUnLiked();
        }
    }

    /**
     * The liked style uses a different icon typeface and glyph, and a fixed light blue for both
     * icon and count; the attribute colors are not used.
     */
    private void setLiked() {
        mLikeIconView.setTypeface(TouchPalTypeface.ICON4_V6);
        mLikeIconView.setText("y");
        mLikeIconView.setTextColor(getContext().getResources().getColor(com.daltedex.battery.R.color.light_blue_500));
        mLikeCountView.setTextColor(getContext().getResources().getColor(com.daltedex.battery.R.color.light_blue_500));
    }

    /**
     * The unliked style restores the colors taken from attributes in the constructor.
     */
    private void setUnLiked() {
        mLikeIconView.setTypeface(TouchPalTypeface.ICON2_V6);
        mLikeIconView.setText("D");
        mLikeIconView.setTextColor(mDefaultIconColor);
        mLikeCountView.setTextColor(mDefaultCountColor);
    }

    @Override
    public void onClick(View v) {
        // A click that ClickUtils reports as too fast within its 1000 ms window ends here, before
        // any state changes.
        if (ClickUtils.isFastClick(1000L)) {
            return;
        }

        // A logged-out user is sent to login, and nothing is toggled or sent.
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), this.getClass().getSimpleName());
            return;
        }

        if (mLikedStatus == 1) {
            mLikedStatus = 0;
            setUnLiked();
        } else if (mLikedStatus == 0) {
            mLikedStatus = 1;
            setLiked();
        }

        // The count follows the toggle: bound 5 unliked, a like shows 6; bound 5 liked, an unlike
        // shows 4. It is shown in the same words as when bound.
        mLikedCount += mLikedStatus == 1 ? 1 : -1;
        TLog.i(TAG, "onClick : mLikedCount=[%d], mLikedStatus=[%d]", mLikedCount, mLikedStatus);
        // The <= 0 check keeps a count that has fallen to zero or below from showing as a number;
        // the field itself still holds that value.
        if (mLikedCount <= 0) {
            mLikeCountView.setText(getContext().getString(R.string.hometown_milieu_holder_zan, ""));
        } else {
            mLikeCountView.setText(getContext().getString(R.string.hometown_milieu_holder_zan, String.valueOf(mLikedCount)));
        }
        // This runs after the UI update, so the new state is visible before the request is handed
        // off. It relies on mTweetModel having been set by bindLikeStatus.
        HometownTweetManager.getInst().likeTweet(mTweetModel, mLikedStatus);
    }
}
