/*
 * Gson target of both user/banned calls; result.banned lists the blocked ids.
 */
package com.daltedex.smartdialer.retrofit.model;

import java.util.List;

/**
 * The ids the user blocks messages from.
 */
public class BannedResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public List<String> banned;
    }
}
