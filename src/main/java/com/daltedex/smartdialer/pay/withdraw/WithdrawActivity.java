/*
 * Hosts the change-withdrawal screen: a header bar with back and a history link, and a fragment
 * container whose content depends on a network fetch. onCreate subscribes to
 * WithdrawContentChangeEvent on RxBus and then calls fetchData. fetchData reads the infoHash saved
 * by VerifyUserInfoActivity under user_id_verify and requests the withdraw index with it. A good
 * response shows WithdrawFragment, and any failure shows ErrorFragment, whose retry runs fetchData
 * again. All subscriptions go into mSubscriptions and are cleared in onDestroy.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.TPBaseFragmentActivity;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.pay.withdraw.delegate.WithdrawContentChangeEvent;
import com.daltedex.smartdialer.pay.withdraw.view.AlipayResultFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawHistoryActivity;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/** 零钱提现页面*/
public class WithdrawActivity extends TPBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = WithdrawActivity.class.getSimpleName();

    /**
     * Collects the RxBus listener and every fetchData request, including retries, so onDestroy can
     * unsubscribe them together.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public static final void start(Context context) {
        Intent intent =  new Intent(context, WithdrawActivity.class);

        // A context other than an Activity gets NEW_TASK, such as the application context or a
        // service.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 进入页面时始终隐藏软键盘
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The frag_base layout supplies the func_bar header and the fragment_container that the
        // header setup and every fragment swap rely on.
        setContentView(com.zenvafen.matrix_battery.R.layout.frag_base);

        initHeadbar();

        // Events are delivered on the main thread because the handler swaps fragments and changes
        // views. Type 1 shows the Alipay result page, and any other type is ignored.
        Subscription subscription = RxBus.getIns().toObservable(WithdrawContentChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WithdrawContentChangeEvent>() {
                    @Override
                    public void call(WithdrawContentChangeEvent event) {
                        switch (event.type) {
                            case 1:
                                FragmentUtil.replaceFragment(
                                        getSupportFragmentManager(),
                                        com.zenvafen.matrix_battery.R.id.fragment_container,
                                        new AlipayResultFragment());

                                // Hides the history link that initHeadbar made visible, so the
                                // result page shows no header action.
                                findViewById(com.zenvafen.matrix_battery.R.id.func_bar)
                                        .findViewById(com.daltedex.battery.R.id.right)
                                        .setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                });
        mSubscriptions.add(subscription);

        // Runs after the RxBus subscription, so an event posted while the index loads is already
        // handled.
        fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.clear();
    }

    private void initHeadbar() {
        final View funcBar = findViewById(com.zenvafen.matrix_battery.R.id.func_bar);
        funcBar.setVisibility(View.VISIBLE);
        View back = funcBar.findViewById(com.daltedex.battery.R.id.back);
        back.setOnClickListener(this);
        TextView right = (TextView) funcBar.findViewById(com.daltedex.battery.R.id.right);
        // Clicks on this view reach onClick through the right id and open WithdrawHistoryActivity.
        right.setText("提现记录");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        ((TextView) funcBar.findViewById(com.zenvafen.matrix_battery.R.id.title)).setText("零钱提现");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.daltedex.battery.R.id.back:
                finish();
                break;
            case com.daltedex.battery.R.id.right:
                WithdrawHistoryActivity.start(this);
                StatRecorder.record("path_withdraw", "history_click", "1");
                break;
        }
    }

    private void fetchData() {

        // defer delays the preference read and JSON parse until subscription, and subscribeOn then
        // runs them on an io thread. A parse exception thrown here goes to onError and shows the
        // error page.
        mSubscriptions.add(Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                String userInfoHash = "";
                // This key holds the VerifyInfo JSON written by VerifyUserInfoActivity.check; if
                // it is missing or parses to null, userInfoHash stays an empty string.
                String verifyStr = PrefUtil.getKeyString("user_id_verify", null);
                if (!TextUtils.isEmpty(verifyStr)) {
                    final VerifyInfo info = new Gson().fromJson(verifyStr, VerifyInfo.class);
                    TLog.i(TAG, "fetchData : verifyInfo=[%s]", info);
                    if (info != null) {
                        userInfoHash = info.infoHash;
                    } else {
                        TLog.i(TAG, "fetchData : verifyInfo is null !!!");
                    }
                } else {
                    TLog.i(TAG, "fetchData : pref has not verify info, verifyStr=[%s]", verifyStr);
                }

                return Observable.just(userInfoHash);
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<BaseResponse<WithdrawIndexResult>>>() {
                    @Override
                    public Observable<BaseResponse<WithdrawIndexResult>> call(String userInfoHash) {
                        // flatMap swaps the hash for the index request, so its response or error
                        // reaches the subscriber below.
                        return NetHandler.getInst().fetchWithdrawIndex(2, userInfoHash);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<WithdrawIndexResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        changeToErrorPage();
                    }

                    @Override
                    public void onNext(BaseResponse<WithdrawIndexResult> data) {
                        // A null body or any result code other than RESULT_OK is shown the same
                        // way as a network error.
                        if (data == null || data.resultCode != NetHandler.RESULT_OK) {
                            changeToErrorPage();
                            return;
                        }

                        // Replaces whatever is in the container, the error page included after a
                        // retry, with the index data.
                        FragmentUtil.replaceFragment(getSupportFragmentManager(),
                                com.zenvafen.matrix_battery.R.id.fragment_container, WithdrawFragment.newInstance(data.result));
                    }
                }));
    }

    private void changeToErrorPage() {
        // Retry calls fetchData again, which re-reads the saved hash and adds a new subscription
        // to mSubscriptions.
        ErrorFragment fragment = ErrorFragment.newInstance(getClass().getSimpleName(), new RetryListener() {
            @Override
            public void retry() {
                fetchData();
            }
        });
        // Replaces the container without an animation, unlike the success path above.
        FragmentUtil.replaceFragmentWithNoAnimation(getSupportFragmentManager(), com.zenvafen.matrix_battery.R.id.fragment_container, fragment);
    }
}
