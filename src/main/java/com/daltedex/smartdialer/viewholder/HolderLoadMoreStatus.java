/*
 * Int constants for a load-more footer's states, with a source-retained IntDef so lint flags
 * values outside 1–5 where HolderLoadMoreStatusSpec marks a parameter or field.
 */
package com.daltedex.smartdialer.viewholder;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The states of a list's load-more footer.
 */
public class HolderLoadMoreStatus {
    public static final int HIDDEN = 1;
    public static final int LOADING = 2;
    public static final int DONE = 3;
    public static final int NO_MORE = 4;
    public static final int FAILED = 5;

    @IntDef({HIDDEN, LOADING, DONE, NO_MORE, FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HolderLoadMoreStatusSpec {
    }
}
