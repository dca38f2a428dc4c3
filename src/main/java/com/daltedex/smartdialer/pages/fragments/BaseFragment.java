/*
 * Gives every subclass a log tag equal to its own simple class name.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
}
