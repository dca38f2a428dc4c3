/*
 * Shows the failed-load page and forwards its two buttons to an ErrorPageListener given at
 * creation; with no listener, retry does nothing and settings goes straight to the system page.
 */
package com.daltedex.dialer.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvafen.matrix_battery.R;

/**
 * A page that says loading failed, with retry and the network settings. When the listener does
 * not handle the settings click, the system's network settings open.
 */
public class ErrorPageFragment extends Fragment {
    /**
     * Held only in this field, not in the fragment arguments, so it is null unless the fragment
     * came from newInstance.
     */
    private ErrorPageListener mListener;

    public interface ErrorPageListener {
        void onRetryClick();

        /**
         * Returns true when it handled the click itself; false lets the fragment open the system's
         * wireless settings.
         */
        boolean onSettingClick();
    }

    public static ErrorPageFragment newInstance(ErrorPageListener listener) {
        ErrorPageFragment fragment = new ErrorPageFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, since the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_error_page, container, false);
        view.findViewById(R.id.error_page_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRetryClick();
                }
            }
        });
        view.findViewById(R.id.error_page_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null || !mListener.onSettingClick()) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
        return view;
    }
}
