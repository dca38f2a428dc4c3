/*
 * Entry activity that receives WeChat SDK callbacks. It passes the launching intent to
 * WXApiHelpler and finishes at once, since it never sets a layout. When launched from a sync
 * notification, it first cancels that notification unless a sync is still running. onResp spreads
 * each share result to several places: WXShareCallbackManager (by transaction), the
 * WXShareJsBridge listener, a toast, and an action_weixin_share broadcast that carries the success
 * flag and the transaction as its tag.
 */
package com.zenvafen.matrix_battery.wxapi;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.daltedex.smartdialer.wechat.WXUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends TPBaseActivity implements IWXAPIEventHandler {

    private WXApiHelpler apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notification with id 717 is cancelled only when the account exists, the adapter has
        // a non-empty authority, and no sync is active for it. If any piece is missing, the
        // notification is kept.
        if (getIntent().getBooleanExtra("weixin_syncing_notification_click", false)) {
            Account account = WXUtil.getWXAccount();
            SyncAdapterType type = WXUtil.getWXSyncAdapter();
            if (account == null || type == null || TextUtils.isEmpty(type.authority) || ContentResolver.isSyncActive(account, type.authority)) {
                TLog.d("Robin", "weixin is syncing, should not cancle notification");
            } else {
                TLog.d("Robin", "weixin is not syncing, cancel notification");
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancel(717);
            }

        }
        apiHelper = new WXApiHelpler(this);
        apiHelper.handleIntent(getIntent(), this);
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This relies on apiHelper having been created in onCreate. Unlike the pay activity, it
        // does not call setIntent, so getIntent still returns the first intent.
        apiHelper.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        TLog.d("WXEntryActivity", "onResp arg0=[%s]", resp);
        if(resp == null){
            return ;
        }
        TLog.d("WXEntryActivity", "onResp arg0.transaction=[%s]", resp.transaction);
        // Any transaction containing "share_contact" is dropped before any callback, toast or
        // broadcast.
        if ((!TextUtils.isEmpty(resp.transaction) && resp.transaction.contains("share_contact"))) {
            return;
        }
        Intent intent = new Intent();
        TLog.d("WXEntryActivity", "onResp arg0.errCode=[%s]", resp.errCode);
        // On failure, the error code and text go to the manager and the JS listener gets false. A
        // failure toast is shown and a broadcast is sent, even when the transaction is null.
        if (BaseResp.ErrCode.ERR_OK != resp.errCode) {
            WXShareCallbackManager.getInstance().handleShareFail(resp.transaction, resp.errCode, resp.errStr);
            if (WXShareJsBridge.getInstance().getListener() != null) {
                WXShareJsBridge.getInstance().getListener().onResult(false);
            }
            intent.setAction("action_weixin_share");
            intent.putExtra("extra_weixin_share_success", false);
            intent.putExtra("extra_weixin_share_tag", resp.transaction);

            ToastUtil.showMessage(this, R.string.share_weixin_fail, Toast.LENGTH_SHORT);
            sendBroadcast(intent);
        } else {
            if (WXShareJsBridge.getInstance().getListener() != null) {
                WXShareJsBridge.getInstance().getListener().onResult(true);
            }
            WXShareCallbackManager.getInstance().handleShareSuccess(resp.transaction);
            // The JS listener and the manager have already been told about the success. An empty
            // transaction then stops here, so no toast and no broadcast follow. For example, a
            // null transaction gives a JS callback of true and nothing else.
            if (TextUtils.isEmpty(resp.transaction)) {
                return;
            }
            ToastUtil.showMessage(this, R.string.share_weixin_success, Toast.LENGTH_SHORT);
            intent.setAction("action_weixin_share");
            intent.putExtra("extra_weixin_share_success", true);
            intent.putExtra("extra_weixin_share_tag", resp.transaction);
            sendBroadcast(intent);
        }
        
        // This line is reached after a failure, or after a success with a non-empty transaction.
        TLog.d("WXEntryActivity", "WEIXIN response %s", String.valueOf(resp.errCode));

    }

}
