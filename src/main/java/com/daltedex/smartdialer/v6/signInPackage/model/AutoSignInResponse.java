/*
 * Data holder for the automatic sign-in answer; only the nested Result is Serializable, because
 * AutoSignInDialogFragment carries it in its arguments Bundle.
 */
package com.daltedex.smartdialer.v6.signInPackage.model;

import java.io.Serializable;

/**
 * The answer to the daily automatic sign-in: whether a reward was given, and how much.
 */
public class AutoSignInResponse {
    public int resultCode;
    public Result result;

    public static class Result implements Serializable {
        public boolean rewardResult;
        public int rewardAmount;
        public int continuousDays;
    }
}
