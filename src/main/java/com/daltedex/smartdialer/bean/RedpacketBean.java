/*
 * A red packet opens once the wall clock, in milliseconds, reaches readyTime.
 */
package com.daltedex.smartdialer.bean;

/**
 * A red packet the user is given; it can be opened from its ready time on.
 */
public class RedpacketBean {
    public long readyTime;

    public boolean isRedPacketReady() {
        return System.currentTimeMillis() >= readyTime;
    }
}
