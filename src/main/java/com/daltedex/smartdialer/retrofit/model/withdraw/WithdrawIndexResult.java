/*
 * Serializable, and the nested AccountModel and every WithdrawAmount in amounts are Serializable
 * too, so the whole screen data can be serialized together. balance is an int in fen; the other
 * fields are strings and flags.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

import java.io.Serializable;
import java.util.List;

/**
 * The withdraw screen's data: the cash balance (fen), the bound account, the amounts to choose
 * from, the phone and note for the ID check, and whether the server takes the new withdraw
 * (version 2) and wants the user's verified identity.
 */
public class WithdrawIndexResult implements Serializable {
    public int balance;
    public AccountModel account;
    public List<WithdrawAmount> amounts;
    public String phone;
    public String confirmNote;
    public boolean newWithdraw;
    public boolean needUserInfo;
}
