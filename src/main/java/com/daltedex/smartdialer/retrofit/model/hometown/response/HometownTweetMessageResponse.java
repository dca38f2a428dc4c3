/*
 * Pairs a numeric result code with a HometownTweetMessageResult, whose list holds the individual
 * message entries.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.response;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetMessageResult;

/**
 * The answer to a message list request.
 */
public class HometownTweetMessageResponse {
    public int resultCode;
    public HometownTweetMessageResult result;
}
