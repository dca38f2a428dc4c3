package com.daltedex.smartdialer.publicnumber.engine;

import com.daltedex.smartdialer.retrofit.NetHandler;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The wallet's service account: its unread message count from the server.
 */
public class FuWuHaoWalletManager {
    private static final FuWuHaoWalletManager sInstance = new FuWuHaoWalletManager();

    public static FuWuHaoWalletManager getInstance() {
        return sInstance;
    }

    public Observable<Integer> listenWalletUnreadMsgCount() {
        return NetHandler.getInst().fetchWalletUnread()
                .subscribeOn(Schedulers.io())
                .map(new Func1<UnreadResponse, Integer>() {
                    @Override
                    public Integer call(UnreadResponse response) {
                        return response.resultCode == NetHandler.RESULT_OK && response.result != null ? response.result.count : 0;
                    }
                });
    }
}
