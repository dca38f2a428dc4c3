/*
 * Shows the balances stored in preferences at once, then asks ProfitTabPresenter to fetch and
 * store fresh ones, and redraws from preferences when they arrive. The intent's type extra decides
 * whether the withdraw entry shows. The fetch subscription lives from onCreate until onDestroy.
 */
package com.daltedex.smartdialer.voip.c2c.assetinfo.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.v6.signInPackage.model.PropertyResponse;
import com.daltedex.smartdialer.v6.signInPackage.presenter.ProfitTabPresenter;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.zenvafen.matrix_battery.R;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The asset centre: the cash and coin balances from the server, with the cash page's withdraw
 * entry.
 */
public class AssetCenter extends TPBaseActivity {
    public static final String EXTRA_TYPE = "type";
    /**
     * Started by class name, so this screen needs no compile-time reference to the withdraw
     * screen.
     */
    public static final String WITHDRAW_ACTIVITY = "com.daltedex.smartdialer.pay.withdraw.WithdrawActivity";
    private TextView mCash;
    private TextView mCoin;
    private Subscription mSubscription;

    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, AssetCenter.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_asset_center);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCash = (TextView) findViewById(R.id.asset_cash);
        mCoin = (TextView) findViewById(R.id.asset_coin);
        View withdraw = findViewById(R.id.asset_withdraw);
        // Putting the "cash" constant first means a missing extra (null) simply hides the entry;
        // any other value hides it too.
        withdraw.setVisibility("cash".equals(getIntent().getStringExtra(EXTRA_TYPE)) ? View.VISIBLE : View.GONE);
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(AssetCenter.this, WITHDRAW_ACTIVITY));
            }
        });
        // Draws the stored values first, so the screen is not empty while the request runs; before
        // anything is saved, both read 0.
        showBalances();
        mSubscription = ProfitTabPresenter.fetchAndKeepProperty(new Action1<PropertyResponse>() {
            @Override
            public void call(PropertyResponse response) {
                // Ignores the response and rereads the preference keys instead.
                showBalances();
            }
        });
    }

    private void showBalances() {
        // Cash is stored in fen and formatted as yuan, while coins are shown as a plain count:
        // stored values 1234 and 50 display as 12.34 and 50.
        mCash.setText(PropertyExchangeUtil.getCashString(PrefUtil.getKeyInt("cash_account_balance", 0)));
        mCoin.setText(String.valueOf(PrefUtil.getKeyInt("coin_account_balance", 0)));
    }

    @Override
    protected void onDestroy() {
        // Stops the callback so it cannot touch this activity's views after it is destroyed.
        mSubscription.unsubscribe();
        super.onDestroy();
    }
}
