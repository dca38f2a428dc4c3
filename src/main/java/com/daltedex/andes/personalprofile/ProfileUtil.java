/*
 * Builds the Intent that opens ProfileActivity with a ProfileExtra under "extra", and offers
 * stateless helpers: a completeness check, JPEG-to-base64 encoding and a background call that
 * reports a profile action to the server. None of them keep state between calls.
 */
package com.daltedex.andes.personalprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.profile.ProfileActivity;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;

import java.io.ByteArrayOutputStream;

/**
 * Opens a user's profile screen, and the small helpers the profile screens share.
 */
public class ProfileUtil {
    /**
     * The source given when a caller names none.
     */
    public static final int FROM_OTHERS = 7;

    public static void startPersonProfile(Context context, String userId) {
        // Callers without a source get FROM_OTHERS, so the screen always has one.
        startProfileWithFrom(context, userId, FROM_OTHERS);
    }

    /**
     * Opens the profile of a user; the source is kept in the extra for the screen's stats and its
     * chat entry.
     */
    public static void startProfileWithFrom(Context context, String userId, int fromWhere) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("extra", new ProfileExtra(userId, fromWhere));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A profile is complete when it has both an avatar and a nickname.
     */
    public static boolean isCompleteInfo(boolean hasAvatar, boolean hasNickname) {
        return hasAvatar && hasNickname;
    }

    /**
     * The bitmap as a JPEG in base64, or null for no bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole JPEG is held in memory before encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the base64 on one line, with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Tells the server, in the background, of an action on a user's profile (400: a visit).
     */
    public static void recordProfileToNetwork(final String userId, final int type, final String extra) {
        // Runs on the NETWORK executor so the caller does not wait for the request; no result
        // comes back to the caller.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ProfileNetworkUtil.recordProfile(userId, type, extra);
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }
}
