/*
 * Collects a real name and an ID-card number, checks them locally, then submits the withdrawal
 * with both values RSA-encrypted. Two text watchers keep Confirm enabled only while both trimmed
 * fields are non-empty. Tapping Confirm runs check: if isLegalName or isLegalId fails it shows the
 * error line, otherwise the work moves to an io thread. There it hashes and encrypts the pair into
 * the WithdrawParam from the Intent, saves a VerifyInfo as JSON under the pref key user_id_verify,
 * and calls AccountLoginManager.requestWithdraw. On success the callbacks stored by getStartIntent
 * fire and the page finishes.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawBindDialog;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.IIDVerifyCallback;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.daltedex.smartdialer.yellowpage.data.cipher.MD5Util;
import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 提现 - 验证实名信息页面
 * 传入参数：{@link com.daltedex.smartdialer.pay.withdraw.WithdrawParam}, {@link WithdrawIndexResult}
 * 回调参数：{@link IIDVerifyCallback}, {@link WithdrawBindDialog.WithdrawBindCallback}
 */
public class VerifyUserInfoActivity extends TPBaseAppCompatActivity implements View.OnClickListener {

    // '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'
    // 对应输入顺序位      1    2    3    4    5    6    7    8    9    10   11   12   13   14   15   16   17
    // 对应加权因子        7    9    10   5    8    4    2    1    6    3    7    9    10   5    8    4    2
    private static final int[] PARITYBITS = {49, 48, 88, 57, 56, 55, 54, 53, 52, 51, 50};
    /**
     * Weights for the first 17 ID digits. isLegalId multiplies digit i by FACTORS[i] and sums the
     * products. The sum mod 11 picks the PARITYBITS entry, a character code that the 18th
     * character must equal.
     */
    private static final int[] FACTORS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Set by getStartIntent and read in the success branch of check. onDestroy nulls it, so it
     * fires at most once per successful request while this screen is alive.
     */
    private static IIDVerifyCallback mIIDVerifyCallback;

    /**
     * Same lifecycle as mIIDVerifyCallback; on success it gets onWithdrawDone(0) before
     * verifyFinish is called.
     */
    private static WithdrawBindDialog.WithdrawBindCallback mWithdrawBindCallback;

    /**
     * Base64 text of an X.509-encoded RSA public key; check decodes it and passes the bytes to
     * encryptByPublicKey for both the name and the ID.
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3hMxrxrvcb2xc551v5P70rM87yk0MTqiWqoZ"
                    + "/gW6PlCtOzIJjdiDopKBQkHxWdAwc8rTnk7lmZTcftyLmaWQU6+RV0W54GTSr9K47Wo8GqrNmwbTOhYk"
                    + "Ji5htyoYVPioMfYbkHEBXLcSxYDqX0YHky6xSA2cCHFvi3cFEYK2VPxC+3WoIKx/mZZlYc5/nvsJoNBv"
                    + "srzg1Hq+hiI9KS/ul/V19J7CfoRB+tgVFcFORY3e24NjL5S31mvNTHk9/Sxefw+J6NeHLJKvhU0x3j63"
                    + "63TvQku6nQtsf/bPzH0s3+2i8LrU6TXHzVnNjhrWEceR/Zvk8TCfY+ML7p8yhRCY5wIDAQAB";


    /**
     * PKCS#1 v1.5 padding adds random bytes, so the same name encrypts to different ciphertext
     * each time; the MD5 infoHash is the only repeatable value stored.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Builds the Intent from the application context and adds no NEW_TASK flag, so the caller's
     * context decides how it starts. Only the two Serializable models go into the extras; the
     * callbacks go into the static fields, and each call overwrites the previous ones.
     */
    public static Intent getStartIntent(WithdrawIndexResult data, WithdrawParam param
            , IIDVerifyCallback iidVerifyCallback, WithdrawBindDialog.WithdrawBindCallback bindCallback) {

        Context context = TPApplication.getAppContext();
        Intent intent = new Intent(context, VerifyUserInfoActivity.class);

        // 静态保留，以备可以在VerifyUserInfoActivity中使用
        mIIDVerifyCallback = iidVerifyCallback;
        mWithdrawBindCallback = bindCallback;

        // These keys must match the getSerializableExtra calls in onCreate.
        intent.putExtra("result", data);
        intent.putExtra("param", param);
        return intent;
    }

