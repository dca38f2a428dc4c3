/*
 * Builds an error page whose two buttons either call a RetryListener or launch the system wireless
 * settings. The factory stores the failed page's name under "from" in the arguments. It keeps the
 * listener in a plain field, which setRetryListener can replace later.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.zenvafen.matrix_battery.R;

/**
 * A page that says loading failed: retry tells the listener, the other button opens the system's
 * network settings.
 */
public class ErrorFragment extends BaseFragment {
    /**
     * This is held only in memory, not in the arguments. After the system recreates the fragment
     * it is null until setRetryListener is called again.
     */
    private RetryListener mRetryListener;

    /**
     * @param from the page that failed
     */
    public static ErrorFragment newInstance(String from, RetryListener listener) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        fragment.mRetryListener = listener;
        return fragment;
    }

    public static ErrorFragment newInstance(String from) {
        return newInstance(from, null);
    }

    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_page, container, false);
        view.findViewById(R.id.error_page_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing.
                if (mRetryListener != null) {
                    mRetryListener.retry();
                }
            }
        });
        view.findViewById(R.id.error_page_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the system's wireless and network settings. Nothing is returned to
                // this page, so the user still has to tap retry afterwards.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        return view;
    }
}
