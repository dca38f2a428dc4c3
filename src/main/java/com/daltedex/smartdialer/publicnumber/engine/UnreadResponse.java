/*
 * Gson target of both wallet/unread, whose count is read, and wallet/messages, whose message list
 * is read; fields match JSON keys by name.
 */
package com.daltedex.smartdialer.publicnumber.engine;

import java.util.List;

/**
 * The wallet messages: how many are unread, and the messages themselves.
 */
public class UnreadResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public int count;
        public List<Message> messages;
    }

    public static class Message {
        public String title;
        public String content;
        public String time;
    }
}
