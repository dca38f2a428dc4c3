/*
 * Runs the main battery screen, which shows the minutes of use left, a wave view of the battery
 * level and a background coloured by capacity. It has four buttons, and each records a stat event
 * and opens another battery activity. A receiver registered in onActivityCreated keeps the level,
 * the estimate and the charging label current, and it opens the charging screen when power is
 * connected. Minutes gained from optimizing arrive through the static
 * OptimizeProcessActivity.mimutes, which onResume adds once and then resets to zero. The inflated
 * view is cached, so initView runs only on the first inflation.
 */
package com.daltedex.battery.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.battery.utils.BatteryUtil;
import com.daltedex.battery.utils.ProcessUtil;
import com.daltedex.battery.utils.TimeUtil;
import com.daltedex.battery.view.WaveProgressView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.permission.utils.callershow.CallerShowUtils;

public class MainBatteryFragment extends Fragment implements View.OnClickListener {

    private View fragmentView;
    private ImageButton btn_battery_fix;
    private ImageButton btn_charging_speedup;
    private TextView tv_available_time;
    private TextView tv_battery_pre_text;
    private ImageButton btn_power_save;
    private WaveProgressView wave_progress_bar;
    private Activity mActivity;
    private Button btn_fix;
    private View ll_top;
    private BatteryBroadcastReceiver mBatteryBroadcastReceiver;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentView != null) {//查裡是否已经初始化过了。
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_battery_main_layout, container, false);
        initView();
        return fragmentView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the device is already charging, the charging screen opens at once.
        // CharingSpeedUpActivity.start still checks its running flag, and shows a toast instead if
        // a copy is already up.
        if (BatteryUtil.isCharging(getContext())) {
            CharingSpeedUpActivity.start(getContext());
        }
        registerReceiver();
    }

    private void initView() {
        mActivity = getActivity();
        btn_charging_speedup = (ImageButton) fragmentView.findViewById(R.id.btn_charging_speedup);
        btn_charging_speedup.setOnClickListener(this);
        ll_top = fragmentView.findViewById(R.id.ll_top);
        btn_power_save = (ImageButton) fragmentView.findViewById(R.id.btn_power_save);
        btn_battery_fix = (ImageButton) fragmentView.findViewById(R.id.btn_battery_fix);
        btn_fix = (Button) fragmentView.findViewById(R.id.btn_fix);
        btn_fix.setOnClickListener(this);
        btn_power_save.setOnClickListener(this);
        btn_battery_fix.setOnClickListener(this);
        tv_available_time = (TextView) fragmentView.findViewById(R.id.tv_available_time);
        tv_battery_pre_text = (TextView) fragmentView.findViewById(R.id.tv_battery_pre_text);
        // The first estimate comes straight from BatteryUtil, without the optimization minutes;
        // those are added later in onResume and in the receiver.
        long minutes = BatteryUtil.calculateAvaiableMinutes(getContext());
        Log.d("minutes", "calculateAvaiableMinutes:" + minutes);
        String time = TimeUtil.convertMinute2Str(minutes);

        SpannableString spannableString = new SpannableString(time);
        // Makes the hour and minute numbers larger in the same way as updateMinutes, except that
        // here the hour marker is searched for together with two trailing spaces.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, time.indexOf("小时  "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), time.indexOf("小时  ") + 2, time.indexOf("分钟"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_available_time.setText(spannableString);
        //添加字体
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/charge_number.ttf");
        tv_available_time.setTypeface(typeface);
        // The colours are chosen from capacity, while the wave below shows the battery level.
        changeBg(BatteryUtil.getCapacityPercent(getContext()));
        wave_progress_bar = (WaveProgressView) fragmentView.findViewById(R.id.wave_progress_bar);
        wave_progress_bar.setValue(BatteryUtil.getBatteryLevel(getContext()));
        // Tapping the wave reads the level again, so it refreshes without waiting for a broadcast.
        wave_progress_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wave_progress_bar.setValue(BatteryUtil.getBatteryLevel(getContext()));
            }
        });
    }

    /**
     * Chooses colours by capacity: 30 or less is red, 31 to 60 is blue and anything above 60 is
     * green. For example, 45 sets the blue button text, button background and top background.
     */
    private void changeBg(int capacity) {
        if (capacity <= 30) {
            btn_fix.setTextColor(Color.parseColor("#eb556e"));
            btn_fix.setBackgroundResource(R.drawable.bg_button_red2);
            ll_top.setBackgroundResource(R.drawable.bg_red);
        } else if (capacity > 30 && capacity <= 60) {
            btn_fix.setTextColor(Color.parseColor("#4389f2"));
            btn_fix.setBackgroundResource(R.drawable.bg_button_blue2);

            ll_top.setBackgroundResource(R.drawable.bg_blue);


        } else {
            btn_fix.setTextColor(Color.parseColor("#00967b"));
            btn_fix.setBackgroundResource(R.drawable.bg_button_green2);
            ll_top.setBackgroundResource(R.drawable.bg_green);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button records its own stat key under the same path before it starts its activity.
        // The charging button goes through CharingSpeedUpActivity.start, so it may end in a toast
        // instead.
        if (v.getId() == R.id.btn_charging_speedup) {
            StatRecorder.record("path_matrix_battery", "key_Charging_acceleration_active", "1");
            CharingSpeedUpActivity.start(getContext());
        } else if (v.getId() == R.id.btn_fix) {
            StatRecorder.record("path_matrix_battery", "key_Immediate_optimization", "1");
            OptimizeProcessActivity.start(getActivity());
        } else if (v.getId() == R.id.btn_power_save) {
            StatRecorder.record("path_matrix_battery", "key_power_saving_mode", "1");
            PowerSaveSettingActivity.start(getContext());
        } else if (v.getId() == R.id.btn_battery_fix) {
            StatRecorder.record("path_matrix_battery", "key_battery_repair", "1");
            BatteryPepairActivity.start(getContext());
        }

    }

    /**
     * Shows the estimate with the hour and minute numbers at 1.5 times size. The first span ends
     * at the hour marker; the second starts two characters after it and ends at the minute marker.
     * For a string such as "3小时15分钟" the spans cover "3" (0 to 1) and "15" (3 to 5).
     */
    public void updateMinutes(long minutes) {
        String time = TimeUtil.convertMinute2Str(minutes);
        SpannableString spannableString = new SpannableString(time);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, time.indexOf("小时"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), time.indexOf("小时") + 2, time.indexOf("分钟"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_available_time.setText(spannableString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bonus minutes are applied once. With an estimate of 300 and 20 stored, 320 is shown
        // and the stored value drops to 0, so later broadcasts add nothing until it is set again.
        if (OptimizeProcessActivity.mimutes > 0) {
            long minutes = BatteryUtil.calculateAvaiableMinutes(getContext());
            updateMinutes(minutes + OptimizeProcessActivity.mimutes);
            OptimizeProcessActivity.mimutes = 0;
        }
        // The label is chosen from the charging state on every resume, using the same two texts
        // the receiver sets on connect and disconnect.
        if (BatteryUtil.isCharging(getContext())) {
            tv_battery_pre_text.setText("正在充电，预计可用");
        } else {

            tv_battery_pre_text.setText("正在耗电，预计可用");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens the permission prompt each time the view is created while any of the checked
        // permissions is missing.
        if (!CallerShowUtils.allPermissionAllow(getContext())) {
        DialogPremissionActivity.start(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the activity, just as registerReceiver registered through it.
        getActivity().unregisterReceiver(mBatteryBroadcastReceiver);
    }

    public void registerReceiver() {
        // onActivityCreated runs again when the view is recreated: the older receiver goes first.
        if (mBatteryBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBatteryBroadcastReceiver);
        }
        mBatteryBroadcastReceiver = new BatteryBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        getActivity().registerReceiver(mBatteryBroadcastReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ProcessUtil.clearWhiteList();
    }

    /**
     * Low and okay broadcasts pass the filter but match no case here, so they change nothing.
     */
    private class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_BATTERY_CHANGED");
                    // On each battery change both the wave and the estimate are refreshed, and any
                    // optimization minutes still pending are added to the estimate.
                    int batteryLevel = BatteryUtil.getBatteryLevel(getContext());
                    wave_progress_bar.setValue(batteryLevel);
                    long minutes = BatteryUtil.calculateAvaiableMinutes(getContext()) + OptimizeProcessActivity.mimutes;
                    updateMinutes(minutes);
                    break;

                case Intent.ACTION_POWER_CONNECTED:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_POWER_CONNECTED");
                    tv_battery_pre_text.setText("正在充电，预计可用");
                    // When power is connected, the passive charging stat is recorded and the
                    // charging screen is opened; that screen's own checks decide whether it opens
                    // or only shows a toast.
                    StatRecorder.record("path_matrix_battery", "key_charging_acceleration_passive", "1");
                    CharingSpeedUpActivity.start(getContext());
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_POWER_DISCONNECTED");
                    tv_battery_pre_text.setText("正在耗电，预计可用");
                    break;

            }
        }
    }
}
