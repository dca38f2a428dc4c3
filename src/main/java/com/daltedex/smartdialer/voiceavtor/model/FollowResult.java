/*
 * A single status field that VoiceActorNetworkUtil.followStatus unwraps into the Integer its
 * callers receive.
 */
package com.daltedex.smartdialer.voiceavtor.model;

/**
 * The server's answer to a follow or unfollow: how the two users now follow each other.
 */
public class FollowResult {
    public int followStatus;
}
