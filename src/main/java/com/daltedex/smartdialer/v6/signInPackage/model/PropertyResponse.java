/*
 * Balance answer; the presenter stores cash and coin in preferences only when resultCode is
 * RESULT_OK.
 */
package com.daltedex.smartdialer.v6.signInPackage.model;

/**
 * The balances: cash in fen and coins.
 */
public class PropertyResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public int cash;
        public int coin;
    }
}
