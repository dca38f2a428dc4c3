/*
 * Settings screen with four mutually exclusive power modes, each a PowerSaveSettingItemView whose
 * tag doubles as its preference and statistics key. Selecting a mode saves it, unselects the other
 * three, then applies that mode's system changes. Each of the three saving modes first snapshots
 * the user's Bluetooth, Wi-Fi and screen-off settings, only once per cycle through the isSetting
 * flag; normal mode restores from that snapshot and clears the flag. All of this state lives in
 * PrefUtils, so it persists past this activity.
 */
package com.daltedex.battery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.battery.utils.NetworkManager;
import com.daltedex.battery.utils.PrefUtils;
import com.daltedex.battery.utils.ProcessUtil;
import com.daltedex.battery.utils.SettingUtils;
import com.daltedex.battery.utils.StatusBarUtils;
import com.daltedex.battery.view.PowerSaveSettingItemView;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.ArrayList;
import java.util.List;

//省电设置界面
public class PowerSaveSettingActivity extends Activity implements View.OnClickListener, PowerSaveSettingItemView.OnCheckedChangeListener {


    private String tag = this.getClass().getSimpleName();
    private ImageView image_toolbar_back;

    private PowerSaveSettingItemView power_view_auto_save;
    private PowerSaveSettingItemView power_view_long_pattern;
    private PowerSaveSettingItemView power_view_sleep_pattern;
    private PowerSaveSettingItemView power_view_normal_pattern;

    private TextView text_title_content;
    Handler handler = new Handler();
    /**
     * Holds the four items in a fixed order so UnSetSelecte can find which item owns a clicked
     * button.
     */
    List<PowerSaveSettingItemView> list = new ArrayList<>();

    /**
     * True while a snapshot is stored and not yet restored by normal mode.
     */
    public static final String isSetting = "isNormal";
    public static final String blueToothSetting = "blueToothSetting";
    public static final String wifiSetting = "wifiSetting";
    public static final String wakeLock = "WakeLock";

    public static void start(Context context) {
        Intent intent = new Intent(context, PowerSaveSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarTranslucentNoShadow(getWindow());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(PowerSaveSettingActivity.this);
        }

        setContentView(R.layout.activity_power_save_setting);
        initView();
    }


    private void initView() {
        text_title_content = (TextView) findViewById(R.id.text_title_content);

        power_view_auto_save = (PowerSaveSettingItemView) findViewById(R.id.power_view_auto_save);
        power_view_long_pattern = (PowerSaveSettingItemView) findViewById(R.id.power_view_long_pattern);
        power_view_sleep_pattern = (PowerSaveSettingItemView) findViewById(R.id.power_view_sleep_pattern);
        power_view_normal_pattern = (PowerSaveSettingItemView) findViewById(R.id.power_view_normal_pattern);
        // Tags double as preference keys for the selected state and as statistics keys.
        power_view_auto_save.setTag("key_intelligent_power_saving_mode");
        power_view_long_pattern.setTag("key_long_standby_mode");
        power_view_sleep_pattern.setTag("key_sleep_mode");
        power_view_normal_pattern.setTag("key_normal_mode");
        list.add(power_view_auto_save);
        list.add(power_view_long_pattern);
        list.add(power_view_sleep_pattern);
        list.add(power_view_normal_pattern);
        // Restore each item's state before the listeners are attached below, so restoring does
        // not run any mode's actions.
        power_view_auto_save.mSetSelected((boolean) PrefUtils.get("key_intelligent_power_saving_mode", false));
        power_view_long_pattern.mSetSelected((boolean) PrefUtils.get("key_long_standby_mode", false));
        power_view_sleep_pattern.mSetSelected((boolean) PrefUtils.get("key_sleep_mode", false));
        power_view_normal_pattern.mSetSelected((boolean) PrefUtils.get("key_normal_mode", false));
        LOG();

        image_toolbar_back = (ImageView) findViewById(R.id.image_toolbar_back);
        image_toolbar_back.setOnClickListener(this);

        power_view_auto_save.setOnCheckedChangeListener(this);
        power_view_long_pattern.setOnCheckedChangeListener(this);
        power_view_sleep_pattern.setOnCheckedChangeListener(this);
        power_view_normal_pattern.setOnCheckedChangeListener(this);
    }

