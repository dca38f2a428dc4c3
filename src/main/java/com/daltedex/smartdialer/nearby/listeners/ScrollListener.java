/*
 * Implemented by list pages such as NearbyPersonFragment, so their owner can send them back to the
 * first row.
 */
package com.daltedex.smartdialer.nearby.listeners;

/**
 * A list page that can be scrolled back to its top.
 */
public interface ScrollListener {
    void scrollToTop();
}
