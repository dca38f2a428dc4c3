/*
 * Callback that receives one WeChat pay result as a text code.
 */
package com.daltedex.smartdialer.pay.weixinpay;

public interface IWeixinPayListener {
    /**
     * @param errCode the WeChat pay result code as text, "0" when paid
     */
    void onFinished(String errCode);
}
