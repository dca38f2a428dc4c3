/*
 * Holds one private int with a getter. The no-argument constructor leaves it at 0, which does not
 * mean accepted, and the other constructor sets it directly.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

/**
 * The server's answer to a withdraw request: requestResult 1 when it is accepted.
 */
public class WithdrawRequestResultModel {
    private int requestResult;

    public WithdrawRequestResultModel() {
    }

    public WithdrawRequestResultModel(int requestResult) {
        this.requestResult = requestResult;
    }

    public int getRequestResult() {
        return requestResult;
    }
}
