/*
 * A singleton relay for tweet changes. Code that deletes a tweet calls notifyTweetAction with
 * ACTION_DELETE and the tweet, the publisher calls notifyNewTweetPublish, and every registered
 * listener gets the matching callback.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.hometown.interfaces.ITweetActionListener;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when a tweet was deleted (action 1) and when a new one was published.
 */
public class TweetManager {
    /**
     * This is the only action code defined here; other values are passed through unchanged.
     */
    public static final int ACTION_DELETE = 1;
    private static final TweetManager sInstance = new TweetManager();
    private final List<ITweetActionListener> mListeners = new CopyOnWriteArrayList<>();

    public static TweetManager getInstance() {
        return sInstance;
    }

    public void registerTweetActionListener(ITweetActionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterTweetActionListener(ITweetActionListener listener) {
        mListeners.remove(listener);
    }

    public void notifyTweetAction(int actionType, TweetModel tweetModel) {
        // Iterates a copy-on-write snapshot, so a listener may unregister itself inside its
        // callback; listeners run on the caller's thread.
        for (ITweetActionListener listener : mListeners) {
            listener.onTweetActionChanged(actionType, tweetModel);
        }
    }

    public void notifyNewTweetPublish() {
        for (ITweetActionListener listener : mListeners) {
            listener.onNewTweetPublish();
        }
    }
}
