/*
 * A dialog for sending one nearby person a greeting. The person comes in through the arguments and
 * is read in onCreate, before onCreateView fills in the avatar and title. A send posts the trimmed
 * text on an IO thread and handles the reply on the main thread. A success records a "send_hi"
 * occurrence and closes the dialog; a failure shows a toast and leaves the text in place to send
 * again. mSubscription ties the request to the view: one request runs at a time, and it is dropped
 * when the view goes.
 */
package com.daltedex.smartdialer.nearby;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.zenvafen.matrix_battery.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Leaves a greeting for a nearby person. The server takes one a day for each person; a greeting
 * taken is kept as today's, which hides the person's greet button.
 */
public class LeaveMessageDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "LeaveMessageDialogFragment";
    private NearbyPerson mPerson;
    private EditText mEdit;
    /**
     * Holds the latest send; an active one means a request is in flight.
     */
    private Subscription mSubscription;

    public static LeaveMessageDialogFragment newInstance(NearbyPerson person) {
        LeaveMessageDialogFragment fragment = new LeaveMessageDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateView, so mPerson is set before any view code runs.
        mPerson = getArguments().getParcelable("person");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.dialog_leave_message, container, false);
        ((ContactPhotoView) root.findViewById(R.id.leave_message_avatar)).setImage(mPerson.avatar);
        ((TextView) root.findViewById(R.id.leave_message_title)).setText(getString(R.string.nearby_leave_message_title, mPerson.nickName));
        mEdit = (EditText) root.findViewById(R.id.leave_message_edit);
        root.findViewById(R.id.leave_message_send).setOnClickListener(this);
        root.findViewById(R.id.leave_message_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leave_message_cancel) {
            dismissAllowingStateLoss();
            return;
        }
        // Whitespace is trimmed first, so a message of only spaces counts as empty and is not
        // sent.
        String message = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.nearby_leave_message_empty));
            return;
        }
        // Ignores taps while a send is in flight, so a double tap posts only one greeting. RxJava
        // unsubscribes once the call ends, so after a failure the next tap sends again.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            return;
        }
        // Copied into a local so the callbacks use the id of the person this send was for.
        final String userId = mPerson.userId;
        mSubscription = NetHandler.getInst().sendNearbyHi(userId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "send : %s", e);
                        // The toasts use the application context rather than the fragment's
                        // activity.
                        ToastUtil.showMessage(TPApplication.getAppContext(), TPApplication.getAppContext().getString(R.string.nearby_send_fail));
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.resultCode == NetHandler.RESULT_OK) {
                            // Recording the greeting under the person's id makes
                            // NearbyManager.getOccurrence return today's date for them.
                            NearbyManager.getInst().recordOccurrence(userId, "send_hi");
                            ToastUtil.showMessage(TPApplication.getAppContext(),
                                    TPApplication.getAppContext().getString(R.string.nearby_leave_message_sent));
                            dismissAllowingStateLoss();
                        } else {
                            // The dialog stays open on a refusal; the server's own message is
                            // shown when it gives one, and the generic failure text otherwise.
                            ToastUtil.showMessage(TPApplication.getAppContext(), TextUtils.isEmpty(response.errorMsg)
                                    ? TPApplication.getAppContext().getString(R.string.nearby_send_fail) : response.errorMsg);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps a late reply from showing a toast for, or dismissing, a dialog
        // whose view is gone.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
