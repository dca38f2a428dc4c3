/*
 * Four int switches, one per ad slot, nested in RoiControlListResponse's Result.
 */
package com.daltedex.smartdialer.retrofit.model.roicontrol;

/**
 * The ad slots' switches: 1 shows the slot's ads, anything else hides them.
 */
public class RoiControlListCell {
    public int feedsBottom;
    public int lockscreen;
    public int ots;
    public int floatWindow;
}
