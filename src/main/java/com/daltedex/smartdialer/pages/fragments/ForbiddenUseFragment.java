/*
 * Shows a barred-user page built from a ForbiddenInfo. The factory copies its title and reason
 * into the argument bundle, so they survive fragment recreation.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.zenvafen.matrix_battery.R;

/**
 * A page that says the server has barred the user from this feature, with the server's reason.
 */
public class ForbiddenUseFragment extends BaseFragment {

    public static ForbiddenUseFragment newInstance(String from, ForbiddenInfo info) {
        ForbiddenUseFragment fragment = new ForbiddenUseFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        // With null info neither key is written. The page then keeps the layout's default title,
        // and the reason view is set to null, which shows as empty.
        if (info != null) {
            args.putString("title", info.title);
            args.putString("reason", info.reason);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forbidden_use, container, false);
        String title = getArguments().getString("title");
        // An empty title keeps the layout's text. The reason has no such check and always replaces
        // the layout's text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.forbidden_use_title)).setText(title);
        }
        ((TextView) view.findViewById(R.id.forbidden_use_reason)).setText(getArguments().getString("reason"));
        return view;
    }
}
