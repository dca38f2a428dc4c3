/*
 * Sends a signed-in user to the profile step that still lacks data, or else back to the startup
 * screen. onCreate wires the back arrow and calls checkProfile, which loads the user's meta info
 * off the main thread and hands it to bindFragment on the main thread. bindFragment may first ask
 * for camera and storage permission, and onRequestPermissionsResult then makes the same step
 * choice. Both ways out, decideNextStep and the overridden finish(), start the startup screen with
 * a clear-top intent and close this activity.
 */
package com.daltedex.smartdialer.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.IntentUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class CompleteProfileActivity extends TPBaseAppCompatActivity implements View.OnClickListener {

    /**
     * Kept so onRequestPermissionsResult can pick the step after the permission dialog returns; it
     * stays null until checkProfile delivers a non-null profile.
     */
    private UserMetaInfo mUserMetaInfo;
    private BaseFragment fragment;

    /**
     * Built on the application context, so callers need no activity to create it.
     */
    public static Intent getStartIntent() {
        return new Intent(TPApplication.getAppContext(), CompleteProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complete_profile);
        ImageView back = (ImageView) findViewById(R.id.act_complete_profile_back);
        back.setOnClickListener(this);

        checkProfile();
    }

    public void checkProfile() {
        // defer runs the preference read and the lookup only when subscribed, on the io scheduler,
        // so the lookup stays off the main thread; results arrive on the main thread, where
        // fragments can be replaced.
        Observable.defer(new Func0<Observable<UserMetaInfo>>() {
            @Override
            public Observable<UserMetaInfo> call() {
                // A missing id falls back to "", and whatever the manager returns for it, null
                // included, is passed on to onNext.
                String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
                UserMetaInfo userMetaInfo = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
                return Observable.just(userMetaInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMetaInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; neither a fragment nor decideNextStep follows.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(UserMetaInfo userMetaInfo) {
                        TLog.i(TAG, "checkProfile  : userMetaInfo=[%s]", userMetaInfo);
                        // With no profile there is nothing to complete, so the user goes straight
                        // to the startup screen.
                        if (userMetaInfo == null) {
                            TLog.e(TAG, "checkProfile : host userMetaInfo is null !!!");
                            decideNextStep();
                        } else {
                            bindFragment(userMetaInfo);
                        }
                    }
                });
    }

    private void bindFragment(UserMetaInfo userMetaInfo) {
        mUserMetaInfo = userMetaInfo;
        int checkCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writeExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The dialog is requested only when neither permission is granted; if either one already
        // is, the step is chosen at once. Request code 1 is matched in onRequestPermissionsResult.
        if (checkCamera != PackageManager.PERMISSION_GRANTED && writeExternal != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            String step = getStep(mUserMetaInfo);
            // step_two opens with "direct" as its second argument; a null step from getStep means
            // nothing is missing, so the user leaves for the startup screen.
            if (TextUtils.equals("step_one", step)) {
                fragment = CompleteProfileStepOneFragment.newInstance(mUserMetaInfo);
                FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
            } else if (TextUtils.equals("step_two", step)) {
                fragment = CompleteProfileStepTwoFragment.newInstance(mUserMetaInfo, "direct");
                FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
            } else {
                decideNextStep();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the CAMERA entry of the request, is checked; a denial, an empty
        // array from a cancelled dialog, or a null mUserMetaInfo all lead to the startup screen.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mUserMetaInfo != null) {
                String step = getStep(mUserMetaInfo);
                if (TextUtils.equals("step_one", step)) {
                    fragment = CompleteProfileStepOneFragment.newInstance(mUserMetaInfo);
                    FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
                } else if (TextUtils.equals("step_two", step)) {
                    fragment = CompleteProfileStepTwoFragment.newInstance(mUserMetaInfo, "direct");
                    FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
                } else {
                    decideNextStep();
                }
            } else {
                decideNextStep();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_complete_profile_back) {
            StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                    getString(R.string.complete_profile_page_guide_click_back_arrow, TAG));
            decideNextStep();
        }
    }

    @Override
    public void onBackPressed() {
        // Not super.onBackPressed(): its finish() would start the startup screen a second time.
        decideNextStep();
        StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                getString(R.string.complete_profile_page_guide_click_back_physic, TAG));
    }

    /**
     * Calls super.finish() rather than finish(), because the override below would start the
     * startup screen a second time.
     */
    private void decideNextStep() {
        startActivity(IntentUtil.getStartupIntentClearTop(this, false));
        super.finish();
    }

    /**
     * Any finish(), including getActivity().finish() from CompleteProfileStepOneFragment, also
     * sends the user to the startup screen.
     */
    @Override
    public void finish() {
        super.finish();
        startActivity(IntentUtil.getStartupIntentClearTop(this, false));
    }

    /**
     * Returns "step_one" when the nickname or avatar path is empty, else "step_two" when gender is
     * empty or both hometown fields are empty, else null. Example: nickname "Ann", avatar set,
     * gender "" gives "step_two"; all fields filled gives null. The hometown test reads
     * mUserMetaInfo, which bindFragment sets to this same object before calling.
     */
    private String getStep( UserMetaInfo userMetaInfo) {
        String step = null;
        if (TextUtils.isEmpty(userMetaInfo.userNickname) || TextUtils.isEmpty(userMetaInfo.userAvatarPath)) {
            step = "step_one";
        } else  if (TextUtils.isEmpty(userMetaInfo.userGender) ||
                (TextUtils.isEmpty(mUserMetaInfo.hometownSelfSee) && TextUtils.isEmpty(mUserMetaInfo.hometownAllSee))) {
            step = "step_two";
        }
        TLog.i(TAG, "getStep : step=[%s]", step);
        return step;
    }

}
