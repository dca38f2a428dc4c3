/*
 * A numeric result code plus a Result that wraps the RoiControlListCell of switches one level
 * deeper.
 */
package com.daltedex.smartdialer.retrofit.model.roicontrol;

/**
 * The server's answer with the ad slots' switches.
 */
public class RoiControlListResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public RoiControlListCell roiControlListCell;
    }
}
