/*
 * Draws the top of a profile from the screen's ProfileUser. It fills the nickname, builds a
 * subtitle from gender and age group, and loads the picture with Glide on each info change.
 */
package com.daltedex.smartdialer.profile.uitools.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.profile.model.ProfileUser;
import com.daltedex.smartdialer.profile.uitools.ProfileBaseLayout;

/**
 * The top of a profile, as tall as it is wide: the user's banner picture (the avatar when there is
 * no banner) with the nickname, gender and age group over it. The shade under the top bar shows
 * while the bar itself is transparent.
 */
public class ProfileBannerView extends ProfileBaseLayout {
    private ImageView mImage;
    private TextView mNickname;
    private TextView mSubtitle;

    public ProfileBannerView(Context context) {
        super(context);
    }

    public ProfileBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.profile_banner, this);
        mImage = (ImageView) findViewById(R.id.profile_banner_image);
        mNickname = (TextView) findViewById(R.id.profile_banner_nickname);
        mSubtitle = (TextView) findViewById(R.id.profile_banner_subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the given height and uses the width as an exact height, so the view is square.
        // For example, a width of 1080 px gives a height of 1080 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onInfoChanged() {
        ProfileUser user = mMainTabDelegate.getProfileManager().getUser();
        mNickname.setText(user.nickname);
        StringBuilder subtitle = new StringBuilder();
        if (!TextUtils.isEmpty(user.gender)) {
            // Shows "男" for male and "女" for female; any other gender text is shown as given.
            subtitle.append(TextUtils.equals(user.gender, "male") ? "男" : TextUtils.equals(user.gender, "female") ? "女" : user.gender);
        }
        if (!TextUtils.isEmpty(user.agegroup)) {
            // The separator goes in only when gender was added. Gender female and age group A give
            // "女 · A"; with no gender the subtitle is just "A".
            subtitle.append(subtitle.length() > 0 ? " · " : "").append(user.agegroup);
        }
        mSubtitle.setText(subtitle);
        // Hidden when both parts are empty, so no blank line shows under the name.
        mSubtitle.setVisibility(subtitle.length() > 0 ? VISIBLE : GONE);
        String picture = TextUtils.isEmpty(user.banner) ? user.avatar : user.banner;
        // With neither banner nor avatar, nothing is loaded and mImage keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(picture)) {
            Glide.with(getContext()).load(picture).centerCrop().into(mImage);
        }
    }

    /**
     * The shade is only needed while the top bar is transparent.
     */
    public void onTopBarShown(boolean shown) {
        // INVISIBLE rather than GONE keeps the shade's space in the layout, so showing the bar
        // does not shift the banner's contents.
        findViewById(R.id.profile_banner_shade).setVisibility(shown ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void destroy() {
    }
}
