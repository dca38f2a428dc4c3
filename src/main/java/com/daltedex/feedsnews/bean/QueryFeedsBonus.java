/*
 * Holds a parsed bonus-query reply as a read-only tree: the result, then its list of rewards.
 */
package com.daltedex.feedsnews.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a feeds bonus query: the rewards given, each an amount and its kind
 * (TRAFFIC, FOREVER_MINUTES, TMP_MINUTES, GOLD_COIN).
 */
public class QueryFeedsBonus implements Serializable {
    /**
     * There are no setters, so values arrive only through reflection or deserialization; a field
     * is null when the reply left it out.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {
        private List<RewardInfo> reward_info;

        public List<RewardInfo> getReward_info() {
            return reward_info;
        }
    }

    public static class RewardInfo implements Serializable {
        /**
         * A string, not a number; a reader must parse it.
         */
        private String amount;
        private String reward_type;

        public String getAmount() {
            return amount;
        }

        public String getReward_type() {
            return reward_type;
        }
    }
}
