/*
 * Inflates the withdrawal result layout without attaching it to the container. Once the view
 * exists, it records a page-show event on the withdraw path.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;

public class AlipayResultFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_alipay_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent from onViewCreated, so the event fires again each time the view is recreated.
        StatRecorder.record("path_withdraw", "page_show", "submit_page");
    }
}
