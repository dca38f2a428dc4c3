/*
 * Wraps the message list that HometownTweetMessageResponse returns in its result field.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.util.List;

/**
 * The signed-in user's tweet messages, latest first.
 */
public class HometownTweetMessageResult {
    public List<HometownTweetMessageBean> hometownTweetMessageBeanList;
}
