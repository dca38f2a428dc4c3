/*
 * startChatPanel logs the request and stores it in place of the previous one, and getLastChatEntry
 * reads it back.
 */
package com.daltedex.andes.chat;

import com.daltedex.andes.chat.module.ChatEntryParam;
import com.daltedex.base.tplog.TLog;

/**
 * The app's entry to the chat module. The chat module itself is not part of this app: opening a
 * chat panel records the open, which keeps the last chat opened.
 */
public class ChatUtil {
    private static final String TAG = "ChatUtil";
    /**
     * volatile so a read on another thread sees the entry most recently stored.
     */
    private static volatile ChatEntryParam sLastChatEntry;

    public static void startChatPanel(ChatEntryParam param) {
        TLog.i(TAG, "startChatPanel : param=[%s]", param);
        sLastChatEntry = param;
    }

    /**
     * The last chat opened, or null.
     */
    public static ChatEntryParam getLastChatEntry() {
        return sLastChatEntry;
    }
}
