package com.daltedex.smartdialer.v6;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daltedex.battery.ui.MainBatteryFragment;
import com.daltedex.battery.utils.FragmentUtil;
import com.zenvafen.matrix_battery.R;

/**
 * The main tab screen, the app's launcher; it opens on the battery screen.
 */
public class TPDTabActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpd_tab);
        if (savedInstanceState == null) {
            FragmentUtil.replaceFragmentWithNoAnimation(getSupportFragmentManager(), R.id.tab_container, new MainBatteryFragment());
        }
    }
}
