/*
 * Holds the earnings figures read from preferences; redPacketCount is static, so a single count is
 * shared by every instance.
 */
package com.daltedex.smartdialer.utils.touchlib;

/**
 * Today's earnings shown by the earnings notification, and the count of red packets ready.
 */
public class BeanForEarn {
    public static int redPacketCount;
    public int coin_today;
    public int dial_time;
    public double traffic_today;
}
