/*
 * Bundles the peer and source of a chat being opened; newInstance fills those two, and skillId
 * stays null until a caller sets it.
 */
package com.daltedex.andes.chat.module;

import com.daltedex.andes.actionmanager.engine.PeerInfo;

/**
 * What a chat is opened with: the peer, where the user came from and the peer's skill, if any.
 */
public class ChatEntryParam {
    public PeerInfo peerInfo;
    public int from;
    public String skillId;

    public static ChatEntryParam newInstance(PeerInfo peerInfo, int from) {
        ChatEntryParam param = new ChatEntryParam();
        param.peerInfo = peerInfo;
        param.from = from;
        return param;
    }
}
