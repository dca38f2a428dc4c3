/*
 * Looks up what WeChat registered with the system: the first account of its account type, and the
 * sync adapter declared for that type. Both lookups return null when none is present.
 */
package com.daltedex.smartdialer.wechat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;

import com.daltedex.smartdialer.TPApplication;

/**
 * The account and sync adapter that WeChat adds to the device.
 */
public class WXUtil {
    private static final String ACCOUNT_TYPE = "com.tencent.mm.account";

    public static Account getWXAccount() {
        Account[] accounts = AccountManager.get(TPApplication.getAppContext()).getAccountsByType(ACCOUNT_TYPE);
        // When there are several accounts of the type, only the first in the order the system
        // returns is used.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static SyncAdapterType getWXSyncAdapter() {
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (ACCOUNT_TYPE.equals(type.accountType)) {
                return type;
            }
        }
        return null;
    }
}
