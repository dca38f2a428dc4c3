/*
 * Fills one list row from a NearbyPerson and handles taps and long-presses on it. bindHolder keeps
 * the person, activity and adapter in fields, sets every view from the person's fields, then calls
 * asyncBind, which reads this user's stored occurrence on the io thread and shows or hides the hi
 * view on the main thread. Taps on avatar, nickname, tags, praise and hi first check
 * NearbyManager.isNearbyComplete and open a hint dialog instead when it is false. Click handlers
 * read mPerson and mActivity, so they rely on an earlier bindHolder with a non-null person.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.CompleteProfileHintDialogFragment;
import com.daltedex.smartdialer.nearby.LeaveMessageDialogFragment;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.nearby.ReportNearbyDialogFragment;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.widget.PraiseView;

import java.text.DateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HolderNearbyPerson extends HolderBase<NearbyPerson> implements View.OnClickListener, View.OnLongClickListener
{
    private final Context  mContext;
    private final Resources mResources;
    /**
     * Passed as the format argument to each stat string recorded in onClick.
     */
    private final String mModuleName = "nearby";

    /**
     * Replaced on each bind; used to reach the support fragment manager for dialogs and as the
     * toast context.
     */
    private AppCompatActivity mActivity;

    private final ContactPhotoView mAvatar;
    private final TextView         mNickName;

    private final View mGenderContainer;
    private final TextView         mGender;
    private final TextView         mAge;

    private final TextView mOccupation;
    private final TextView mTags;
    private final TextView mDistance;
    private final TextView mHi;
    private final TextView mPraise;
    private final TextView mPraiseIcon;
    private final TextView mLastOnlineTime;

    /**
     * Only replaced when a non-null person is bound; asyncBind compares against it by reference to
     * drop results for a recycled row.
     */
    private NearbyPerson        mPerson;
    private NearbyPersonAdapter mAdapter;

    /**
     * Formatted again at each asyncBind, in the default locale's date style, so asyncBind only
     * matches occurrences stored in exactly this format for the current day.
     */
    private static String today = DateFormat.getDateInstance().format(new Date());

    public HolderNearbyPerson(View itemView) {
        super(itemView);

        mContext = itemView.getContext();
        mResources = itemView.getResources();

        mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_nearby_person_item_avatar);
        mAvatar.setOnClickListener(this);

        mNickName = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_nickname);
        mNickName.setOnClickListener(this);
        itemView.findViewById(R.id.holder_nearby_person_item_tags_container).setOnClickListener(this);

        mGenderContainer = itemView.findViewById(R.id.holder_nearby_person_item_gender_container);
        mGender = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_gender);
        mAge = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_age);

        mOccupation = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_occupation);
        mTags = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_tags);
        mDistance = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_distance);
        mHi = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_hi);
        mHi.setOnClickListener(this);
        mPraise = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_praise);
        mPraiseIcon = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_praise_icon);
        mPraiseIcon.setTypeface(TouchPalTypeface.ICON4_V6);
        mPraise.setOnClickListener(this);
        mPraiseIcon.setOnClickListener(this);
        mLastOnlineTime = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_last_online_time);

        itemView.findViewById(R.id.holder_nearby_person_item_root).setOnLongClickListener(this);
    }

    @Override
    public void bindHolder(NearbyPerson person, Object activity, Object adapter) {
        super.bindHolder(person, activity, adapter);

        // The casts run before the null check, so a wrong activity or adapter type throws even
        // when person is null; on a null person the old mPerson stays bound.
        mActivity = ((AppCompatActivity) activity);
        mAdapter = ((NearbyPersonAdapter) adapter);

        if(person == null) return;
        mPerson = person;

        mNickName.setText(person.nickName);

        // Gender is matched against localized string resources, not a code; any other value hides
        // the gender icon and uses the pink background.
        if(TextUtils.equals(mResources.getString(R.string.nearby_male_text), person.gender)){
            mGender.setTypeface(TouchPalTypeface.ICON3_V6);
            mGender.setText(R.string.male);
            mGender.setTextColor(mResources.getColor(R.color.nearby_azure));
            mGender.setVisibility(View.VISIBLE);

            mAge.setTextColor(mResources.getColor(R.color.nearby_azure));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_nearby_age_male));

        } else if(TextUtils.equals(mResources.getString(R.string.nearby_female_text), person.gender)){
            mGender.setTypeface(TouchPalTypeface.ICON3_V6);
            mGender.setText(R.string.female);
            mGender.setTextColor(mResources.getColor(R.color.nearby_warm_pink_two));
            mGender.setVisibility(View.VISIBLE);

            mAge.setTextColor(mResources.getColor(R.color.nearby_warm_pink));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_radius_pink));

        } else {
            TLog.e(TAG, "bindHolder : param error, gender is illegal !!! person=[%s] ", person);
            mGender.setVisibility(View.GONE);
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_radius_pink));
        }

        if(TextUtils.isEmpty(person.ageGroup)){
            mAge.setVisibility(View.GONE);
        } else {
            mAge.setVisibility(View.VISIBLE);
            mAge.setText(person.ageGroup);
        }

        mDistance.setText(person.distance);

        // Only a lastOnlineTime equal to the resource text is shown in blue; every other value,
        // including null, is grey.
        if(TextUtils.equals(person.lastOnlineTime, mResources.getString(R.string.nearby_last_online_time_text))){
            mLastOnlineTime.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
        } else {
            mLastOnlineTime.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_400));
        }
        mLastOnlineTime.setText(person.lastOnlineTime);

        if(TextUtils.isEmpty(person.sameOccupation)){
            mOccupation.setVisibility(View.GONE);
        } else {
            mOccupation.setText(person.sameOccupation);
            mOccupation.setVisibility(View.VISIBLE);
        }

        // A sameTag of "0" is treated like an empty one and hides the tags view.
        if(TextUtils.isEmpty(person.sameTag) || TextUtils.equals(person.sameTag, "0")){
            mTags.setVisibility(View.GONE);
        } else {
            mTags.setVisibility(View.VISIBLE);
            mTags.setText(person.sameTag);
        }

        // A count of 0 or less shows the label text at 11dip; a count of 5 shows "5" at 12dip.
        if(person.praiseCount <= 0) {
            mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            mPraise.setText(mResources.getString(R.string.nearby_praise_text));
        } else {
            mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mPraise.setText(String.valueOf(person.praiseCount));
        }
        // Only canBePraise == 1 gets the grey colors; 0 (already praised or disabled) and any
        // other value get pink.
        if(person.canBePraise == 1){
            mPraise.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_400));
            mPraiseIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_300));
        } else {
            mPraise.setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
            mPraiseIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
        }

        if(TextUtils.isEmpty(person.avatar)){
            TLog.e(TAG, "bindHolder : param error, avatar is empty !!! person=[%s] ", person);
            mAvatar.setDefaultAvatar();
        } else {
            mAvatar.setImage(mPerson.avatar);
        }

        // The hi view is not reset here, so it keeps its state from the previous bind until
        // asyncBind delivers.
        asyncBind(person);
    }

    /**
     * Reads the stored occurrence for this user on the io thread. If it equals today's date
     * string, the hi view is hidden; a result for a person this holder no longer shows is dropped.
     */
    private void asyncBind(final NearbyPerson person) {
        Observable.just(person.userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String userId) {
                        // This value is only logged; the comparison below reads the occurrence a
                        // second time.
                        String lastTime = NearbyManager.getInst().getOccurrence(userId);
                        // Recomputed inside the io call so a day change while the list is open is
                        // picked up; the field is static and shared by all holders.
                        today = DateFormat.getDateInstance().format(new Date());
                        TLog.d(TAG, "asyncBind : lastTime=[%s], today=[%s]", lastTime, today);
                        return TextUtils.equals(NearbyManager.getInst().getOccurrence(userId), today);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the hi view keeps whatever visibility it had.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Boolean isToday) {
                        // The holder may have been rebound to another person while the read ran; a
                        // stale result must not change the new row.
                        if (person != mPerson) return;
                        if(isToday) mHi.setVisibility(View.GONE);
                        else mHi.setVisibility(View.VISIBLE);
                    }
                });

    }


    @Override
    public void onClick(View v) {
        // Taps that AppUtils.isFastClick(300) rejects are dropped before any dialog or request.
        if (AppUtils.isFastClick(300)) return;

        switch (v.getId())
        {
            // These three ids fall through to the same profile-opening path.
            case R.id.holder_nearby_person_item_tags_container:
            case R.id.holder_nearby_person_item_avatar:
            case R.id.holder_nearby_person_item_nickname:
                if(!NearbyManager.getInst().isNearbyComplete()){
                    showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_PROFILE, mPerson.avatar);
                    return;
                }
                enterProfile(mPerson);
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_look_profile, mModuleName));
                break;
            case R.id.holder_nearby_person_item_praise_icon:
            case R.id.holder_nearby_person_item_praise:
                if(!NearbyManager.getInst().isNearbyComplete()){
                    showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_PRAISE, mPerson.avatar);
                    return;
                }
                // praiseUI sets canBePraise to 0, so a second tap on the same person lands here
                // and shows the toast instead of praising again.
                if (mPerson.canBePraise == 0) { //禁用点赞
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_fail, mModuleName));
                    ToastUtil.showMessage(mActivity, mActivity.getString(R.string.nearby_support_toast_text), Toast.LENGTH_SHORT);
                    return;
                }
                // The count and colors change before the NearbyManager.praise call, and its
                // outcome is not read here.
                praiseUI();
                NearbyManager.getInst().praise(mPerson.userId);
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_success, mModuleName));
                break;
            case R.id.holder_nearby_person_item_hi:
                if(!NearbyManager.getInst().isNearbyComplete()){
                    showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_HI, mPerson.avatar);
                    return;
                }

                // commitAllowingStateLoss lets the dialog be added after the activity saved its
                // state without throwing, at the cost of the dialog not being restored.
                LeaveMessageDialogFragment fragment = LeaveMessageDialogFragment.newInstance(mPerson);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(fragment, LeaveMessageDialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_send_hi, mModuleName));
                break;
        }
    }

    private void enterProfile(NearbyPerson person) {
        // saveUserSource runs on the io thread before the profile opens; with no observeOn, onNext
        // and startProfileWithFrom also run on that io thread.
        Observable.just(person)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NearbyPerson, NearbyPerson>() {
                    @Override
                    public NearbyPerson call(NearbyPerson person) {
                        ChatUtil.saveUserSource(person.userId, 5);
                        return person;
                    }
                })
                .subscribe(new Subscriber<NearbyPerson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(NearbyPerson person) {
                        ProfileUtil.startProfileWithFrom(mContext, person.userId, 8);
                    }
                });

    }

    /**
     * The kind tells the hint dialog which action (profile, praise or hi) was blocked, and the
     * avatar is passed along for display.
     */
    private void showCompleteProfileDialog(@CompleteProfileHintDialogFragment.CompleteProfileHintKindSpec int kind, String avatar){
        CompleteProfileHintDialogFragment fragment = CompleteProfileHintDialogFragment.newInstance(kind, avatar);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(fragment, CompleteProfileHintDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Mutates the shared mPerson and hands it to the adapter so a later rebind shows the new
     * state; a count of 3 becomes 4 and is shown as "4".
     */
    private void praiseUI() {
        mPerson.praiseCount++;
        mPerson.canBePraise = 0;
        mPraise.setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
        mPraiseIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
        mPraise.setText(String.valueOf(mPerson.praiseCount));

        mAdapter.update(mPerson);

        // The praise animation is anchored to the praise icon.
        PraiseView praiseView = new PraiseView(mActivity);
        praiseView.show(mPraiseIcon, PraiseView.PraiseKind.Nearby);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for every view, so the long-press is consumed even when the id does not
        // match the root.
        if(v.getId() == R.id.holder_nearby_person_item_root) showReportDialog();
        return true;
    }

    /**
     * The report dialog receives the currently bound person.
     */
    private void showReportDialog() {
        ReportNearbyDialogFragment fragment = ReportNearbyDialogFragment.newInstance(mPerson);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(fragment, ReportNearbyDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
