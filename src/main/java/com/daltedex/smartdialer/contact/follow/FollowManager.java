/*
 * Process-wide registry of follow listeners; notify calls each registered listener, in the order
 * registered, on the caller's thread.
 */
package com.daltedex.smartdialer.contact.follow;

import com.daltedex.smartdialer.listener.IFollowStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the signed-in user follows or unfollows someone.
 */
public class FollowManager {
    private static final FollowManager sInstance = new FollowManager();
    /**
     * Copy-on-write, so a listener may register or unregister during a notify loop without
     * breaking it.
     */
    private final List<IFollowStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static FollowManager getInstance() {
        return sInstance;
    }

    public void registerFollowStatusListener(IFollowStatusListener listener) {
        // A listener already present is skipped, so registering twice still gives one call per
        // event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterFollowStatusListener(IFollowStatusListener listener) {
        mListeners.remove(listener);
    }

    public void notifyFollowStatusChangeEvent(int followStatus, String userId) {
        for (IFollowStatusListener listener : mListeners) {
            listener.onFollowStatusChange(followStatus, userId);
        }
    }
}
