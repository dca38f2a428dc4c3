/*
 * Shows the user's withdraw records as a plain text list. onCreate starts one fetch on the IO
 * scheduler and handles the reply on the main thread, turning each record into a two-line row. A
 * failed answer or a stream error shows the empty view with a load-failed message instead. The
 * subscription is kept so onDestroy can drop callbacks that hold the views.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawHistoryResult;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The withdrawals the server keeps for the user, newest first.
 */
public class WithdrawHistoryActivity extends TPBaseActivity {
    private static final String TAG = "WithdrawHistoryActivity";
    private Subscription mSubscription;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawHistoryActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // NEW_TASK, or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_history);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Declared final so the callbacks below can reach them.
        final ListView list = (ListView) findViewById(R.id.withdraw_history_list);
        final TextView empty = (TextView) findViewById(R.id.withdraw_history_empty);
        mSubscription = NetHandler.getInst().fetchWithdrawHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse<WithdrawHistoryResult>>() {
                    @Override
                    public void call(BaseResponse<WithdrawHistoryResult> response) {
                        // A failed answer leaves the list without an adapter, and setEmptyView
                        // shows the empty text whenever the adapter is null or empty.
                        if (response == null || response.resultCode != NetHandler.RESULT_OK || response.result == null) {
                            empty.setText("加载失败，请检查网络");
                            list.setEmptyView(empty);
                            return;
                        }
                        List<String> rows = new ArrayList<>();
                        // Null records give an empty adapter. The empty view then keeps its layout
                        // text rather than the failure message.
                        if (response.result.records != null) {
                            for (WithdrawHistoryResult.Record record : response.result.records) {
                                // Each row shows the amount as cash text and the account, then a
                                // line break, then the time and status as the server sent them.
                                rows.add(PropertyExchangeUtil.getCashString(record.amount) + "元  提现到支付宝 " + record.account
                                        + "\n" + record.time + "  " + record.status);
                            }
                        }
                        // simple_list_item_1 is a single TextView, so each row's line break shows
                        // as two lines.
                        list.setAdapter(new ArrayAdapter<>(WithdrawHistoryActivity.this, android.R.layout.simple_list_item_1, rows));
                        list.setEmptyView(empty);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and parse errors end here instead of crashing; RxJava throws
                        // OnErrorNotImplementedException when subscribe has no error action.
                        TLog.printStackTrace(throwable);
                        empty.setText("加载失败，请检查网络");
                        list.setEmptyView(empty);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops a pending reply so it can't touch this activity's views after
        // destruction.
        mSubscription.unsubscribe();
        super.onDestroy();
    }
}