    private void LOG() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_toolbar_back) {
            this.finish();
        }
    }

    private void toggleWifi() {
        // The confirmation screen opens only when a SIM is present, mobile data is on and Wi-Fi is
        // on; any exception is caught so the rest of sleep mode still runs.
        if (NetworkManager.hasSimCard(this)) {
            if (NetworkManager.isMobileEnabled(this)) {
                if (NetworkManager.isWifiEnabled(this)) {
                    {
                        try {
                            DiyDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void DiyDialog() {

        DialogSureActivity.start(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the item references when the screen is destroyed.
        list.clear();
    }

    /**
     * The item owning buttonView stores selected under its tag; the others change only when
     * selecting, each set unselected with its key and a statistic recorded. For example, choosing
     * sleep mode saves true under key_sleep_mode and unselects and records the other three, even
     * ones already off.
     */
    public void UnSetSelecte(View buttonView, boolean selected) {

        for (int i = 0; i < list.size(); i++) {
            PowerSaveSettingItemView item = list.get(i);
            View itemButton = item.getButtonView();
            if (itemButton == buttonView) {
                PrefUtils.put(item.getTag().toString(), selected);
            } else {
                if (selected) {
                    item.mSetSelected(false, item.getTag().toString());
                    StatRecorder.record("path_matrix_battery", item.getTag().toString(), "1");
                }

            }
        }
    }


    @Override
    public void onCheckedChanged(View buttonView, boolean selected) {

        // Runs first so the saved states and exclusivity are settled before any mode's actions.
        UnSetSelecte(buttonView, selected);

        // Buttons are matched by identity against each item's button view.
        if (buttonView == power_view_auto_save.getButtonView()) {

            // Only selecting runs actions; unselecting a saving mode changes no system setting.
            if (selected) {
                //isNormal为false时才保存用户系统设置记录
                saveSettingRecord();
                // 杀死所有后台进程
                ProcessUtil.killAllProcessInNewThread(getApplication());
                // 关闭蓝牙
                SettingUtils.closeBlueTooth(false);
                //修改锁屏休眠时间
                SettingUtils.WakeLock(1000 * 30);
                //响铃为震动
                SettingUtils.OpenVibrate();
            }

        } else if (buttonView == power_view_long_pattern.getButtonView()) {

            // Same steps as auto saving except a 5 000 (1000 * 5) screen-off value instead of 30
            // 000, and silent instead of vibrate.
            if (selected) {
                //isNormal为false时才保存用户系统设置记录
                saveSettingRecord();
                // 杀死所有后台进程
                ProcessUtil.killAllProcessInNewThread(getApplication());
                // 关闭蓝牙
                SettingUtils.closeBlueTooth(false);
                //修改锁屏休眠时间
                SettingUtils.WakeLock(1000 * 5);
                //响铃为静音
                SettingUtils.OpenSilent();
            }

        } else if (buttonView == power_view_sleep_pattern.getButtonView()) {
            if (selected) {
                //isNormal为false时才保存用户系统设置记录
                saveSettingRecord();
                // 杀死所有后台进程
                ProcessUtil.killAllProcessInNewThread(getApplication());
                // This Wi-Fi check is the only step that sets sleep mode apart from long standby.
                toggleWifi();
                // 关闭蓝牙
                SettingUtils.closeBlueTooth(false);
                //修改锁屏休眠时间
                SettingUtils.WakeLock(1000 * 5);
                //响铃为静音
                SettingUtils.OpenSilent();
            }

        } else if (buttonView == power_view_normal_pattern.getButtonView()) {

            // Without a stored snapshot, normal mode restores nothing and only its selected state
            // is saved.
            if ((boolean) PrefUtils.get(isSetting, false)) {
                SettingUtils.closeBlueTooth((boolean) PrefUtils.get(blueToothSetting, false));
                // Falls back to 30 000 when no screen-off value was stored.
                SettingUtils.WakeLock((int) PrefUtils.get(wakeLock, 1000 * 30));
                //响铃为正常
                SettingUtils.OpenNormal();
                //Wifi处理
                if ((boolean) PrefUtils.get(wifiSetting, true)) {
                    if (!NetworkManager.isWifiEnabled(this)) {
                        NetworkManager.toggleWiFi(this, true);
                    }
                } else {
                    if (NetworkManager.isWifiEnabled(this)) {
                        NetworkManager.toggleWiFi(this, false);
                    }
                }
                // Clearing the flag lets the next saving mode take a fresh snapshot.
                PrefUtils.put(isSetting, false);
            }

        }

    }

    /**
     * Snapshots once per cycle: with Bluetooth on, choosing auto saving stores true and sets the
     * flag; switching straight to long standby keeps that true, not the off state auto saving
     * left.
     */
    public void saveSettingRecord() {
        //记录用户原始设置数据，这段代码在用户未启动任何模式时只为执行一次，然后设置flag为true；
        if (!(boolean) PrefUtils.get(isSetting, false)) {
            PrefUtils.put(blueToothSetting, SettingUtils.blueisenable());
            PrefUtils.put(wifiSetting, com.daltedex.battery.utils.NetworkManager.isWifiEnabled(this));
            PrefUtils.put(wakeLock, SettingUtils.getScreenOffTime());
            // The flag is set last, after all three values are written.
            PrefUtils.put(isSetting, true);
        }
    }


}
