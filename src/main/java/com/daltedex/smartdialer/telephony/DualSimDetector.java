/*
 * Detects the parts of a DualSimInfo one source at a time. The test calls' broadcast extras give
 * the slot key and values, the telephony manager gives the subscription ids, the call log gives
 * the phone account ids, and the telecom service tells whether each card has a callable account.
 * verifyDualInfo checks an info against the phone and slot values, fills in the subscription ids,
 * and only then checks the accounts, since that check needs the ids.
 */
package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.daltedex.smartdialer.telephony.plugin.DualSimCardAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds out how the phone tells its two SIM cards apart, from the broadcasts and call-log rows of
 * two test calls, one on each card, and from what the system reports of its cards. Each detect
 * method fills its part of a {@link DualSimInfo} and says whether it found it.
 */
public class DualSimDetector {

    /**
     * Finds the extra that names the card in the call broadcasts of the two test calls (card one's
     * broadcasts first, card two's last): a number extra that keeps one value through the first
     * broadcasts and changes once to another. Where several do, the first by name.
     */
    public boolean detectDualSlotForManualTry(Context context, List<Bundle> bundles, DualSimInfo info) {
        // Collects every Integer or Long value of each extra, in broadcast order, with Long values
        // cut to int; extras of other types are ignored.
        Map<String, List<Integer>> values = new TreeMap<String, List<Integer>>();
        for (Bundle bundle : bundles) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Integer || value instanceof Long) {
                    if (!values.containsKey(key)) {
                        values.put(key, new ArrayList<Integer>());
                    }
                    values.get(key).add(((Number) value).intValue());
                }
            }
        }
        for (Map.Entry<String, List<Integer>> entry : values.entrySet()) {
            List<Integer> list = entry.getValue();
            int first = list.get(0);
            int last = list.get(list.size() - 1);
            // An extra whose first and last values are equal can't tell the cards apart.
            if (first == last) {
                continue;
            }
            // changed turns true at the first value that differs from first, and from then on
            // every value must equal last. Example: 0,0,1,1 keeps once true, while 0,1,0,1 fails
            // at the third value because 0 is not last.
            boolean changed = false;
            boolean once = true;
            for (int value : list) {
                changed |= value != first;
                once &= changed ? value == last : value == first;
            }
            if (once) {
                info.slotKey = entry.getKey();
                info.slotOne = first;
                info.slotTwo = last;
                return true;
            }
        }
        return false;
    }

    /**
     * Fills in the subscription id of each card; false unless both cards have one.
     */
    public boolean detectDualSimSubscriberId(Context context, DualSimInfo info) {
        TPTelephonyManager tm = TPTelephonyManager.getInstance();
        int one = tm.getSubscriberId(1);
        int two = tm.getSubscriberId(2);
        // A negative id is treated as no subscription, and equal ids can't tell the cards apart.
        if (one < 0 || two < 0 || one == two) {
            return false;
        }
        info.subOne = one;
        info.subTwo = two;
        return true;
    }

    /**
     * Finds the phone account id the call log writes for each card, from the two latest outgoing
     * calls: the earlier went out on card firstCard (1 or 2), the later on the other card. With
     * testCallsOnly, only calls to the test number count.
     */
    public boolean detectDualSimIdFromCallLog(Context context, DualSimInfo info, int firstCard, boolean testCallsOnly) {
        String[] projection = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.PHONE_ACCOUNT_ID};
        String earlier = null;
        String later = null;
        long earlierDate = Long.MIN_VALUE;
        long laterDate = Long.MIN_VALUE;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, null);
            // All rows are read, unsorted. Only outgoing calls count, and with testCallsOnly only
            // those whose number matches DETECTING_NUMBER by PhoneNumberUtils.compare.
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getInt(1) != CallLog.Calls.OUTGOING_TYPE || (testCallsOnly
                        && !PhoneNumberUtils.compare(DualSimCardAdapter.DETECTING_NUMBER, cursor.getString(0)))) {
                    continue;
                }
                long date = cursor.getLong(2);
                // Keeps the two latest rows by date, and a date equal to or newer than the latest
                // pushes the current latest down to earlier. Example: dates 5, 9, 7 leave later at
                // 9 and earlier at 7.
                if (date >= laterDate) {
                    earlier = later;
                    earlierDate = laterDate;
                    later = cursor.getString(3);
                    laterDate = date;
                } else if (date > earlierDate) {
                    earlier = cursor.getString(3);
                    earlierDate = date;
                }
            }
        } catch (SecurityException e) {
            // Without call-log permission the query throws, and the detection fails.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Detection fails with fewer than two matching calls, a missing account id, or the same
        // account on both calls, since none of these tells the cards apart.
        if (earlier == null || later == null || earlier.equals(later)) {
            return false;
        }
        // The earlier call belongs to firstCard, so firstCard 2 swaps the pair.
        info.logOne = firstCard == 1 ? earlier : later;
        info.logTwo = firstCard == 1 ? later : earlier;
        return true;
    }

    /**
     * Whether each card (by its subscription id) has its own call-capable phone account, so that
     * a tel: URI can be called on a chosen card.
     */
    public boolean detectDualSimUri(Context context, DualSimInfo info) {
        // TelephonyManager.getSubscriptionId(PhoneAccountHandle) needs Android 11 (R), and both
        // subscription ids must already be known; verifyDualInfo fills them first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || info.subOne < 0 || info.subTwo < 0) {
            return false;
        }
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean one = false;
        boolean two = false;
        try {
            for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                int sub = telephony.getSubscriptionId(handle);
                // A card counts when any call-capable account maps to its subscription id.
                one |= sub == info.subOne;
                two |= sub == info.subTwo;
            }
        } catch (SecurityException e) {
            // Listing the accounts needs phone-state permission; without it the answer is false.
            return false;
        }
        return one && two;
    }

    /**
     * The SIM mode the info gives on this phone: {@link DualSimTelephonySync#SIM_MODE_DUAL} when
     * it tells the two cards apart, {@link DualSimTelephonySync#SIM_MODE_DUAL_ACCOUNT} when each
     * card also has its phone account, 0 when it does not fit (not a dual-SIM phone, one slot value
     * for both cards, a card without a subscription or, with needBothReady, a card not ready).
     * The cards' subscription ids are filled in.
     */
    public int verifyDualInfo(Context context, DualSimInfo info, boolean needBothReady) {
        TPTelephonyManager tm = TPTelephonyManager.getInstance();
        // A single-SIM phone, or an info with one slot value for both cards, fails first.
        if (!tm.isDualSimPhone() || info.slotOne == info.slotTwo) {
            return 0;
        }
        // This check runs only when needBothReady is set; otherwise a card that is not ready can
        // still pass.
        if (needBothReady && tm.getReadySim() != 3) {
            return 0;
        }
        // Fills in subOne and subTwo, overwriting any ids the info came with; detectDualSimUri
        // below reads them.
        if (!detectDualSimSubscriberId(context, info)) {
            return 0;
        }
        return detectDualSimUri(context, info) ? DualSimTelephonySync.SIM_MODE_DUAL_ACCOUNT : DualSimTelephonySync.SIM_MODE_DUAL;
    }
}
