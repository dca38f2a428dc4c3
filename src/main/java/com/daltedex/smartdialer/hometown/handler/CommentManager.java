/*
 * A singleton, created eagerly, that passes the CommentBean the user picked to every registered
 * ICommentListener on the caller's thread. It ignores a second registration of the same listener,
 * and its copy-on-write list lets a notification keep iterating its snapshot while listeners
 * register or unregister.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.hometown.interfaces.ICommentListener;
import com.daltedex.smartdialer.hometown.module.CommentBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners what the user chose to comment on or reply to.
 */
public class CommentManager {
    private static final CommentManager sInstance = new CommentManager();
    private final List<ICommentListener> mListeners = new CopyOnWriteArrayList<>();

    public static CommentManager getInstance() {
        return sInstance;
    }

    public void registerCommentListener(ICommentListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterCommentListener(ICommentListener listener) {
        mListeners.remove(listener);
    }

    public void notifyComment(CommentBean commentBean) {
        for (ICommentListener listener : mListeners) {
            listener.onCommentClicked(commentBean);
        }
    }
}
