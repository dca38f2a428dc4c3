/*
 * Keeps the wallet's unread message count live as an Observable. A subject marks each moment the
 * count may have changed, and each mark starts a new fetch of wallet/unread. Sign-in and logout
 * mark it through an account listener, registered once when the eager singleton is built; other
 * code marks it through notifyWalletUnreadMsgCountChanged.
 */
package com.daltedex.smartdialer.publicnumber.engine;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.account.IAccountListener;
import com.daltedex.smartdialer.retrofit.NetHandler;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * The wallet's service account: its unread message count from the server, fetched again whenever
 * it may have changed (sign-in, logout, the messages read).
 */
public class FuWuHaoWalletManager {
    private static final FuWuHaoWalletManager sInstance = new FuWuHaoWalletManager();
    /**
     * Hot and shared by all listeners, so each listener's chain sends its own request on every
     * mark.
     */
    private final PublishSubject<Void> mCountChanged = PublishSubject.create();

    private FuWuHaoWalletManager() {
        AccountUtil.registerListener(new IAccountListener() {
            @Override
            public void onLoginSuccess(String loginFrom) {
                notifyWalletUnreadMsgCountChanged();
            }

            @Override
            public void onLogoutSuccess(boolean isSwitchAccount) {
                notifyWalletUnreadMsgCountChanged();
            }
        });
    }

    public static FuWuHaoWalletManager getInstance() {
        return sInstance;
    }

    public void notifyWalletUnreadMsgCountChanged() {
        mCountChanged.onNext(null);
    }

    /**
     * The count now, then again after each change; signed out the server answers no count, so 0.
     */
    public Observable<Integer> listenWalletUnreadMsgCount() {
        // startWith gives every new listener a fetch at once. switchMap drops a fetch still
        // pending when a newer mark arrives, so only the latest count comes out. Counts arrive on
        // the IO thread, so listeners must move to the main thread themselves.
        return mCountChanged.startWith((Void) null).switchMap(new Func1<Void, Observable<UnreadResponse>>() {
            @Override
            public Observable<UnreadResponse> call(Void changed) {
                return NetHandler.getInst().fetchWalletUnread().subscribeOn(Schedulers.io());
            }
        }).map(new Func1<UnreadResponse, Integer>() {
            @Override
            public Integer call(UnreadResponse response) {
                // For example, resultCode 2000 with count 3 gives 3, while any other code or a
                // missing result gives 0.
                return response.resultCode == NetHandler.RESULT_OK && response.result != null ? response.result.count : 0;
            }
        });
    }
}
