/*
 * Settings screen for the news lock screen, with two switches. One turns the feature on or off;
 * the other picks type 1 or type 2, stored as the int screen_lock_status. onCreate takes a
 * snapshot of the on/off state and the type on entry. onResume syncs both switches, and the type
 * row's visibility, from stored state. onDestroy compares the state at exit with the entry
 * snapshot and logs what changed, so events are logged once per visit rather than per click.
 * Turning a switch off and back on within one visit therefore logs nothing for it.
 */
package com.daltedex.smartdialer.plugin;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenEventCollector;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenUtil;
import com.daltedex.smartdialer.widget.TSwitchNew;

import java.util.GregorianCalendar;

public class NewsLockScreenSetting extends TPBaseActivity {


    TSwitchNew lockscreenSwitcher;
    TSwitchNew lockscreenTypeSwitcher;
    /**
     * Entry snapshot taken in onCreate. Together with the Last fields, these decide in onDestroy
     * which events are recorded.
     */
    private boolean lockscreenFirstState;
    private boolean lockscreenFirstChargeType;
    private boolean lockscreenLastState;
    private boolean lockscreenLastChargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.light_blue_400));
        }

        LayoutInflater li = LayoutInflater.from(this);
        View contentView = li.inflate(com.zenvafen.matrix_battery.R.layout.scr_news_lock_screen_setting, null);
        setContentView(contentView);

        lockscreenFirstState = LockScreenUtil.isOpen();
        // Stored 1 maps to true and 2 to false. A missing key reads as 1, so type 1 is the
        // default. Any other stored value leaves the field at its default false.
        if (PrefUtil.getKeyInt("screen_lock_status", 1) == 1) {
            lockscreenFirstChargeType = true;
        } else if (PrefUtil.getKeyInt("screen_lock_status", 1) == 2) {
            lockscreenFirstChargeType = false;
        }


        FuncBarSecondaryView funcBarView = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        TextView backButton = (TextView) (funcBarView.findViewById(com.daltedex.battery.R.id.funcbar_back));

        lockscreenSwitcher = (TSwitchNew) findViewById(com.zenvafen.matrix_battery.R.id.news_lockScreen_switch);
        lockscreenTypeSwitcher = (TSwitchNew) findViewById(com.zenvafen.matrix_battery.R.id.news_lockScreen_type_switch);

        lockscreenSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler flips the switch itself, then reads the new state. Turning the
                // feature on or off goes through LockScreenUtil with a reason string, and the
                // stored type is not touched.
                lockscreenSwitcher.toggle();
                if (lockscreenSwitcher.isChecked()) {
                    LockScreenUtil.openLockScreen("user_open_in_settings");
                } else {
                    LockScreenUtil.closeLockScreen("user_close_in_settings");
                }

                // The type row follows the on/off state, both here and again in onResume.
                if (lockscreenSwitcher.isChecked()) {
                    ((LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.LinearLayout_screen_lock_type)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.LinearLayout_screen_lock_type)).setVisibility(View.GONE);
                }
            }
        });

        lockscreenTypeSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lockscreenTypeSwitcher.toggle();
                // Checked means type 1 and unchecked means type 2. This only saves the choice;
                // events are left to onDestroy.
                if (lockscreenTypeSwitcher.isChecked()) {
                    PrefUtil.setKey("screen_lock_status", 1);
                } else {
                    PrefUtil.setKey("screen_lock_status", 2);
                }
            }
        });


        backButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        lockscreenSwitcher.setChecked(LockScreenUtil.isOpen());
        // A stored value other than 1 or 2 leaves the type switch as it was.
        if (PrefUtil.getKeyInt("screen_lock_status", 1) == 2)
            lockscreenTypeSwitcher.setChecked(false);
        else if (PrefUtil.getKeyInt("screen_lock_status", 1) == 1)
            lockscreenTypeSwitcher.setChecked(true);

        if (LockScreenUtil.isOpen()) {
            ((LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.LinearLayout_screen_lock_type)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.LinearLayout_screen_lock_type)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // State is read again at exit so it can be compared with the entry snapshot.
        lockscreenLastState = LockScreenUtil.isOpen();
        if (PrefUtil.getKeyInt("screen_lock_status", 1) == 1) {
            lockscreenLastChargeType = true;
        } else if (PrefUtil.getKeyInt("screen_lock_status", 1) == 2) {
            lockscreenLastChargeType = false;
        }

        // Turning the feature off during this visit also increments a shutdown counter. It stores
        // the current time in whole seconds, for example 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        if (lockscreenFirstState == true && lockscreenLastState == false) {
            LockScreenEventCollector.recordWithType("native user_shutdown_function_in_settings");

            long times = PrefUtil.getKeyLong("screen_lock_shutdown_times", 0);
            PrefUtil.setKey("screen_lock_shutdown_times", times + 1);

            GregorianCalendar now = new GregorianCalendar();
            long timeStamp = now.getTimeInMillis() / 1000;
            PrefUtil.setKey("screen_lock_last_shutdown_ts", timeStamp);
        }

        if (lockscreenFirstState == false && lockscreenLastState == true) {
            LockScreenEventCollector.recordWithType("native user_active_function_in_settings");

        }

        // A type event fires when the visit ends with the feature on and either the feature was
        // off at entry or the type differs from the entry type. For example, entering with the
        // feature off and type 2 and leaving with it on and type 1 logs the type 1 event, plus the
        // activation event above.
        if ((!lockscreenFirstState || !lockscreenFirstChargeType) && lockscreenLastState && lockscreenLastChargeType) {
            LockScreenEventCollector.customEvent("native user_turn_function_type_1_in_settings");
        }
        if ((!lockscreenFirstState || lockscreenFirstChargeType) && lockscreenLastState && !lockscreenLastChargeType) {
            LockScreenEventCollector.customEvent("native user_turn_function_type_2_in_settings");
        }

        // Base teardown runs only after all events have been logged.
        super.onDestroy();
    }
}
