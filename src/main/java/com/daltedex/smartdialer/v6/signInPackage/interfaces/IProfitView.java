/*
 * Callbacks the personal tab's view implements; ProfitTabPresenter calls its result methods on the
 * main thread after balances are stored, home data arrives or fails, or a share earns a reward.
 */
package com.daltedex.smartdialer.v6.signInPackage.interfaces;

import com.daltedex.smartdialer.v6.signInPackage.model.AutoSignInResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ProfitHomeResponse;

public interface IProfitView {
    void onQueryPropertyResult();

    void onQueryProfitAutoSignInResult(AutoSignInResponse result);

    void onQueryProfitHomeResult(ProfitHomeResponse result);

    void onQueryProfitHomeErrorResult();

    void onInviteRewardGot(String packageId);
}
