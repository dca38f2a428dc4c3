/*
 * A checked exception that VoiceActorNetworkUtil.request emits when a response's result code is
 * not RESULT_OK.
 */
package com.daltedex.smartdialer.voiceavtor.model.exceptions;

/**
 * A request the server refused; the message is the server's, meant for the user.
 */
public class RequestLogicException extends Exception {
    public RequestLogicException(String message) {
        super(message);
    }
}
