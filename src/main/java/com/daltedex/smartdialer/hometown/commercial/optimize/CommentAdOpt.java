/*
 * Makes the comment count view invisible and returns true when an ad model is set, the switch
 * under mKey is on and the Davinci switch is on. In any other case it changes nothing and returns
 * false.
 */
package com.daltedex.smartdialer.hometown.commercial.optimize;

import android.view.View;

import com.daltedex.smartdialer.hometown.views.VideoCommentCountView;

/**
 * The comment bar's ad rule: when its own switch and the switch of the ad's platform (the app's
 * own ads count as Davinci) are on, the comment count gives way to the ad.
 */
public class CommentAdOpt extends AbsAdOpt {
    private final VideoCommentCountView mCommentCountView;
    private final String mKey;

    public CommentAdOpt(VideoCommentCountView commentCountView, String key) {
        mCommentCountView = commentCountView;
        mKey = key;
    }

    @Override
    public boolean execute(Object param) {
        if (mAdModel == null || !isOn(mKey) || !isOn(mDavinciKey)) {
            return false;
        }
        // INVISIBLE hides the count while keeping its space in the layout.
        mCommentCountView.setVisibility(View.INVISIBLE);
        return true;
    }
}
