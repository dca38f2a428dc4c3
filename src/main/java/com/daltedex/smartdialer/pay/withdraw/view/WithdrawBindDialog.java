/*
 * Shows a dialog that either binds an Alipay account or confirms a withdrawal, picking its mode
 * from the AccountModel argument. newInstance writes the arguments, and onActivityCreated reads
 * them back, chooses a state and fills the views inflated in onCreateView. In the bind state,
 * consent commits to the server, then runs Alipay authorization, and a successful bind switches
 * the dialog to withdraw mode. In withdraw mode, isNeedVerify decides whether ID verification
 * opens first or the withdrawal request goes out directly. Network calls run on io, deliver on the
 * main thread and live in one CompositeSubscription cleared in onDestroyView.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.integration.glide.imageloader.GlideImageLoader;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.pay.withdraw.AccountLoginManager;
import com.daltedex.smartdialer.pay.withdraw.VerifyUserInfoActivity;
import com.daltedex.smartdialer.pay.withdraw.WithdrawParam;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.NetworkRequestError;
import com.daltedex.smartdialer.retrofit.model.withdraw.AccountModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.IIDVerifyCallback;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WithdrawBindDialog extends DialogFragment implements View.OnClickListener, IIDVerifyCallback {
    private static final String TAG = "WithdrawBindDialog";
    /**
     * Dialog modes. STATE_BIND is used while the account is unbound. STATE_WITHDRAW_NORMAL is used
     * when it is bound. STATE_WITHDRAW_INFO_MISSING is used when it is bound but the model reports
     * empty account info. updateAccountInfo chooses among them.
     */
    private static final int STATE_BIND = 0;
    private static final int STATE_WITHDRAW_NORMAL = 1;
    private static final int STATE_WITHDRAW_INFO_MISSING = 2;

    /**
     * Values of mWithdrawType, read from the "type" argument; TYPE_ALIPAY is also the bindType
     * passed to onAccountBind.
     */
    public static final int TYPE_ALIPAY = 0;
    public static final int TYPE_WECHAT = 1;

    /**
     * Filled from arguments in onActivityCreated; bindAlipayAccount changes mAccountModel in place
     * after a successful bind.
     */
    public int mWithdrawType;
    public AccountModel mAccountModel;
    /**
     * mAmount goes into the withdraw request; mArriveAmount and mServiceCharge are only displayed,
     * formatted with PropertyExchangeUtil.getCashString.
     */
    private int mAmount;
    private int mArriveAmount;
    private int mServiceCharge;
    /**
     * Set to null in onDestroyView, so every call through it is null-checked.
     */
    private WithdrawBindCallback mBindCallback;

    private TextView mTitleTv;
    private CircularPhotoView mPhoto;
    private TextView mName;
    private TextView mChangeAccount;
    private TextView mChangeAccountSubTv;
    private View mFeeView;
    private View mArriveView;
    private TextView mArriveTv;
    private View mChargeView;
    private TextView mChargeTv;
    private TextView mBtn;

    private TextView mNegativeBtn;
    private View mClose;
    /**
     * Stops bindAlipayAccount from starting a second authorization while one is running; reset on
     * bind success, on error and on completion.
     */
    private boolean mIsBinding = false;
    private int mCurrentState = STATE_BIND;
    /**
     * Set by verifyFinish; isNeedVerify consults it only when the server asks for user info.
     */
    private boolean mIsVerifyFinish;
    private WithdrawIndexResult mWithdrawIndexResult;
    /**
     * Holds every network subscription so onDestroyView can cancel them together before the views
     * go away.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * onAccountBind fires after a successful Alipay bind with the updated model; onWithdrawDone
     * fires after the server accepts a withdrawal, just before the dialog dismisses.
     */
    public interface WithdrawBindCallback {
        void onAccountBind(int bindType, AccountModel model);

        void onWithdrawDone(int type);
    }

    /**
     * Packs all inputs into the argument bundle so they survive fragment recreation; accountModel
     * must not be null, because its toString is called for the log line.
     */
    public static WithdrawBindDialog newInstance(int type, AccountModel accountModel, int amount, int arriveAmount, int serviceCharge, WithdrawIndexResult result) {
        TLog.i(TAG, "newInstance : type=[%d], accountModel=[%s], amount=[%d], result=[%s]", type, accountModel.toString(), amount, result);
        Bundle bundle = new Bundle();
        WithdrawBindDialog fragment = new WithdrawBindDialog();
        bundle.putInt("type", type);
        bundle.putSerializable("account", accountModel);
        bundle.putInt("amount", amount);
        bundle.putInt("arrive_amount", arriveAmount);
        bundle.putInt("service_charge", serviceCharge);
        bundle.putSerializable("result", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The callback is kept only in a field, not in the arguments, so after recreation it is null
     * until set again.
     */
    public void setBindCallback(WithdrawBindCallback callback) {
        this.mBindCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window changes happen here, before the dialog's content is set, because requestFeature
        // is rejected once content exists; the transparent background leaves only the layout's own
        // drawing visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.frag_withdraw_bind_dialog, container, false);
        // The close id comes from the battery module's R class, and onClick matches against that
        // same id.
        mClose = root.findViewById(com.daltedex.battery.R.id.close);
        mClose.setOnClickListener(this);
        mTitleTv = root.findViewById(R.id.title);
        mPhoto = root.findViewById(R.id.photo);
        mName = root.findViewById(R.id.name);
        mChangeAccount = root.findViewById(R.id.change_account);
        mChangeAccount.setOnClickListener(this);
        mChangeAccountSubTv = root.findViewById(R.id.change_account_empty_btn);
        mChangeAccountSubTv.setOnClickListener(this);

        mFeeView = root.findViewById(R.id.fee_layout);
        mArriveView = root.findViewById(R.id.arrive_layout);
        mArriveTv = mArriveView.findViewById(R.id.arrive);
        mChargeView = root.findViewById(R.id.charge_layout);
        mChargeTv = mChargeView.findViewById(R.id.charge);
        // Kept only as a local because it needs nothing but a click; onClick opens the charge
        // detail page for it.
        View chargeHint = mChargeView.findViewById(R.id.charge_hint);
        chargeHint.setOnClickListener(this);
        mBtn = root.findViewById(R.id.positive_btn);
        mBtn.setOnClickListener(this);
        mNegativeBtn = root.findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the views that updateUI fills already exist.
        Bundle bundle = getArguments();
        mWithdrawType = bundle.getInt("type");
        mAccountModel = (AccountModel) bundle.getSerializable("account");
        mAmount = bundle.getInt("amount");
        mArriveAmount = bundle.getInt("arrive_amount");
        mServiceCharge = bundle.getInt("service_charge");
        // newInstance never writes "is_verify_finish", so for dialogs built that way getBoolean
        // returns its default, false.
        mIsVerifyFinish = bundle.getBoolean("is_verify_finish");
        mWithdrawIndexResult = (WithdrawIndexResult) bundle.getSerializable("result");
        updateAccountInfo();
    }

    /**
     * An unbound account gives STATE_BIND; a bound one with empty info gives
     * STATE_WITHDRAW_INFO_MISSING; anything else gives STATE_WITHDRAW_NORMAL. Called on creation
     * and again after a bind succeeds.
     */
    private void updateAccountInfo() {
        if (!mAccountModel.hasBound()) {
            mCurrentState = STATE_BIND;
        } else if (mAccountModel.isAccountInfoEmpty()) {
            mCurrentState = STATE_WITHDRAW_INFO_MISSING;
        } else {
            mCurrentState = STATE_WITHDRAW_NORMAL;
        }
        updateUI();
    }

    /**
     * Redraws every view for mCurrentState. The bind branch hides the close icon, account views
     * and fee block and shows both buttons. The withdraw branches show the fee block and close
     * icon and hide the negative button.
     */
    private void updateUI() {
        if (mCurrentState == STATE_BIND) {
            if (mWithdrawType == TYPE_ALIPAY) {
                mTitleTv.setText("极速充电需要将您的手机号提供给支付宝，完成提现账号绑定");
                mTitleTv.setGravity(Gravity.LEFT);
            } else {
                mTitleTv.setText("您尚未绑定微信");
                mTitleTv.setGravity(Gravity.CENTER);
            }
            mClose.setVisibility(View.GONE);
            mTitleTv.setTypeface(Typeface.DEFAULT);
            mPhoto.setVisibility(View.GONE);
            mName.setVisibility(View.GONE);
            mChangeAccount.setVisibility(View.GONE);
            mChangeAccountSubTv.setVisibility(View.GONE);

            mBtn.setText("同意");
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText("不同意");
            mFeeView.setVisibility(View.GONE);
        } else {
            if (mCurrentState == STATE_WITHDRAW_NORMAL) {
                mPhoto.setVisibility(View.VISIBLE);
                mName.setVisibility(View.VISIBLE);
                mChangeAccountSubTv.setVisibility(View.GONE);
                mChangeAccount.setVisibility(View.VISIBLE);

                if (mWithdrawType == TYPE_ALIPAY) {
                    mTitleTv.setText("提现到绑定的支付宝账号");
                } else {
                    mTitleTv.setText("提现到绑定的微信账号");
                }
                mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
                // Avatar and nickname load only in the normal state; the info-missing state hides
                // them and shows the change-account text instead.
                GlideImageLoader.loadFromUrl(TPApplication.getAppContext(), mAccountModel.avatar, mPhoto);
                mName.setText(mAccountModel.nickName);
                mBtn.setText("确认提现");
                // The fee block's top margin depends on the state: 0dp here, and 16dp in the
                // info-missing branch, where photo and name are hidden.
                LinearLayout.LayoutParams feeParams = (LinearLayout.LayoutParams) mFeeView.getLayoutParams();
                feeParams.topMargin = DimentionUtil.dp2px(0);
                mFeeView.setLayoutParams(feeParams);

            } else if (mCurrentState == STATE_WITHDRAW_INFO_MISSING) {
                mPhoto.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);
                mChangeAccountSubTv.setVisibility(View.VISIBLE);
                mChangeAccount.setVisibility(View.GONE);

                if (mWithdrawType == TYPE_ALIPAY) {
                    mTitleTv.setText("提现到绑定的支付宝账号");
                } else {
                    mTitleTv.setText("提现到绑定的微信账号");
                }
                mBtn.setText("确认提现");
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFeeView.getLayoutParams();
                lp.topMargin = DimentionUtil.dp2px(16);
                mFeeView.setLayoutParams(lp);
            }
            // Settings shared by both withdraw states, applied after either branch has run.
            mTitleTv.setGravity(Gravity.CENTER);
            mFeeView.setVisibility(View.VISIBLE);
            mArriveTv.setText(PropertyExchangeUtil.getCashString(mArriveAmount) + "元");
            mChargeTv.setText(PropertyExchangeUtil.getCashString(mServiceCharge) + "元");

            // A zero service charge hides the charge row rather than showing a zero amount.
            if (mServiceCharge == 0) {
                mChargeView.setVisibility(View.GONE);
            } else {
                mChargeView.setVisibility(View.VISIBLE);
            }
            mNegativeBtn.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is reapplied on every resume so the dialog spans the screen minus 40dp on each
        // side. For example, if dp2px(40) is 120px on a 1080px-wide screen, the width is 1080 -
        // 240 = 840px.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = DimentionUtil.getFullWidth() - DimentionUtil.dp2px(40) * 2;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, dispatching on the view id.
        switch (v.getId()) {
            case com.daltedex.battery.R.id.close:
                dismissAllowingStateLoss();
                break;
            case R.id.positive_btn:
                // In the bind state the positive button gives consent. For Alipay it commits to
                // the server first, and bindAlipayAccount runs only after a successful response.
                if (mCurrentState == STATE_BIND) {
                    if (mWithdrawType == TYPE_ALIPAY) {
                        commitToServer();
                    } else if (mWithdrawType == TYPE_WECHAT) {

                    }
                } else if (mCurrentState == STATE_WITHDRAW_NORMAL || mCurrentState == STATE_WITHDRAW_INFO_MISSING) {
                    // isNeedVerify builds the request and the amount is added afterwards. If
                    // verification is needed, the ID screen opens instead of sending the
                    // withdrawal.
                    WithdrawParam param = isNeedVerify(mWithdrawIndexResult);
                    param.amount = mAmount;
                    if (param.isNeedVerify) {
                        showIDVerify(param, mBindCallback);
                    } else {
                        if (mWithdrawType == TYPE_ALIPAY) {
                            doWithdraw(param);
                        } else if (mWithdrawType == TYPE_WECHAT) {
                            doWithdraw(param);
                        }
                    }
                }
                break;
            case R.id.negative_btn:
                dismissAllowingStateLoss();
                break;
            case R.id.change_account:
            // Both change-account views start a fresh Alipay authorization. On success it
            // overwrites the model's nickname and avatar and redraws the dialog.
            case R.id.change_account_empty_btn:
                if (mWithdrawType == TYPE_ALIPAY) {
                    bindAlipayAccount();
                } else if (mWithdrawType == TYPE_WECHAT) {

                }
                break;
            case R.id.charge_hint:
                // Started from the application context, which is not an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is required. The extras ask the web page to attach a
                // token and show a back control.
                Intent intent = new Intent(TPApplication.getAppContext(), TouchLifePageActivity.class);
                intent.putExtra("EXTRA_URL_STRING", "http://downloads.example/web/internal/activities/earning_strategy/charge_detail_matrix.html?app_name=" + PackageUtil.getEncodeAppName());
                intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
                intent.putExtra("EXTRA_NEED_TOKEN", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TPApplication.getAppContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending network work before the view is released so no callback touches dead
        // views; clear() leaves the composite usable if the view is created again.
        mCompositeSubscription.clear();
        mBindCallback = null;
        super.onDestroyView();
    }

    /**
     * First step of binding. Only a non-null response with RESULT_OK moves on to
     * bindAlipayAccount; any other response or an error shows a retry toast.
     */
    private void commitToServer() {
        Subscription subscription = NetHandler.getInst().alipayCommitToServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.showMessageInCenter(TPApplication.getAppContext(), "网络异常请重试");
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse != null && baseResponse.resultCode == NetHandler.RESULT_OK) {
                            bindAlipayAccount();
                        } else {
                            ToastUtil.showMessageInCenter(TPApplication.getAppContext(), "网络异常请重试");
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Disables the confirm button so repeated taps cannot send duplicate requests; both onNext and
     * onError enable it again.
     */
    private void doWithdraw(WithdrawParam param) {
        TLog.i(TAG, "doWithdraw : param=[%s]", param);
        mBtn.setEnabled(false);
        Subscription subscription = Observable.just(param)
                .subscribeOn(Schedulers.io())
                .map(new Func1<WithdrawParam, WithdrawRequestResultModel>() {
                    @Override
                    public WithdrawRequestResultModel call(WithdrawParam param) {
                        // Runs on the io thread because subscribeOn covers the just/map chain, so
                        // the synchronous requestWithdraw never blocks the main thread.
                        return AccountLoginManager.requestWithdraw(param);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRequestResultModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showMessageInCenter(getContext(), "提现失败，请检查网络");
                        mBtn.setEnabled(true);
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(WithdrawRequestResultModel requestResult) {
                        mBtn.setEnabled(true);
                        TLog.i(TAG, "doWithdraw : requestResult=[%s]", requestResult);
                        // A result of 1 means success: the callback is told and the dialog closes.
                        // Any other value keeps the dialog open with a failure toast.
                        if (requestResult.getRequestResult() != 1) {
                            ToastUtil.showMessageInCenter(getContext(), "提现失败");
                        } else {
                            if (mBindCallback != null) {
                                mBindCallback.onWithdrawDone(mWithdrawType);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Runs Alipay authorization. A bind result of 0 shows the returned error message. Any other
     * value marks the model bound, copies nickname and avatar, redraws through updateAccountInfo
     * and notifies the callback.
     */
    private void bindAlipayAccount() {
        if (mIsBinding) {
            ToastUtil.showMessageInCenter(getContext(), "正在绑定提现账号中，请稍候");
            return;
        }
        // The completion action also clears this flag, so a bind result of 0 still releases it
        // once the stream completes.
        mIsBinding = true;
        Subscription subscription = AccountLoginManager.authAccountAlipay(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BindModel>() {
                               @Override
                               public void call(BindModel model) {
                                   TLog.i(TAG, "bind model is: " + model);
                                   if (model.getBindResult() == 0) {
                                       ToastUtil.showMessageInCenter(getContext(), model.getErrorMsg());
                                   } else {
                                       mAccountModel.mBindStatus = 1;
                                       mAccountModel.nickName = model.getNickName();
                                       mAccountModel.avatar = model.getAvatar();
                                       updateAccountInfo();
                                       mIsBinding = false;
                                       if (mBindCallback != null) {
                                           mBindCallback.onAccountBind(TYPE_ALIPAY, mAccountModel);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mIsBinding = false;
                                TLog.e(TAG, "bind alipay error : " + throwable.getMessage());
                                TLog.printStackTrace(throwable);
                                if (throwable instanceof NetworkRequestError) {
                                    ToastUtil.showMessageInCenter(getContext(), ((NetworkRequestError) throwable).getErrorMsg());
                                } else {
                                    ToastUtil.showMessageInCenter(getContext(), "绑定失败,请检查网络状态后重试");
                                }
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                mIsBinding = false;
                            }
                        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * The verification screen calls this through IIDVerifyCallback; it records completion and
     * closes this dialog.
     */
    @Override
    public void verifyFinish() {
        TLog.i(TAG, "verifyFinish :");
        mIsVerifyFinish = true;
        dismissAllowingStateLoss();
    }

    /**
     * Returns a WithdrawParam with isNeedVerify set, rather than a boolean. version is 2 when the
     * result says newWithdraw, otherwise 1. Stored data and needUserInfo are consulted only in the
     * new flow. Example: newWithdraw true, needUserInfo true and mIsVerifyFinish true, but an
     * empty stored hash, gives isNeedVerify true.
     */
    private WithdrawParam isNeedVerify(WithdrawIndexResult result) {
        TLog.i(TAG, "isNeedVerify 0 : result=[%s]", result);
        WithdrawParam param = new WithdrawParam();
        param.type = "alipay";
        param.version = (result != null && result.newWithdraw ? 2 : 1);
        if (result != null && result.newWithdraw) {
            // Verification data saved as JSON under "user_id_verify" is copied into the request
            // only when all three of its fields are non-empty.
            String json = PrefUtil.getKeyString("user_id_verify", null);
            if (TextUtils.isEmpty(json)) {
                TLog.i(TAG, "isNeedVerify 1 : pref has not verify info !");
            } else {
                Gson gson = new Gson();
                VerifyInfo localVerifyInfo = gson.fromJson(json, VerifyInfo.class);
                if (isValidUserInfo(localVerifyInfo)) {
                    param.userInfoHash = localVerifyInfo.infoHash;
                    param.userName = localVerifyInfo.nameEn;
                    param.userId = localVerifyInfo.idEn;
                }
            }
            // Decision order: if the server needs no user info, verification is skipped.
            // Otherwise, an unfinished verification forces it. After verification, an empty
            // userId, userName or userInfoHash forces it again.
            if (!result.needUserInfo) {
                param.isNeedVerify = false;
                TLog.i(TAG, "isNeedVerify 2 : server not need verify, result=[%s]", result);
                return param;

            } else if (!mIsVerifyFinish) {
                param.isNeedVerify = true;
                TLog.i(TAG, "isNeedVerify 3 : local info verify has not finish, result=[%s]", result);
                return param;

            } else {

                if (TextUtils.isEmpty(param.userId)
                        || TextUtils.isEmpty(param.userName)
                        || TextUtils.isEmpty(param.userInfoHash)) {
                    TLog.i(TAG, "isNeedVerify 4 : param is illegal, param=[%s]", param);
                    param.isNeedVerify = true;
                    return param;
                }
                TLog.i(TAG, "isNeedVerify 5 : is need not to verify.");
                param.isNeedVerify = false;
                return param;
            }

        } else {
            // A null result or the old withdraw flow never requires verification.
            param.isNeedVerify = false;
            return param;
        }
    }

    /**
     * True only for a non-null info whose idEn, nameEn and infoHash are all non-empty.
     */
    private boolean isValidUserInfo(VerifyInfo verifyInfo) {
        final boolean isValidUserInfo = (verifyInfo != null)
                && !TextUtils.isEmpty(verifyInfo.idEn)
                && !TextUtils.isEmpty(verifyInfo.nameEn)
                && !TextUtils.isEmpty(verifyInfo.infoHash);
        TLog.i(TAG, "isValidUserInfo : isValidUserInfo=[%b], verifyInfo=[%s]", isValidUserInfo, verifyInfo);
        return isValidUserInfo;
    }

    /**
     * Passes this dialog as the verify callback so verifyFinish runs when verification ends, and
     * forwards the bind callback to the verification screen.
     */
    private void showIDVerify(WithdrawParam param, WithdrawBindCallback callback) {
        TLog.i(TAG, "showIDVerify : param=[%s]", param);
        startActivity(VerifyUserInfoActivity.getStartIntent(mWithdrawIndexResult, param, this, callback));
    }
}
