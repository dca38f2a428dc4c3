/*
 * Pairs the tweet editor's callbacks for a publish that succeeds, or fails with a result code,
 * with the presenter that publishes an image or video tweet to a circle and drops its
 * subscriptions through unSubscribe.
 */
package com.daltedex.smartdialer.hometown.contract;

import com.daltedex.andes.photopickernew.data.MediaParam;

/**
 * The tweet editor and what publishes its tweet.
 */
public interface TweetPublishContract {

    interface ITweetPublishView {
        void showPublishTweetSuccessView();

        void showPublishTweetFailView(int resultCode);
    }

    interface ITweetPublishPresenter {
        void publishImageTweet(String circleId, String text, String imagePath);

        void publishVideoTweet(String circleId, String text, MediaParam mediaParam);

        void unSubscribe();
    }
}
