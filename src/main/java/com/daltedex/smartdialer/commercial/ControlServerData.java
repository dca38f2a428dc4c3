/*
 * The cache reads dataId in array order, passing each index on as rank, with s and buttonStyle
 * handed to every download of the slot.
 */
package com.daltedex.smartdialer.commercial;

/**
 * The control server's answer for an ad slot: the ad platforms to try, in order, and the stat ids
 * and button style the slot's ads carry.
 */
public class ControlServerData {
    public int expid;
    /** the stat key ("skey") */
    public String s;
    public String buttonStyle;
    public DataId[] dataId;

    /**
     * One platform: 1 the app's own ad server, 100 Baidu, 101 GDT; its placement and the style of
     * its ads.
     */
    public static class DataId {
        public int adPlatformId;
        public String placementId;
        public String style;
    }
}
