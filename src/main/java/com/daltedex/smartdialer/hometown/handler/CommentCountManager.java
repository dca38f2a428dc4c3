/*
 * A singleton, created eagerly, that passes comment counts and comment events to every registered
 * listener on the caller's thread. Its copy-on-write list lets a listener register or unregister
 * during a notification, while the loop in progress keeps iterating its own snapshot; registering
 * the same listener twice is ignored, so each listener hears an event only once.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.listener.ICommentCountListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of tweets' comment counts and comment events.
 */
public class CommentCountManager {
    private static final CommentCountManager sInstance = new CommentCountManager();
    private final List<ICommentCountListener> mListeners = new CopyOnWriteArrayList<>();

    public static CommentCountManager getInstance() {
        return sInstance;
    }

    public void registerCommentCountListener(ICommentCountListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unRegisterCommentCountListener(ICommentCountListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Every listener gets every tweet's events and filters them by tweetId itself.
     */
    public void notifyCommentCountChangeEvent(int commentCount, String tweetId) {
        for (ICommentCountListener listener : mListeners) {
            listener.onCommentChange(commentCount, tweetId);
        }
    }

    /**
     * @param what "add" or "delete"
     * @param to the comment answered, null for a comment on the tweet
     */
    public void notifyCommentEvent(String what, String tweetId, String to, String commentId, String content) {
        for (ICommentCountListener listener : mListeners) {
            listener.onCommentEvent(what, tweetId, to, commentId, content);
        }
    }
}
