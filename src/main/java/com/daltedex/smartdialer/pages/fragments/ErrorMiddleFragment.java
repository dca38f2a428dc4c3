/*
 * Builds the middle variant of the error page, with a single retry button that calls the listener
 * given to the factory.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.zenvafen.matrix_battery.R;

/**
 * A page that says loading failed, with a retry button in its middle that tells the listener.
 */
public class ErrorMiddleFragment extends BaseFragment {
    /**
     * Only newInstance sets this, and there is no setter. A fragment recreated by the system
     * therefore keeps a null listener, and its retry button does nothing.
     */
    private RetryListener mRetryListener;

    /**
     * @param from the page that failed
     */
    public static ErrorMiddleFragment newInstance(String from, RetryListener listener) {
        ErrorMiddleFragment fragment = new ErrorMiddleFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        fragment.mRetryListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_middle, container, false);
        view.findViewById(R.id.error_middle_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check keeps a tap without a listener from crashing.
                if (mRetryListener != null) {
                    mRetryListener.retry();
                }
            }
        });
        return view;
    }
}
