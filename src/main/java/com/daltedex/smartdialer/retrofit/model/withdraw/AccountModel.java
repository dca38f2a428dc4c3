/*
 * Serializable account holder whose two checks read only its own fields. The Gson annotation maps
 * the server's bindStatus key onto mBindStatus.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The withdraw account (Alipay) the server keeps for the user: bound when mBindStatus is 1.
 */
public class AccountModel implements Serializable {
    @SerializedName("bindStatus")
    public int mBindStatus;
    public String nickName;
    public String avatar;

    public boolean hasBound() {
        // Only the exact value 1 counts as bound; 0, 2 or any other number returns false.
        return mBindStatus == 1;
    }

    /**
     * Bound, but the account's nickname and avatar are unknown.
     */
    public boolean isAccountInfoEmpty() {
        return TextUtils.isEmpty(nickName) && TextUtils.isEmpty(avatar);
    }
}
