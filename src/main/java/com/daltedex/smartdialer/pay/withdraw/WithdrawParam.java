/*
 * Serializable, so it can travel in a Bundle or Intent. Callers set its public fields and pass it
 * whole to requestWithdraw.
 */
package com.daltedex.smartdialer.pay.withdraw;

import java.io.Serializable;

/**
 * One withdraw request: account type ("alipay"), version (2 for the new withdraw), amount in fen,
 * and the verified identity (hash, and ID and name encrypted) when there is one.
 */
public class WithdrawParam implements Serializable {
    public String userInfoHash;
    public String userId;
    public String userName;
    public String type;
    public int version;
    public int amount;
    public boolean isNeedVerify;
}
