/*
 * Shows a dialog about one nearby person, with their avatar, nickname and a title picked by
 * gender, plus a dismiss button and two choice buttons. The person reaches the fragment only
 * through the arguments bundle that newInstance builds. onCreate reads the person from that
 * bundle, onCreateView inflates the layout and finds the views, and onActivityCreated fills them
 * once both exist. onResume sizes the window. Both choice buttons open the chat panel for the
 * person, close the dialog and record a "send_sincere" occurrence on a background thread; only the
 * statistics label differs between them.
 */
package com.daltedex.smartdialer.nearby;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SincereSelectDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SincereSelectDialogFragment.class.getSimpleName();

    private TextView mTitle;
    private ContactPhotoView mAvatar;
    private TextView mNickName;
    /**
     * Read from the arguments in onCreate; the views and click handlers below use it.
     */
    private NearbyPerson mPerson;

    /**
     * Builds the only kind of instance that onCreate can handle, because onCreate reads the
     * "person" key from the arguments unconditionally.
     */
    public static SincereSelectDialogFragment newInstance(NearbyPerson person) {
        SincereSelectDialogFragment fragment = new SincereSelectDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments survive recreation, so the same person is restored after a configuration
        // change without a saved-state path of its own.
        mPerson = getArguments().getParcelable("person");
        // This and the show event below run on every onCreate, so a recreated dialog saves and
        // records again.
        NearbyManager.getInst().saveUserMultiple(mPerson);

        StatRecorder.record("path_sincere", "sincere_behaviour", "show_sincere_select_dialer");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // requestFeature has to run before the dialog's content is set, and onCreateView runs
        // before that happens. The transparent background lets the layout's own shape show instead
        // of the default dialog frame.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false because the DialogFragment puts the returned view into the dialog
        // itself.
        View root = inflater.inflate(R.layout.frag_sincere_select, container, false);

        TextView dismiss = (TextView) root.findViewById(R.id.frag_sincere_select_dismiss);
        dismiss.setTypeface(TouchPalTypeface.ICON1_V6);
        dismiss.setOnClickListener(this);

        mTitle = (TextView) root.findViewById(R.id.frag_sincere_select_title);
        mAvatar = (ContactPhotoView) root.findViewById(R.id.frag_sincere_select_avatar);
        mNickName = (TextView) root.findViewById(R.id.frag_sincere_select_nickname);
        View normal = root.findViewById(R.id.frag_sincere_select_normal);
        normal.setOnClickListener(this);
        View sensitivity = root.findViewById(R.id.frag_sincere_select_sensitivity);
        sensitivity.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The width is the screen width less a 40dp margin on each side. For example, a
            // 1080px-wide screen at density 3 gives 1080 - 120 * 2 = 840px. This is applied on
            // every resume, after the dialog window exists.
            lp.width = DimentionUtil.getFullWidth() - DimentionUtil.dp2px(40) * 2;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        } 
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no person the views keep their layout defaults.
        if (mPerson != null) {
            if (TextUtils.isEmpty(mPerson.avatar)) {
                mAvatar.setDefaultAvatar();
            } else {
                mAvatar.setImage(mPerson.avatar);
            }
            mNickName.setText(mPerson.nickName);
            // Only the exact string "male" picks the male title; any other value, including null
            // or an empty string, picks the female one.
            mTitle.setText(getString(TextUtils.equals(mPerson.gender, "male") ? R.string.sincere_play_with_male
                    : R.string.sincere_play_with_female));
        }
    }

    @Override
    public void onClick(View v) {
        // The click is dropped when AppUtils.isFastClick(500L) reports a fast repeat, so a double
        // tap cannot open the chat twice.
        if (AppUtils.isFastClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.frag_sincere_select_dismiss:

                dismissAllowingStateLoss();
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_sincere_select_dialer_dismiss");
                break;
            case R.id.frag_sincere_select_normal:

                // The chat panel is opened before the dialog is dismissed, while the fragment is
                // still attached. The occurrence is then recorded off the main thread.
                ChatUtil.enterChatPanel(mPerson.userId, 8);
                dismissAllowingStateLoss();
                recordSendSincere(mPerson.userId);
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_sincere_select_dialer_normal");
                break;
            case R.id.frag_sincere_select_sensitivity:

                ChatUtil.enterChatPanel(mPerson.userId, 8);
                dismissAllowingStateLoss();
                recordSendSincere(mPerson.userId);
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_sincere_select_dialer_sensitivity");
                break;
            default:
                break;
        }
    }

    /**
     * Fire-and-forget: the subscription is not kept, so the write continues after the dialog
     * closes. recordOccurrence runs on the IO scheduler, and a failure is only logged.
     */
    private void recordSendSincere(String userId) {
        Observable.just(userId)
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, String>() {
                @Override
                public String call(String s) {
                    NearbyManager.getInst().recordOccurrence(s, "send_sincere");
                    return s;
                }
            })
            .subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    TLog.e(TAG, "recordSendSincere : onError e=[%s]", e);
                }

                @Override
                public void onNext(String s) {
                    TLog.i(TAG, "recordSendSincere : userId=[%s]", s);
                }
            });
    }
}
