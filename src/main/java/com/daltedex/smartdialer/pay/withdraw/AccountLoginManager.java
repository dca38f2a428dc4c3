/*
 * Wraps two NetHandler calls for the withdraw flow. requestWithdraw blocks on the first item of
 * the server's Observable and turns any non-OK answer into a result of 0. authAccountAlipay builds
 * a lazy Observable that first gets an Alipay auth code, then binds it, and turns a failed answer
 * into an error.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.app.Activity;

import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.NetworkRequestError;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import stub.alipay.AlipayAuth;

/**
 * The withdraw account's server calls: binding the Alipay account, and the withdraw itself.
 */
public class AccountLoginManager {

    /**
     * Sends the withdraw to the server and waits for its answer (run it off the main thread).
     *
     * @return requestResult 1 when the server took it, 0 when it refused; throws when unanswered
     */
    public static WithdrawRequestResultModel requestWithdraw(WithdrawParam param) {
        // toBlocking().first() waits on the calling thread for the first item. An error from the
        // request, or an empty stream, is thrown from here rather than turned into 0.
        BaseResponse<WithdrawRequestResultModel> response = NetHandler.getInst().requestWithdraw(param).toBlocking().first();
        // A null response, a code other than RESULT_OK and a missing body all return the same new
        // refusal model, so callers cannot tell them apart.
        if (response == null || response.resultCode != NetHandler.RESULT_OK || response.result == null) {
            return new WithdrawRequestResultModel(0);
        }
        return response.result;
    }

    /**
     * Authorises the user's Alipay account and has the server bind it. The authorisation blocks:
     * subscribe on a background thread. A refused request ends in a {@link NetworkRequestError}.
     */
    public static Observable<BindModel> authAccountAlipay(final Activity activity) {
        // defer runs the auth call only at subscribe time, on the subscribing thread, so
        // subscribeOn decides where the blocking auth happens. Each new subscription asks for a
        // new auth code.
        return Observable.defer(new Func0<Observable<BaseResponse<BindModel>>>() {
            @Override
            public Observable<BaseResponse<BindModel>> call() {
                return NetHandler.getInst().bindAlipay(AlipayAuth.authCode(activity));
            }
        }).map(new Func1<BaseResponse<BindModel>, BindModel>() {
            @Override
            public BindModel call(BaseResponse<BindModel> response) {
                // Throwing inside map sends the NetworkRequestError to the subscriber's onError.
                // The server's errorMsg is used when present; otherwise the fixed fallback text is
                // used.
                if (response == null || response.resultCode != NetHandler.RESULT_OK || response.result == null) {
                    throw new NetworkRequestError(response == null || response.errorMsg == null ? "绑定失败" : response.errorMsg);
                }
                return response.result;
            }
        });
    }
}
