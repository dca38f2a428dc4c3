/*
 * Builds the block-user confirmation dialog. Its positive button closes the dialog and sends the
 * block request through NetHandler on the Rx io scheduler, then handles the reply on the main
 * thread. There a toast reports the outcome, and the caller's PushBlackCallBack runs only when the
 * server answers RESULT_OK. The method returns nothing, so the caller learns of success only
 * through the callback.
 */
package com.daltedex.andes.utils;

import android.content.Context;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BannedResponse;
import com.daltedex.smartdialer.widget.TDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Dialogs the chat screens share.
 */
public class DialogUtils {

    /**
     * Implemented by callers that must update their screen once a block succeeds; it is not called
     * on a failure code or a thrown error.
     */
    public interface PushBlackCallBack {
        void onBlack();
    }

    /**
     * Asks whether to block a user; on yes the server blocks the user's messages, and the callback
     * hears it once the server has.
     */
    public static void showPushBlackDialog(final Context context, final String userId, final PushBlackCallBack callBack) {
        final TDialog dialog = TDialog.getDefaultDialog(context, 2, "拉黑", "拉黑后将不再收到对方的消息，确定拉黑吗？");
        dialog.setPositiveBtnText("拉黑");
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so the outcome is reported
                // only by toast.
                dialog.dismiss();
                // subscribeOn moves the request off the main thread, and observeOn brings both
                // handlers back to it, which the toasts and the callback rely on.
                NetHandler.getInst().uploadBannedId(userId, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BannedResponse>() {
                            @Override
                            public void call(BannedResponse response) {
                                // Any result code other than RESULT_OK counts as failure and skips
                                // the callback.
                                if (response.resultCode == NetHandler.RESULT_OK) {
                                    ToastUtil.showMessageInCenter(context, "已拉黑");
                                    if (callBack != null) {
                                        callBack.onBlack();
                                    }
                                } else {
                                    ToastUtil.showMessageInCenter(context, "拉黑失败");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A thrown error, such as a network failure, is logged and shown
                                // as a toast, and the callback does not run.
                                TLog.e("DialogUtils", "showPushBlackDialog : %s", throwable);
                                ToastUtil.showMessageInCenter(context, "网络错误");
                            }
                        });
            }
        });
        dialog.show();
    }
}
