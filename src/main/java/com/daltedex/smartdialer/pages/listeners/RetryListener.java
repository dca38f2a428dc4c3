/*
 * Single callback that the error and location-hint pages call from their retry buttons.
 */
package com.daltedex.smartdialer.pages.listeners;

/**
 * Told when the user asks a failed page to load again.
 */
public interface RetryListener {
    void retry();
}
