/*
 * Share report answer; the presenter reacts only to RESULT_OK with rewarded true, by telling the
 * view and refreshing balances.
 */
package com.daltedex.smartdialer.v6.signInPackage.model;

/**
 * The answer to a reported invite share: whether it earned a reward.
 */
public class ShareRewardResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public boolean rewarded;
    }
}
