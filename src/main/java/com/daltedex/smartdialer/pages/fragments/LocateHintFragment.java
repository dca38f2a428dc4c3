/*
 * Builds the location-missing page. The factory records the requesting page under "from". The
 * listener is attached afterwards through setRetryListener, not by the factory. The retry button
 * calls that listener, and the settings button launches the system location settings.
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
 * A page that says the device's location is not known: retry tells the listener, the other button
 * opens the system's location settings.
 */
public class LocateHintFragment extends BaseFragment {
    /**
     * Null until setRetryListener runs. Call it after newInstance, and again after recreation, or
     * retry taps are ignored.
     */
    private RetryListener mRetryListener;

    /**
     * @param from the page that needs the location
     */
    public static LocateHintFragment newInstance(String from) {
        LocateHintFragment fragment = new LocateHintFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locate_hint, container, false);
        view.findViewById(R.id.locate_hint_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) {
                    mRetryListener.retry();
                }
            }
        });
        view.findViewById(R.id.locate_hint_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the system page where location can be turned on. Coming back does not
                // reload anything; a retry tap is still needed.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        return view;
    }
}
