/*
 * A single-method callback that carries a user's id together with the new follow-state code.
 */
package com.daltedex.smartdialer.listener;

/**
 * Told when the signed-in user's follow state of a user changes (0 not followed, 1 followed,
 * 2 following each other).
 */
public interface IFollowStatusListener {
    void onFollowStatusChange(int followStatus, String userId);
}
