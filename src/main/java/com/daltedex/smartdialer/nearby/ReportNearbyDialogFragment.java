/*
 * Shows a dialog titled with the person's nickname, with one tappable row per reason from a string
 * array. The person travels through the fragment arguments: newInstance stores it as a Parcelable
 * and onCreate reads it back before onCreateView builds the title. Tapping a reason sends it with
 * the person's userId on an IO thread and reports the outcome as a toast on the main thread. The
 * dialog closes right away, without waiting for the answer.
 */
package com.daltedex.smartdialer.nearby;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.battery.utils.DimentionUtil;
import com.zenvafen.matrix_battery.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reports a nearby person to the server for the reason the user picks.
 */
public class ReportNearbyDialogFragment extends DialogFragment {
    private static final String TAG = "ReportNearbyDialogFragment";
    private NearbyPerson mPerson;

    public static ReportNearbyDialogFragment newInstance(NearbyPerson person) {
        ReportNearbyDialogFragment fragment = new ReportNearbyDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so it is present only when the fragment was made through
        // newInstance.
        mPerson = getArguments().getParcelable("person");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // The transparent background lets the layout's own shape show, and with no title only
            // the inflated layout is seen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.dialog_report_nearby, container, false);
        ((TextView) root.findViewById(R.id.report_nearby_title)).setText(getString(R.string.nearby_report_title, mPerson.nickName));
        LinearLayout reasons = (LinearLayout) root.findViewById(R.id.report_nearby_reasons);
        // Rows are built in code, one per array entry in array order; each click listener captures
        // its own reason through the final loop variable.
        for (final String reason : getResources().getStringArray(R.array.nearby_report_reasons)) {
            TextView row = new TextView(getActivity());
            row.setText(reason);
            row.setTextSize(15);
            row.setTextColor(getResources().getColor(R.color.grey_800));
            // Padding is given in dp and converted to pixels, so rows keep the same size on every
            // screen density.
            row.setPadding(DimentionUtil.dp2px(20), DimentionUtil.dp2px(12), DimentionUtil.dp2px(20), DimentionUtil.dp2px(12));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(reason);
                }
            });
            reasons.addView(row);
        }
        return root;
    }

    private void report(String reason) {
        // subscribeOn moves the network call off the main thread, and observeOn brings the
        // callbacks back to it for the toasts.
        NetHandler.getInst().reportNearbyPerson(mPerson.userId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "report : %s", e);
                        // The application context is used because the dialog is already dismissed
                        // when the answer arrives.
                        ToastUtil.showMessage(TPApplication.getAppContext(), TPApplication.getAppContext().getString(R.string.nearby_send_fail));
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // An answer whose resultCode is not RESULT_OK gets the same failure toast
                        // as a network error.
                        ToastUtil.showMessage(TPApplication.getAppContext(), TPApplication.getAppContext().getString(
                                response.resultCode == NetHandler.RESULT_OK ? R.string.nearby_report_done : R.string.nearby_send_fail));
                    }
                });
        // Runs right after subscribing and before any answer, so the user learns the result only
        // from the toast.
        dismissAllowingStateLoss();
    }
}
