/*
 * The tweet detail screen's callbacks: bindCommentData receives a page of comments and whether it
 * is the first fetch, and controlVideo is told whether to pause the video.
 */
package com.daltedex.smartdialer.hometown.contract;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;

/**
 * The tweet detail page: it binds pages of comments and pauses its video when asked.
 */
public interface TweetDetailContract {

    interface ITweetDetailView {
        void bindCommentData(TweetCommentResultBean tweetCommentResultBean, boolean isFirstFetch);

        void controlVideo(boolean isPause);
    }
}
