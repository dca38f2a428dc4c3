/*
 * Builds the withdraw page from a WithdrawIndexResult passed in the arguments. onCreateView fills
 * a RadioGroup with one generated button per amount, tags each button with its index into
 * mAmounts, and preselects the first enabled one. The withdraw button reads the checked button's
 * tag to pick the amount it hands to WithdrawBindDialog. The fragment is the dialog's callback: a
 * bind stores the new account in mResult, and a finished withdraw posts the page-change event.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pay.withdraw.delegate.WithdrawContentChangeEvent;
import com.daltedex.smartdialer.retrofit.model.withdraw.AccountModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawAmount;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The withdraw page: the cash balance, the amounts to choose from (those above the balance can't
 * be chosen) and the withdraw button, which opens the bind / confirm dialog for the chosen amount.
 * A withdraw done posts event type 1 so the screen shows the submitted page.
 */
public class WithdrawFragment extends BaseFragment implements WithdrawBindDialog.WithdrawBindCallback {
    /**
     * Read from the arguments in onCreateView and changed by onAccountBind. It must not be null,
     * because its balance is read without a check.
     */
    private WithdrawIndexResult mResult;
    /**
     * The server's amounts in display order. Each button's tag is an index into this list, so the
     * list must not change while the buttons exist.
     */
    private final List<WithdrawAmount> mAmounts = new ArrayList<>();
    private RadioGroup mAmountGroup;
    private TextView mWithdrawBtn;

    public static WithdrawFragment newInstance(WithdrawIndexResult result) {
        WithdrawFragment fragment = new WithdrawFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mResult = (WithdrawIndexResult) getArguments().getSerializable("result");
        View root = inflater.inflate(R.layout.frag_withdraw, container, false);
        ((TextView) root.findViewById(R.id.withdraw_balance)).setText(PropertyExchangeUtil.getCashString(mResult.balance));
        mAmountGroup = (RadioGroup) root.findViewById(R.id.withdraw_amounts);
        mWithdrawBtn = (TextView) root.findViewById(R.id.withdraw_btn);
        // Cleared first because onCreateView runs again when the view is recreated, while this
        // list lives as long as the fragment.
        mAmounts.clear();
        if (mResult.amounts != null) {
            mAmounts.addAll(mResult.amounts);
        }
        for (int i = 0; i < mAmounts.size(); i++) {
            WithdrawAmount amount = mAmounts.get(i);
            RadioButton option = (RadioButton) inflater.inflate(R.layout.item_withdraw_amount, mAmountGroup, false);
            // Every inflated item has the same layout id, so generated ids keep the buttons
            // distinct. check() and the lookup in showWithdrawDialog rely on that.
            option.setId(View.generateViewId());
            option.setTag(i);
            option.setText(PropertyExchangeUtil.getCashString(amount.amount) + "元");
            // An amount equal to the balance is allowed. With balance 1500, the amounts 1000 and
            // 1500 are enabled and 2000 is greyed out.
            option.setEnabled(amount.amount <= mResult.balance);
            mAmountGroup.addView(option);
            // Only the first enabled option is checked. With balance 1500 and amounts 2000, 1000,
            // 1500 in that order, the 1000 button is checked.
            if (option.isEnabled() && mAmountGroup.getCheckedRadioButtonId() == View.NO_ID) {
                mAmountGroup.check(option.getId());
            }
        }
        // If every amount is above the balance, nothing is checked. Since disabled options can't
        // be checked, the button then stays disabled.
        mWithdrawBtn.setEnabled(mAmountGroup.getCheckedRadioButtonId() != View.NO_ID);
        mWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWithdrawDialog();
            }
        });
        return root;
    }

    private void showWithdrawDialog() {
        // When nothing is checked the id is NO_ID (-1) and findViewById returns null, which the
        // guard below handles.
        View checked = mAmountGroup.findViewById(mAmountGroup.getCheckedRadioButtonId());
        if (checked == null) {
            return;
        }
        // The tag set in onCreateView maps the checked button back to its WithdrawAmount.
        WithdrawAmount amount = mAmounts.get((Integer) checked.getTag());
        // With no account yet, a new empty AccountModel is passed, so the dialog never gets null.
        AccountModel account = mResult.account == null ? new AccountModel() : mResult.account;
        WithdrawBindDialog dialog = WithdrawBindDialog.newInstance(WithdrawBindDialog.TYPE_ALIPAY, account,
                amount.amount, amount.arriveAmount, amount.serviceCharge, mResult);
        dialog.setBindCallback(this);
        // Tagged with the dialog's class name so the fragment manager can find it.
        dialog.show(getFragmentManager(), WithdrawBindDialog.class.getSimpleName());
    }

    /**
     * bindType is not used; any bound account replaces the stored one.
     */
    @Override
    public void onAccountBind(int bindType, AccountModel model) {
        // The next dialog opens on the bound account.
        mResult.account = model;
    }

    @Override
    public void onWithdrawDone(int type) {
        // The dialog's type is not passed on; every finished withdraw posts type 1.
        RxBus.getIns().post(new WithdrawContentChangeEvent(1));
    }
}
