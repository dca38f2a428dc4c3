/*
 * Wraps a list of nested Record entries; amount is an int, while account, time and status are
 * strings.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

import java.util.List;

/**
 * The withdrawals the server keeps for the user, newest first.
 */
public class WithdrawHistoryResult {
    public List<Record> records;

    public static class Record {
        public int amount;
        public String account;
        public String time;
        public String status;
    }
}
