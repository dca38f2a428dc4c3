/*
 * Receives WeChat Pay results: shows the wxpay_result layout, builds an IWXAPI for
 * WXApiHelpler.APP_ID and dispatches each incoming intent to it. onResp acts only on pay
 * responses. It maps the error code to a localized message, gives the raw code to the WeixinPay
 * listener, shows a toast and finishes. Other response types leave the activity open.
 */
package com.zenvafen.matrix_battery.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.pay.weixinpay.IWeixinPayListener;
import com.daltedex.smartdialer.pay.weixinpay.WeixinPay;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends TPBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);

        api = WXAPIFactory.createWXAPI(this, WXApiHelpler.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent that is being dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses other than COMMAND_PAY_BY_WX are ignored, and the activity does not finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result = "";
            // Codes not listed here keep result as "", so the toast that follows shows empty text.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = getString(R.string.weixinpay_err_sent_failed);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = getString(R.string.weixinpay_err_auth_denied);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = getString(R.string.weixinpay_err_user_cancel);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = getString(R.string.weixinpay_err_comm);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    result = getString(R.string.weixinpay_err_unsupport);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = getString(R.string.weixinpay_ok);
                    break;
            }

            // 回调listener
            IWeixinPayListener listener = WeixinPay.getInstance(this).getListener();
            // The listener gets the numeric code as a decimal string, not the localized message.
            if (listener != null) {
                listener.onFinished(String.valueOf(resp.errCode));
            }

            // The toast and finish always run for a pay response, whether or not a listener is
            // set.
            ToastUtil.showMessage(this, result, Toast.LENGTH_SHORT);
            finish();
        }
    }
}