    private TextView mConfirm;
    private TextView mError;
    private EditText mName;
    private EditText mId;
    private WithdrawParam mParam;
    /**
     * Holds the withdraw request started by check; onDestroy clears it so the request is
     * unsubscribed and its onNext or onError does not run after the page is gone.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.zenvafen.matrix_battery.R.layout.act_verify_user_info);
        findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_close).setOnClickListener(this);

        TextView phone = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_phone);
        mName = (EditText) findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_name);
        mId = (EditText) findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_id);
        mConfirm = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_confirm);
        mConfirm.setOnClickListener(this);
        TextView hint = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_hint);
        mError = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_verify_user_info_error);

        // Either extra may be absent; a null result leaves the phone and hint views at their
        // layout defaults.
        WithdrawIndexResult result = (WithdrawIndexResult) getIntent().getSerializableExtra("result");
        mParam = (WithdrawParam) getIntent().getSerializableExtra("param");
        if (result != null) {
            if (!TextUtils.isEmpty(result.phone)) {
                phone.setText(result.phone);
            } else {
                // When the server gives no phone, the locally stored account number is shown
                // instead, with any +86 removed by getNormalNumber.
                String number = PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", "");
                if (!TextUtils.isEmpty(number))
                    phone.setText(getNormalNumber(number));
            }

            hint.setText(result.confirmNote);
        }
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Bold only while the field has text. Each edit also hides the error line, which
                // check shows only after a failed validation.
                if (TextUtils.isEmpty(s)){
                    mName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }else {
                    mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                switchErrorHint(false);
                mConfirm.setEnabled(confirmIsEnable());
            }
        });
        mId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the name watcher, so both fields are re-evaluated together by
                // confirmIsEnable.
                if (TextUtils.isEmpty(s)){
                    mId.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }else {
                    mId.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                switchErrorHint(false);
                mConfirm.setEnabled(confirmIsEnable());
            }
        });
        StatRecorder.record("path_withdraw", "key_withdraw_verify", "user_verify_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static references so later screens do not reach callbacks tied to this one.
        mIIDVerifyCallback = null;
        mWithdrawBindCallback = null;

        mCompositeSubscription.clear();
    }

    private void switchErrorHint(boolean on) {
        // INVISIBLE keeps the view's space in the layout, so showing the error does not shift the
        // fields and buttons.
        mError.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean confirmIsEnable() {

        // Trimmed, so a field holding only spaces still keeps Confirm disabled.
        return !TextUtils.isEmpty(mName.getText().toString().trim())
                && !TextUtils.isEmpty(mId.getText().toString().trim());
    }

    private void check() {
        final String name = mName.getText().toString().trim();
        final String id = mId.getText().toString().trim();
        // Validation is purely local; nothing is hashed, saved or sent unless both checks pass.
        if (!isLegalName(name) || !isLegalId(id)) {
            switchErrorHint(true);
            return;
        }

        TLog.i(TAG, "check 1 : mParam=[%s]", mParam);
        // Confirm stays disabled until the withdraw request answers, so it is sent once.
        mConfirm.setEnabled(false);
        // subscribeOn moves both map steps onto an io thread: first encryption, then the blocking
        // request. observeOn brings the result back to the main thread, where the views are
        // touched.
        Subscription subscription = Observable.just(mParam)
                .subscribeOn(Schedulers.io())
                .map(new Func1<WithdrawParam, WithdrawParam>() {
                    @Override
                    public WithdrawParam call(WithdrawParam param) {
                        VerifyInfo result = new VerifyInfo();
                        try {
                            // The hash covers the trimmed name followed directly by the ID with no
                            // separator, for example name N and ID 123 hash the string "N123".
                            result.infoHash = MD5Util.getMD5(String.format("%s%s", name, id));
                            byte[] publicKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
                            // The key bytes are decoded once per check and reused for the ID and
                            // the name.
                            result.idEn = encryptByPublicKey(id.getBytes(), publicKey);
                            result.nameEn = encryptByPublicKey(name.getBytes(), publicKey);
                            param.userInfoHash = result.infoHash;
                            param.userId = result.idEn;
                            param.userName = result.nameEn;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // WithdrawActivity.fetchData reads this same key and sends its infoHash
                        // when loading the withdraw index.
                        PrefUtil.setKey("user_id_verify", new Gson().toJson(result));

                        TLog.i(TAG, "check 2 : mParam=[%s]", mParam);
                        TLog.i(TAG, "check 3: gson=[%s]", new Gson().toJson(result));

                        return param;
                    }
                })
                .map(new Func1<WithdrawParam, WithdrawRequestResultModel>() {
                    @Override
                    public WithdrawRequestResultModel call(WithdrawParam param) {
                        // Runs synchronously on the io thread; anything it throws skips onNext and
                        // lands in onError.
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
                        // Any error in the chain, including one thrown by requestWithdraw, gets
                        // this network toast; Confirm is re-enabled so the user can try again.
                        ToastUtil.showMessageInCenter(VerifyUserInfoActivity.this, "提现失败，请检查网络");
                        mConfirm.setEnabled(true);
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(WithdrawRequestResultModel model) {
                        mConfirm.setEnabled(true);
                        // Only a request result of 1 counts as success; any other value keeps the
                        // page open with a generic failure toast.
                        if (model.getRequestResult() != 1) {
                            ToastUtil.showMessageInCenter(VerifyUserInfoActivity.this, "提现失败");
                            return;
                        }
                        // Order on success: the bind callback, then the verify callback, then the
                        // stat record, and finish last.
                        if (mWithdrawBindCallback != null)
                            mWithdrawBindCallback.onWithdrawDone(0);
                        if (mIIDVerifyCallback != null)
                            mIIDVerifyCallback.verifyFinish();
                        StatRecorder.record("path_withdraw", "key_withdraw_verify", "user_verify_done");
                        finish();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.zenvafen.matrix_battery.R.id.act_verify_user_info_close:
                finish();
                break;
            case com.zenvafen.matrix_battery.R.id.act_verify_user_info_confirm:
                check();
                break;
        }
    }


    /**
     * <p>
     * 公钥加密
     * </p>
     */
    private String encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        // 得到公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
        // The key is parsed from its X.509 encoding on every call, so each encryption starts from
        // the raw bytes.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey rsaPublicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        // doFinal encrypts the whole input as one RSA block; the result is returned as Base64 text
        // so it can sit in String fields and in JSON.
        byte[] encrypted = cipher.doFinal(data);
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * 验证名称是否合法: 支持中文和"·", 不支持只有一个"·"
     */
    private boolean isLegalName(String name) {
        TLog.i(TAG, "isLegalName");
        // Accepts only Han characters in the U+4E00 to U+9FA5 range.
        if (TextUtils.isEmpty(name))
            return false;
        if (name.contains("·") || name.contains("•")) {
            // When a dot is present, the name must be a Han run, exactly one middle dot or bullet,
            // then another Han run. A leading or trailing dot, or a second dot, fails.
            if (name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$"))
                return true;
        } else {
            if (name.matches("^[\\u4e00-\\u9fa5]+$"))
                return true;
        }
        return false;
    }

    /**
     * 验证身份证号是否合法：15位只校验格式，18位还要校验最后一位校验码
     */
    private boolean isLegalId(String id) {
        TLog.i(TAG, "isLegalId");
        if (TextUtils.isEmpty(id))
            return false;

        // Upper-casing lets a lowercase x as the final character pass the pattern and the parity
        // comparison.
        id = id.toUpperCase();
        // Allows 15 digits, or 17 digits followed by a digit or X; anything else fails before the
        // length checks.
        if (!id.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)"))
            return false;

        if (id.length() == 15) {
            return true;
        }
        if (id.length() == 18) {

            char[] chars = id.toUpperCase().toCharArray();
            int index = 0;
            // Sums digit value times weight over the first 17 characters; subtracting 48 turns a
            // digit character into its value, for example '7' gives 7.
            for (int i = 0; i < chars.length - 1; i++) {
                if (i < chars.length - 1) {
                    index += (chars[i] - 48) * FACTORS[i];
                }
            }
            // Example: if the 17 weighted products sum to 189, then 189 % 11 = 2 and PARITYBITS[2]
            // is 88, so the ID must end in X. Seventeen zeros give a sum of 0, which selects
            // PARITYBITS[0] = 49, the character '1'.
            return chars[chars.length - 1] == PARITYBITS[index % 11];
        }

        return false;
    }

    private String getNormalNumber(String srcNumber) {
        // Removes every occurrence of +86, not only a leading one; for example "+8612345" becomes
        // "12345". A null input is returned unchanged.
        if (srcNumber != null && srcNumber.contains("+86")) {
            return srcNumber.replace("+86", "");
        }
        return srcNumber;
    }
}
