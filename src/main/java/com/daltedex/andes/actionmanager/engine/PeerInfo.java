/*
 * Wraps a user id as the peer of a chat; generatePeerInfo sets only peerId.
 */
package com.daltedex.andes.actionmanager.engine;

/**
 * The other side of a chat.
 */
public class PeerInfo {
    public String peerId;

    public static PeerInfo generatePeerInfo(String userId) {
        PeerInfo info = new PeerInfo();
        info.peerId = userId;
        return info;
    }
}
