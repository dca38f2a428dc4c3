/*
 * Callback base for account changes, written as an abstract class so a listener overrides only the
 * events it needs.
 */
package com.daltedex.dialer.base.account;

/**
 * Told of sign-in changes; each method does nothing unless overridden.
 */
public abstract class IAccountListener {

    public void onLoginSuccess(String loginFrom) {
    }

    /**
     * AccountUtil.signIn passes operation 0 for every failed sign-in.
     */
    public void onLoginExitByUser(String loginFrom, int operation) {
    }

    public void onLogoutSuccess(boolean isSwitchAccount) {
    }
}
