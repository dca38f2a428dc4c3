/*
 * Integer codes for where the nearby page was opened from; FromWhereNearbySpec lets lint check
 * that an annotated int takes only these four values.
 */
package com.daltedex.smartdialer.nearby.constants;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where the user opened the nearby people from.
 */
public class FromWhereNearby {
    public static final int OTHERS = 0;
    public static final int CALLLOG_BIBI = 1;
    public static final int NOTIFICATION_TASK = 2;
    public static final int RECOMMEND_USERS = 3;

    /**
     * Source retention, so the check exists only at build time and nothing of it is kept at run
     * time.
     */
    @IntDef({OTHERS, CALLLOG_BIBI, NOTIFICATION_TASK, RECOMMEND_USERS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FromWhereNearbySpec {
    }
}
