/*
 * Routes share results to per-tag callbacks through two maps: transaction id to tag, and tag to
 * callback. A caller first gets a transaction for its tag and registers a callback under that tag.
 * When WeChat answers, WXEntryActivity passes the transaction back, and it is resolved to the tag
 * and then to the callback. The class never removes transaction entries, and the maps are plain
 * HashMaps.
 */
package com.zenvafen.matrix_battery.wxapi;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;

import java.util.HashMap;

public class WXShareCallbackManager {

    private HashMap<String, String> transactionToTag = new HashMap<>();
    private HashMap<String, WXShareCallback> callbacksByTag = new HashMap<>();

    public static WXShareCallbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The transaction is the tag followed by the current milliseconds, so tag "invite" at 12345
     * gives "invite12345". Two calls with the same tag in the same millisecond produce the same
     * id.
     */
    public String generateTransaction(String tag) {
        String transaction = buildTransaction(tag);
        TLog.e("WXShareCallbackManager", "generate transaction %s tag %s", transaction, tag);
        transactionToTag.put(transaction, tag);
        return transaction;
    }

    /**
     * Each tag holds one callback, and registering the tag again replaces the earlier one. Calls
     * with a null callback or an empty tag return false and store nothing.
     */
    public boolean registerCallback(String tag, WXShareCallback callback) {
        if (callback == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        callbacksByTag.put(tag, callback);
        return true;
    }

    public boolean unregisterCallback(String tag) {
        if (callbacksByTag.remove(tag) != null) {
            return true;
        }
        return false;
    }

    /**
     * An unknown or null transaction finds no tag and is ignored silently, as is a tag that has no
     * callback.
     */
    public void handleShareSuccess(String transaction) {
        String tag = transactionToTag.get(transaction);
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        WXShareCallback callback = callbacksByTag.get(tag);
        if (callback != null) {
            callback.onShareSucceed();
        }
    }

    public void handleShareFail(String transaction, int errorCode,
            String message) {
        String tag = transactionToTag.get(transaction);
        TLog.e("WXShareCallbackManager", "onShareFail transaction: %s tag: %s  errcode: %s  errstr: %s", transaction, tag, errorCode, message);
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        WXShareCallback callback = callbacksByTag.get(tag);
        if (callback != null) {
            callback.onShareFail(errorCode, message);
        }
    }

    /**
     * A null type yields only the timestamp digits.
     */
    private static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final WXShareCallbackManager INSTANCE = new WXShareCallbackManager();
    }
}
