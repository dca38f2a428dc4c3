/*
 * Runs the first profile step: the user crops an avatar and types a nickname, and the confirm
 * button is enabled when ProfileUtil.isCompleteInfo accepts both flags. The profile arrives as a
 * serialized argument set by newInstance and read in onActivityCreated, which pre-fills the form.
 * A crop result is decoded on an io thread and shown on the main thread, and its Uri is kept for
 * confirm. On confirm the fragment sends the nickname and/or avatar through ProfileManager, then
 * either replaces itself with step two or finishes the host activity.
 */
package com.daltedex.smartdialer.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.profile.ProfileAvatar;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CompleteProfileStepOneFragment extends BaseFragment implements View.OnClickListener {

    private TextView mEnsure;
    private EditText mEditText;

    /**
     * hasNickname and hasAvatar track the form rather than the saved profile, and together decide
     * through ProfileUtil.isCompleteInfo whether mEnsure may be enabled.
     */
    private boolean hasNickname;
    private boolean hasAvatar;
    private UserMetaInfo mUserMetaInfo;
    /**
     * Nickname as loaded; compared on confirm so that an unchanged nickname is not sent along with
     * a new avatar.
     */
    private String mOldNickName;

    private LinearLayout mEmptyAvatar;
    private ContactPhotoView mAvatar;
    /**
     * Set when a crop result is delivered; null means no new avatar was picked, so confirm saves
     * only the nickname.
     */
    private Uri mAvatarUri;

    public static CompleteProfileStepOneFragment newInstance(UserMetaInfo userMetaInfo) {
        CompleteProfileStepOneFragment fragment = new CompleteProfileStepOneFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userMetaInfo", userMetaInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_complete_profile_step_one, container, false);
        mAvatar = (ContactPhotoView) view.findViewById(R.id.frag_complete_profile_step_one_avatar);
        mAvatar.setOnClickListener(this);
        mEmptyAvatar = (LinearLayout) view.findViewById(R.id.frag_complete_profile_step_one_empty_avatar);
        mEmptyAvatar.setOnClickListener(this);
        TextView textView = (TextView) view.findViewById(R.id.frag_complete_profile_step_one_empty_avatar_icon);
        textView.setTypeface(TouchPalTypeface.ICON1_V6);

        mEditText = (EditText) view.findViewById(R.id.frag_complete_profile_step_one_edit);
        // The watcher uses mEnsure, which is assigned a few lines below; this works because the
        // text only changes after onCreateView returns, by setText in onActivityCreated or by
        // typing.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text always disables confirm, while typing enables it only if an
                // avatar is present too.
                if (s.length() == 0) {
                    hasNickname = false;
                    mEnsure.setEnabled(false);
                } else {
                    hasNickname = true;
                    if (ProfileUtil.isCompleteInfo(hasAvatar, hasNickname)) {
                        mEnsure.setEnabled(true);
                    }
                }
            }
        });

        mEnsure = (TextView) view.findViewById(R.id.frag_complete_profile_step_one_ensure);
        mEnsure.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserMetaInfo = (UserMetaInfo) getArguments().getSerializable("userMetaInfo");
        TLog.i(TAG, "onActivityCreated : userMetaInfo=[%s]", mUserMetaInfo);
        // Without a profile the form stays empty and nothing enables confirm.
        if (mUserMetaInfo == null) return;

        mOldNickName = mUserMetaInfo.userNickname;
        // An existing avatar path counts as an avatar, so the user need not pick a new one.
        if (!TextUtils.isEmpty(mUserMetaInfo.userAvatarPath)) {
            hasAvatar = true;
            mAvatar.setVisibility(View.VISIBLE);
            mEmptyAvatar.setVisibility(View.GONE);
            mAvatar.setImage(mUserMetaInfo.userAvatarPath);
        }
        // A default nickname is not put in the field, so the user has to type one before confirm
        // can be enabled.
        if (!TextUtils.isEmpty(mUserMetaInfo.userNickname) && !ProfileManager.getInst().isDefaultNickname(mUserMetaInfo.userNickname)) {
            hasNickname = true;
            mEditText.setText(mUserMetaInfo.userNickname);
        }
        if (ProfileUtil.isCompleteInfo(hasAvatar, hasNickname)) {
            mEnsure.setEnabled(true);
        }
        StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                getString(R.string.complete_profile_page_guide_show, TAG));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_complete_profile_step_one_ensure:
                String newNickname = mEditText.getText().toString();
                // No image was cropped here, so only the nickname is written back, even when it is
                // unchanged.
                if (mAvatarUri == null) {
                    mUserMetaInfo.userNickname = newNickname;
                    ProfileManager.getInst().updateUserInfo(mUserMetaInfo);
                } else {
                    Bitmap avatarBitmap = null;
                    // The image is decoded again from mAvatarUri instead of reusing the bitmap
                    // shown, then sent as Base64 inside a ProfileAvatar.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(mAvatarUri)) {
                        avatarBitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String bitmapBase64 = ProfileUtil.bitmapToBase64(avatarBitmap);
                    ProfileAvatar profileAvatar = new ProfileAvatar(bitmapBase64);
                    // If the nickname is unchanged only the avatar is uploaded; otherwise both go
                    // in one call.
                    if (TextUtils.equals(mOldNickName, newNickname)) {
                        ProfileManager.getInst().updateAvatar(profileAvatar);
                    } else {
                        mUserMetaInfo.userNickname = newNickname;
                        ProfileManager.getInst().updateNickNameAndAvatar(mUserMetaInfo, profileAvatar);
                    }
                }

                TLog.d(TAG, "onClick : newNickname=[%s]", newNickname);
                // This getStep checks only step-two fields, since step one was just filled; null
                // means nothing is missing, and finishing the host activity then opens the startup
                // screen through its finish() override.
                if (TextUtils.equals("step_two", getStep(mUserMetaInfo))) {
                    // The fragment may already be detached; then the error is only logged and no
                    // navigation happens.
                    if (getActivity() != null) {
                        CompleteProfileStepTwoFragment fragment =
                                CompleteProfileStepTwoFragment.newInstance(mUserMetaInfo, "step_one");
                        FragmentUtil.replaceFragment(getActivity().getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
                    } else {
                        TLog.e(TAG, "onClick : getActivity is null !!!");
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    } else {
                        TLog.e(TAG, "onClick : getActivity is null !!!");
                    }
                }
                StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                        getString(R.string.complete_profile_page_guide_click_ensure, TAG));

                break;
            case R.id.frag_complete_profile_step_one_avatar:
            case R.id.frag_complete_profile_step_one_empty_avatar:
                // A square crop with guidelines; starting it with this fragment sends the result
                // to this fragment's onActivityResult.
                CropImage.activity()
                        .setAspectRatio(1, 1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getContext(), this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Decoding runs on the io scheduler and the view update on the main thread.
                Observable.just(result.getUri())
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Uri, Bitmap>() {
                            @Override
                            public Bitmap call(Uri uri) {
                                // The Uri is stored before decoding, so it is kept even when the
                                // bitmap comes back null.
                                mAvatarUri = uri;
                                Bitmap bitmap = null;
                                try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return bitmap;
                            }
                        })
                        .filter(new Func1<Bitmap, Boolean>() {
                            @Override
                            public Boolean call(Bitmap bitmap) {
                                // Drops a failed decode, so onNext only sees a real bitmap and
                                // otherwise the placeholder stays shown.
                                return bitmap != null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                TLog.e(TAG, "onActivityResult CROP_CODE: onError=[%s]", e);
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                // Shows the picked image in place of the empty placeholder and
                                // marks the avatar present; confirm is enabled only if a nickname
                                // is already typed.
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                mAvatar.setImage(bitmapDrawable);
                                mAvatar.setVisibility(View.VISIBLE);
                                mEmptyAvatar.setVisibility(View.GONE);
                                hasAvatar = true;
                                if (ProfileUtil.isCompleteInfo(hasAvatar, hasNickname)) {
                                    mEnsure.setEnabled(true);
                                }
                            }
                        });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Returns "step_two" when the age group or gender is empty, or when both hometown fields are
     * empty; otherwise null. Example: gender "f", age group set, hometownSelfSee "" and
     * hometownAllSee "x" gives null. Unlike the activity's version, this one also checks agegroup.
     */
    private String getStep( UserMetaInfo userMetaInfo) {
        String step = null;
        if (TextUtils.isEmpty(userMetaInfo.agegroup) || TextUtils.isEmpty(userMetaInfo.userGender) ||
                (TextUtils.isEmpty(mUserMetaInfo.hometownSelfSee) && TextUtils.isEmpty(mUserMetaInfo.hometownAllSee))) {
            step = "step_two";
        }
        TLog.i(TAG, "getStep : step=[%s]", step);
        return step;
    }

}
