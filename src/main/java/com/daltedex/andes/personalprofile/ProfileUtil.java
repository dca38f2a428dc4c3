package com.daltedex.andes.personalprofile;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a user's profile screen.
 */
public class ProfileUtil {
    public static final String PROFILE_ACTIVITY = "com.daltedex.smartdialer.profile.ProfileActivity";
    public static final String EXTRA_USER_ID = "user_id";

    public static void startPersonProfile(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClassName(context, PROFILE_ACTIVITY);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
