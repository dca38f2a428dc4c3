/*
 * A process-wide singleton that passes like changes on to registered listeners. Views register,
 * whoever changes a like calls notifyLikeStatusChange, and every listener gets the status, the new
 * count and the tweet id on the caller's thread.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.listener.ILikeStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the signed-in user likes or unlikes a tweet.
 */
public class LikeManager {
    private static final LikeManager sInstance = new LikeManager();
    private final List<ILikeStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static LikeManager getInstance() {
        return sInstance;
    }

    public void registerLikeStatusListener(ILikeStatusListener listener) {
        // The contains check keeps a listener from being added twice, so no listener is called
        // twice for one change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLikeStatusListener(ILikeStatusListener listener) {
        mListeners.remove(listener);
    }

    public void notifyLikeStatusChange(int likeStatus, int likeCount, String tweetId) {
        for (ILikeStatusListener listener : mListeners) {
            listener.onLikeStatusChange(likeStatus, likeCount, tweetId);
        }
    }
}
