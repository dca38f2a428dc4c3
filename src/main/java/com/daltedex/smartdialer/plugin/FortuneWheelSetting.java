/*
 * Settings screen with a single switch that turns the fortune wheel notification on or off. The
 * choice is stored as a boolean under fortunewheel_setting_switch, and onResume reads it back each
 * time the screen is shown. Switching on asks the notification manager to show the notification
 * when its conditions hold. Switching off cancels the notification and records a statistics event.
 */
package com.daltedex.smartdialer.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.v6.fortunewheel.notification.FortuneWheelNotifyAction;
import com.daltedex.smartdialer.v6.fortunewheel.notification.FortuneWheelNotifyManager;
import com.daltedex.smartdialer.widget.TSwitchNew;

import java.util.HashMap;

public class FortuneWheelSetting extends TPBaseActivity {

    /**
     * Bound in onCreate. onResume calls setChecked on it, so the lookup has to happen before the
     * first resume.
     */
    TSwitchNew mWheelNotifySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = LayoutInflater.from(this);
        View contentView = li.inflate(R.layout.scr_fortune_wheel_setting, null);
        setContentView(contentView);

        FuncBarSecondaryView funcBarView = (FuncBarSecondaryView) findViewById(com.daltedex.battery.R.id.funcbar_secondary);
        TextView backButton = (TextView) (funcBarView.findViewById(com.daltedex.battery.R.id.funcbar_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FortuneWheelSetting.this.finish();
            }
        });

        mWheelNotifySwitch = (TSwitchNew) findViewById(R.id.checkbox_enable);
        mWheelNotifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler flips the switch itself and then reads it, so isChecked gives the
                // state after the user's tap.
                mWheelNotifySwitch.toggle();
                boolean isChecked = mWheelNotifySwitch.isChecked();
                if (isChecked) {
                    PrefUtil.setKey("fortunewheel_setting_switch", true);
                    FortuneWheelNotifyManager.getInst().showNotificationOnCertainConditions();
                } else {
                    PrefUtil.setKey("fortunewheel_setting_switch", false);
                    FortuneWheelNotifyAction.cancelNotification();
                    // Only switching off is recorded. Switching on sends no statistics event.
                    HashMap<String, Object> entry = new HashMap<>();
                    entry.put("event", "fortunewheel_close_notification_switch");
                    StatRecorder.record("path_fortune_wheel", entry);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch is reloaded on every resume so it matches the stored value. When nothing has
        // been stored yet it shows as on.
        boolean notifySwitchValue = PrefUtil.getKeyBoolean("fortunewheel_setting_switch", true);
        mWheelNotifySwitch.setChecked(notifySwitchValue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
