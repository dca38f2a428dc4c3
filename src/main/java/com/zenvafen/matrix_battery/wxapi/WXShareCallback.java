/*
 * Callback that WXShareCallbackManager calls with a share's outcome.
 */
package com.zenvafen.matrix_battery.wxapi;

public interface WXShareCallback {
	
	void onShareFail(int errorCode, String message);
	
	void onShareSucceed();

}
