/*
 * An eager singleton used by the nearby screens. Requests it sends fire and forget on an IO
 * thread, with the result only logged. Server replies are filtered before display: excludeContacts
 * reads the device's contact numbers once per response, and exclude drops the user and every
 * person whose normalized phone is among them. Other helpers keep flags, the like count and a
 * per-person record of the day and kind of the last greeting or sincere choice in
 * SharedPreferences.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.websearch.WebSearchLocateManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The nearby people's rules and the user's own side of them: whose rows are left out (the user
 * and the people in the device's contacts), what the user did to whom and when (greeting, sincere
 * choice), praise and visibility sent to the server, and whether the user's own profile is complete
 * enough to be shown to others.
 */
public class NearbyManager {
    private static final String TAG = "NearbyManager";
    /**
     * Public because other code opens this preferences file by name. Each person has two keys:
     * their id holds the date text and id + "#kind" holds the kind.
     */
    public static final String PREF_OCCURRENCE = "nearby_occurrence";
    private static final NearbyManager sInstance = new NearbyManager();

    public static NearbyManager getInst() {
        return sInstance;
    }

    /**
     * The "new" mark on the nearby entry is not shown again once the user has been here.
     */
    public void cancelNearbyItemNewGuide() {
        PrefUtil.setKey("nearby_item_new_guide_show", false);
    }

    public void refreshLocate() {
        WebSearchLocateManager.getInst().refreshLocation();
    }

    /**
     * Tells the server whether the others may see the user.
     */
    public void switchVisibleStatus(boolean visible) {
        send(NetHandler.getInst().switchNearbyVisible(visible), "switchVisibleStatus");
    }

    public void praise(String userId) {
        send(NetHandler.getInst().praiseNearbyPerson(userId), "praise");
    }

    private static void send(Observable<BaseResponse> call, final String what) {
        // No observeOn, so the logging callbacks run on the IO thread. A failure is only logged,
        // and the caller is never told.
        call.subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                TLog.e(TAG, "%s : %s", what, e);
            }

            @Override
            public void onNext(BaseResponse response) {
                TLog.i(TAG, "%s : %s", what, response);
            }
        });
    }

    /**
     * Whether the user's own profile has what a nearby row shows: nickname, avatar and gender.
     */
    public boolean isNearbyComplete() {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(ContactManager.getInst().getHostUserId());
        // All three fields must be non-empty; a missing meta info record counts as incomplete.
        return info != null && !TextUtils.isEmpty(info.userNickname) && !TextUtils.isEmpty(info.userAvatarPath)
                && !TextUtils.isEmpty(info.userGender);
    }

    /**
     * Keeps how many praises the user has received.
     */
    public void updateLikeCount(int count) {
        PrefUtil.setKey("nearby_persons_like_count", count);
    }

    /**
     * Leaves out of every module the user and the people in the device's contacts; a module of
     * people left with no one is dropped (the banner and praise modules are kept as they are).
     */
    public NearbyMutipleResponse excludeContacts(NearbyMutipleResponse response) {
        if (response == null || response.result == null || response.result.moduleList == null) {
            return response;
        }
        Set<String> contacts = contactNumbers();
        // An explicit iterator so that emptied modules can be removed while walking the list.
        Iterator<NearbyModule> modules = response.result.moduleList.iterator();
        while (modules.hasNext()) {
            NearbyModule module = modules.next();
            // Null modules and the praise and banner modules are skipped, so they are never
            // filtered or removed.
            if (module == null || TextUtils.equals(module.name, "praise") || TextUtils.equals(module.name, "banner_diversion")) {
                continue;
            }
            // exclude never returns null, so a module whose userList was null becomes empty and is
            // removed below.
            module.userList = exclude(module.userList, contacts);
            if (module.userList.isEmpty()) {
                modules.remove();
            }
        }
        return response;
    }

    /**
     * Leaves the user and the people in the device's contacts out of a module's new users.
     */
    public NearbyModuleRefreshResponse excludeContacts(NearbyModuleRefreshResponse response) {
        if (response != null && response.result != null && response.result.userList != null) {
            response.result.userList = exclude(response.result.userList, contactNumbers());
        }
        return response;
    }

    /**
     * Builds a new list instead of editing the given one. Null entries, the signed-in user's own
     * row and rows whose normalized phone is in contacts are dropped, while a person without a
     * phone is always kept.
     */
    private static List<NearbyPerson> exclude(List<NearbyPerson> persons, Set<String> contacts) {
        List<NearbyPerson> kept = new ArrayList<>();
        if (persons == null) {
            return kept;
        }
        String self = ContactManager.getInst().getHostUserId();
        for (NearbyPerson person : persons) {
            if (person == null || TextUtils.equals(person.userId, self)
                    || (!TextUtils.isEmpty(person.phone) && contacts.contains(normalize(person.phone)))) {
                TLog.d(TAG, "exclude : %s", person);
                continue;
            }
            kept.add(person);
        }
        return kept;
    }

    /**
     * The numbers in the device's contacts; none when the contacts can't be read.
     */
    private static Set<String> contactNumbers() {
        Set<String> numbers = new HashSet<>();
        // try-with-resources closes the cursor even when reading throws. A null cursor ends the
        // loop at once and yields an empty set, so nobody is excluded for being a contact.
        try (Cursor cursor = TPApplication.getAppContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (!TextUtils.isEmpty(number)) {
                    // Stored in normalized form, so a contact saved with or without the country
                    // code matches the server's number.
                    numbers.add(normalize(number));
                }
            }
        } catch (RuntimeException e) {
            TLog.e(TAG, "contactNumbers : %s", e);
        }
        return numbers;
    }

    /**
     * The number's digits without the country code 86: "+86 138-0000-0002" gives "13800000002".
     */
    static String normalize(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        // The 86 prefix is cut only from numbers longer than 11 digits: "8613800000002" (13
        // digits) gives "13800000002", while "8612345" stays as it is.
        return digits.startsWith("86") && digits.length() > 11 ? digits.substring(2) : digits;
    }

    /**
     * Keeps the person's nickname, avatar and gender for the chat.
     */
    public void saveUserMultiple(NearbyPerson person) {
        if (person != null) {
            ChatUtil.saveUserMetaInfo(person.userId, person.gender, person.avatar, null, person.nickName);
        }
    }

    private static SharedPreferences occurrences() {
        return TPApplication.getAppContext().getSharedPreferences(PREF_OCCURRENCE, Context.MODE_PRIVATE);
    }

    /**
     * Keeps that the user did kind ("send_hi", "send_sincere") to the person today.
     */
    public void recordOccurrence(String userId, String kind) {
        // The date is stored as text in the device's default date format, so getOccurrence can
        // only be compared with a date formatted the same way. A later record for the same person
        // replaces both the date and the kind. apply writes in the background.
        occurrences().edit()
                .putString(userId, DateFormat.getDateInstance().format(new Date()))
                .putString(userId + "#kind", kind)
                .apply();
    }

    /**
     * The day (DateFormat.getDateInstance()) the user last greeted the person, or null.
     */
    public String getOccurrence(String userId) {
        // Returns the date of whichever kind was recorded last for this person.
        return occurrences().getString(userId, null);
    }
}
