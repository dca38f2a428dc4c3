/*
 * Carries a single flag: isStop true asks players to stop, and false lets them play on.
 */
package com.daltedex.smartdialer.hometown.event;

/**
 * Posted on the app's event bus when a page's players should stop (true) or may play on (false).
 */
public class PlayerStartEvent {
    public final boolean isStop;

    public PlayerStartEvent(boolean isStop) {
        this.isStop = isStop;
    }
}
