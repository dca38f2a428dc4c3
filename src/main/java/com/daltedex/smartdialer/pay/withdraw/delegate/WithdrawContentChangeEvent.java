/*
 * Plain event object posted on RxBus; only its type value says what the screen should show.
 */
package com.daltedex.smartdialer.pay.withdraw.delegate;

/**
 * Tells the withdraw screen to change its page: type 1 after a withdraw was submitted.
 */
public class WithdrawContentChangeEvent {
    public int type;

    public WithdrawContentChangeEvent(int type) {
        this.type = type;
    }
}
