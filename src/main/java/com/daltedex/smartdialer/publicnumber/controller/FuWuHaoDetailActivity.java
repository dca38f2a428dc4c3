/*
 * Shows one service account's messages in a plain list. The title comes from the "name" extra, and
 * the messages come from NetHandler.fetchWalletMessages for the "service_id" extra, fetched on an
 * IO thread and shown on the main thread. Once they are shown, it asks FuWuHaoWalletManager to
 * fetch the unread count again, because fetching the messages marks them read. The request's
 * Subscription is kept so that onDestroy can cancel it.
 */
package com.daltedex.smartdialer.publicnumber.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.publicnumber.engine.FuWuHaoWalletManager;
import com.daltedex.smartdialer.publicnumber.engine.UnreadResponse;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A service account's messages (the wallet's message centre): its name as the title and the
 * messages from the server, which reading marks read.
 */
public class FuWuHaoDetailActivity extends TPBaseActivity {
    /**
     * Set in onCreate and cancelled in onDestroy, so a late answer never reaches the views of a
     * finished activity.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_fuwuhao_detail);
        FuncBarSecondaryView funcBar = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        funcBar.setTitleString(getIntent().getStringExtra("name"));
        funcBar.findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView list = (ListView) findViewById(R.id.fuwuhao_messages);
        mSubscription = NetHandler.getInst().fetchWalletMessages(getIntent().getStringExtra("service_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UnreadResponse>() {
                    @Override
                    public void call(UnreadResponse response) {
                        // Each message becomes one row of three lines: title, content and time. A
                        // missing result or message list leaves the rows empty, and the empty
                        // adapter is still set.
                        List<String> lines = new ArrayList<>();
                        if (response.result != null && response.result.messages != null) {
                            for (UnreadResponse.Message message : response.result.messages) {
                                lines.add(message.title + "\n" + message.content + "\n" + message.time);
                            }
                        }
                        list.setAdapter(new ArrayAdapter<>(FuWuHaoDetailActivity.this, android.R.layout.simple_list_item_1, lines));
                        // This runs only on success. Every listener of listenWalletUnreadMsgCount
                        // then fetches the count again, which no longer includes these messages.
                        FuWuHaoWalletManager.getInstance().notifyWalletUnreadMsgCountChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // the list stays empty
                    }
                });
    }

    @Override
    protected void onDestroy() {
        mSubscription.unsubscribe();
        super.onDestroy();
    }
}
