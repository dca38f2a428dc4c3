/*
 * Holds one profile's data for the screen that owns it. loadLocalUserInfo fills the models at once
 * from a SharedPreferences cache keyed by user id, or else from the kept meta info.
 * loadRemoteUserInfo fetches the profile on the IO thread, writes the cache, then applies the
 * answer on the main thread. Both loads end by calling the delegate, which redraws the sub-views
 * that read the shared ProfileUser, FansItem and BottomItem objects. The reset methods clear the
 * updated flags that each load sets.
 */
package com.daltedex.smartdialer.profile.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.profile.delegate.IProfileMainDelegate;
import com.daltedex.smartdialer.profile.model.BottomItem;
import com.daltedex.smartdialer.profile.model.FansItem;
import com.daltedex.smartdialer.profile.model.ProfileUser;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One profile screen's data: the user's info, counts and follow state, first from what the device
 * kept of the user, then from the server; each load tells the screen through its delegate.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";
    /**
     * Name of the SharedPreferences file. Each entry maps a user id to the last profile JSON the
     * server returned.
     */
    private static final String CACHE = "profile_cache";

    private final String mUserId;
    private final int mFrom;
    private IProfileMainDelegate mDelegate;
    /**
     * These models are final and changed in place, so the getters hand out live objects that later
     * loads overwrite.
     */
    private final ProfileUser mUser = new ProfileUser();
    private final BottomItem mBottomItem = new BottomItem();
    private final FansItem mFansItem = new FansItem();

    public ProfileManager(String userId, int from) {
        mUserId = userId;
        mFrom = from;
        mUser.userId = userId;
    }

    /**
     * Without a delegate, loads still fill the models but no one is told.
     */
    public void setMainTabDelegate(IProfileMainDelegate delegate) {
        mDelegate = delegate;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getFrom() {
        return mFrom;
    }

    /**
     * The host id is read at each call, so the answer follows a change of signed-in user.
     */
    public boolean isHostProfile() {
        return TextUtils.equals(mUserId, ContactManager.getInst().getHostUserId());
    }

    /**
     * The profile the server last gave for this user, else the user's kept meta info.
     */
    public void loadLocalUserInfo() {
        String cached = getCache().getString(mUserId, null);
        // A cached profile wins over the meta info. A corrupt cache entry is logged and leaves the
        // models as they were, but the delegate is still notified below.
        if (cached != null) {
            try {
                apply(new JSONObject(cached));
            } catch (JSONException e) {
                TLog.e(TAG, "loadLocalUserInfo : %s", e);
            }
        } else {
            UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(mUserId);
            if (info != null) {
                mUser.nickname = info.userNickname;
                mUser.avatar = info.userAvatarPath;
                mUser.gender = info.userGender;
                mUser.agegroup = info.agegroup;
                // Prefers the hometown everyone may see. For example, all-see "" and self-see "X"
                // give "X".
                mUser.hometown = TextUtils.isEmpty(info.hometownAllSee) ? info.hometownSelfSee : info.hometownAllSee;
            }
            // Only this branch fills the bar's fields from the meta info. FansItem is not marked
            // updated here, since meta info holds no counts.
            mBottomItem.userId = mUserId;
            mBottomItem.isHost = isHostProfile();
            mBottomItem.setUpdated(true);
        }
        notifyChanged();
    }

    /**
     * Fetches the profile in the background; the answer is kept (its name, avatar and gender also
     * as the user's meta info) and drawn.
     */
    public void loadRemoteUserInfo() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks on the IO thread. A null answer ends the load with only a log line, so
                // the screen keeps what the local load showed.
                final JSONObject result = ProfileNetworkUtil.fetchUserInfo(mUserId);
                if (result == null) {
                    TLog.e(TAG, "loadRemoteUserInfo : no profile for %s", mUserId);
                    return;
                }
                // The cache is written before the UI update, so a later loadLocalUserInfo, even
                // from a new screen, starts from this answer.
                getCache().edit().putString(mUserId, result.toString()).apply();
                ChatUtil.saveUserMetaInfo(mUserId, result.optString("gender", null), result.optString("avatar", null), null,
                        result.optString("nickname", null));
                // apply and notifyChanged run on the main thread, where the views read the models.
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        apply(result);
                        notifyChanged();
                    }
                });
            }
        }, BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Overwrites every field. A key missing from the profile sets a string to null and a count to
     * 0, so a partial answer clears older values rather than keeping them.
     */
    private void apply(JSONObject profile) {
        mUser.nickname = profile.optString("nickname", null);
        mUser.avatar = profile.optString("avatar", null);
        mUser.banner = profile.optString("banner", null);
        mUser.gender = profile.optString("gender", null);
        mUser.agegroup = profile.optString("agegroup", null);
        mUser.hometown = profile.optString("hometown", null);
        mUser.occupation = profile.optString("occupation", null);
        mUser.signature = profile.optString("signature", null);
        mUser.tweetCount = profile.optInt("tweet_count");
        mUser.latestTweet = profile.optString("latest_tweet", null);

        mFansItem.followNumber = profile.optInt("follow_count");
        mFansItem.fansNumber = profile.optInt("fans_count");
        mFansItem.flowerCount = profile.optInt("flowers");
        mFansItem.setUpdated(true);

        mBottomItem.userId = mUserId;
        mBottomItem.isHost = isHostProfile();
        mBottomItem.followType = profile.optInt("follow_type");
        mBottomItem.skillId = profile.optString("skill_id", null);
        mBottomItem.setUpdated(true);
    }

    private void notifyChanged() {
        if (mDelegate != null) {
            mDelegate.notifyUserInfoChanged();
        }
    }

    private static SharedPreferences getCache() {
        return TPApplication.getAppContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    public ProfileUser getUser() {
        return mUser;
    }

    /**
     * Never returns null: a missing nickname gives "".
     */
    public String getUserName() {
        return mUser.nickname == null ? "" : mUser.nickname;
    }

    public BottomItem getBottomItem() {
        return mBottomItem;
    }

    /**
     * Clears the flag that loads set. isUpdated then reads false until the next load sets it
     * again.
     */
    public void resetBottomStatus() {
        mBottomItem.setUpdated(false);
    }

    public FansItem getFansItem() {
        return mFansItem;
    }

    /**
     * Same as resetBottomStatus, but for the counts.
     */
    public void resetFansStatus() {
        mFansItem.setUpdated(false);
    }
}
