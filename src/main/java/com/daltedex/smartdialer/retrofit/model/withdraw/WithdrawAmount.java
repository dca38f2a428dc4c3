/*
 * Three int amounts in fen for one withdraw choice; WithdrawIndexResult lists these in amounts.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

import java.io.Serializable;

/**
 * One amount the user may withdraw, in fen: what arrives and the service charge.
 */
public class WithdrawAmount implements Serializable {
    public int amount;
    public int arriveAmount;
    public int serviceCharge;
}
