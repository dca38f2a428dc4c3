/*
 * Runs the charging screen, which shows the battery level in a wave view, an estimated charging
 * time and a spinning ring while power is connected. onCreate builds the views and then registers
 * a receiver. The receiver passes its broadcasts to onStatusChanged, which redraws the level, the
 * time and the full or not-full state. A BatteryChargingManager made in init gathers timestamped
 * capacity records and supplies the charging minutes. The static isrun flag is set by start and
 * cleared in onDestroy, so start does not open a second copy while one is alive.
 */
package com.daltedex.battery.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.battery.ui.view.PercentBallView;
import com.daltedex.battery.utils.BatteryChargingManager;
import com.daltedex.battery.utils.BatteryUtil;
import com.daltedex.battery.utils.StatusBarUtils;
import com.daltedex.battery.utils.TimeUtil;
import com.daltedex.battery.view.WaveProgressView;
import com.daltedex.dialer.base.ui.ToastUtil;

public class CharingSpeedUpActivity extends Activity implements View.OnClickListener {
    /**
     * True from the moment start launches this screen until onDestroy. It is static so that start
     * can check it without an instance.
     */
    private static boolean isrun;
    private PercentBallView percentBallView;

    private View view_charging_left, view_charge_over_left;
    private ImageView iv_charging_outside, iv_charging_inside, iv_charge_notover_right, iv_charge_over_right;
    private TextView tv_charging_time;
    private View nav_back;
    private WaveProgressView wave_progress_bar;
    private SeekBar seekbar_brightness;
    private Button btn_battery_status, btn_battery_health, btn_battery_temperature, btn_battery_voltage,btn_battery;
    private String TAG = getClass().getSimpleName();
    private BatteryChargingManager mBatteryChargingManager;

    /**
     * Opens the screen only when the device is charging and no copy is marked as running. If it is
     * charging and a copy is already up, it only shows a toast. If it is not charging, it shows a
     * different toast and opens nothing. The flag is set right after startActivity, before the new
     * activity has been created.
     */
    public static void start(Context context) {
        if (BatteryUtil.isCharging(context) && !isrun) {
            Intent activityIntent = new Intent(context, CharingSpeedUpActivity.class);
            context.startActivity(activityIntent);
            isrun = true;

        } else if (BatteryUtil.isCharging(context)) {
            ToastUtil.showMessage(context, "充电已连接");
        } else {
            ToastUtil.showMessage(context, "请连接充电线");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charing_speed_up);
        // From Lollipop on, the status bar is made translucent without a shadow; on KitKat the
        // older helper is used; below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StatusBarUtils.setStatusBarTranslucentNoShadow(getWindow());
        else
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.setStatusBarTranslucent(this);
            }
        // init must run before initView, because initView calls setChargingTime, which reads the
        // manager. Registering the receiver last means its callbacks only touch views that already
        // exist.
        init();
        initView();
        registerReceiver();

    }

    private void initView(){
        nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(this);
        percentBallView = (PercentBallView) findViewById(R.id.percentBallView);
        wave_progress_bar = (WaveProgressView) findViewById(R.id.wave_progress_bar);
        setBatteryPercent();
        tv_charging_time = (TextView) findViewById(R.id.tv_charging_time);
        setChargingTime();
        view_charge_over_left = findViewById(R.id.view_charge_over_left);
        view_charging_left = findViewById(R.id.view_charging_left);
        iv_charging_outside = (ImageView) findViewById(R.id.iv_charging_outside);
        iv_charging_inside = (ImageView) findViewById(R.id.iv_charging_inside);
        iv_charge_notover_right = (ImageView) findViewById(R.id.iv_charge_notover_right);
        iv_charge_over_right = (ImageView) findViewById(R.id.iv_charge_over_right);
        // Called only after every charge-state view has been looked up, since judge changes their
        // visibility.
        judge();
    }

    /**
     * When charging, the spin and the bubbles start first and the full check runs after. So at
     * level 100, showBatteryChargeView stops the spin again even while the device is plugged in.
     */
    private void judge(){
        if (BatteryUtil.isCharging(this)) {
            startChargingAnim();
            wave_progress_bar.setBubble(true);
        }
        showBatteryChargeView(BatteryUtil.getBatteryLevel(this) == 100);


    }

    /**
     * Switches two pairs of views. With true, the charging left view and the not-full right image
     * are hidden, the full versions are shown and the ring animation is cleared. With false the
     * views swap back, but the animation is left as it is.
     */
    private void showBatteryChargeView(boolean showBatteryOverView) {

        if (showBatteryOverView) {
            stopChagingAnim();
            view_charging_left.setVisibility(View.GONE);
            view_charge_over_left.setVisibility(View.VISIBLE);
            iv_charge_notover_right.setVisibility(View.GONE);
            iv_charge_over_right.setVisibility(View.VISIBLE);
        } else {
            view_charging_left.setVisibility(View.VISIBLE);
            view_charge_over_left.setVisibility(View.GONE);
            iv_charge_notover_right.setVisibility(View.VISIBLE);
            iv_charge_over_right.setVisibility(View.GONE);
        }
    }

    /**
     * 状态：1、充满电 2、.正在充电 3 未充电
     */
    private void onStatusChanged(String action) {

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // The new record is added before setChargingTime runs, so the time is read from a
            // manager that already holds this reading. Only this action and the two power actions
            // change the screen.
            mBatteryChargingManager.addRecord(new BatteryChargingManager.BatteryRecord(System.currentTimeMillis(), BatteryUtil.getCapacityPercent(this)));
            setBatteryPercent();
            setChargingTime();
            showBatteryChargeView(BatteryUtil.getBatteryLevel(this) == 100);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            wave_progress_bar.setBubble(true);
            startChargingAnim();
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            wave_progress_bar.setBubble(false);
            stopChagingAnim();

        }

    }

    private void setChargingTime() {
        // Makes the numbers 1.5 times larger. The first span runs from the start to the hour
        // marker, and the second from two characters past it (the marker's length) to the minute
        // marker. For a string such as "2小时30分钟" the spans cover "2" (0 to 1) and "30" (3 to 5).
        String time = TimeUtil.convertMinute2Str(mBatteryChargingManager.getChargingMinute(this));
       SpannableString spannableString=new SpannableString(time);
        spannableString.setSpan(new RelativeSizeSpan(1.5f),0, time.indexOf("小时"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f),time.indexOf("小时")+2, time.indexOf("分钟"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_charging_time.setText(spannableString);
    }

    private void startChargingAnim() {


        // 3,600,000 degrees over 10,000,000 ms is one turn per second. The rotation is linear,
        // repeats without end and pivots on the image centre.
        Animation animation = new RotateAnimation(0.0f, 360 * 10000.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(10000 * 1000);
        animation.setRepeatCount(Animation.INFINITE);
        // Fill-after keeps the ring at its latest angle; clearAnimation in stopChagingAnim is what
        // halts it.
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        iv_charging_outside.startAnimation(animation);
    }


    private void stopChagingAnim() {
        iv_charging_outside.clearAnimation();
    }

    private void setBatteryPercent() {
        // Called from initView and on each battery change, so the wave follows the current
        // capacity.
        int capacity = BatteryUtil.getCapacityPercent(getApplication());
        wave_progress_bar.setValue(capacity);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        mBatteryChargingManager=new BatteryChargingManager();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate. isrun is cleared last, so start may open
        // this screen again once the old copy is gone.
        unregisterReceiver(mBatteryBroadcastReceiver);
        wave_progress_bar.Recycle();
        super.onDestroy();
        isrun = false;
    }

    private BatteryBroadcastReceiver mBatteryBroadcastReceiver;

    private class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each handled action is logged and passed on unchanged to onStatusChanged. Low and
            // okay arrive there too but match none of its branches.
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_BATTERY_CHANGED");
                    onStatusChanged(Intent.ACTION_BATTERY_CHANGED);
                    break;
                case Intent.ACTION_BATTERY_LOW:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_BATTERY_LOW");
                    onStatusChanged(Intent.ACTION_BATTERY_LOW);
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_BATTERY_OKAY");
                    onStatusChanged(Intent.ACTION_BATTERY_OKAY);
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_POWER_CONNECTED");
                    onStatusChanged(Intent.ACTION_POWER_CONNECTED);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    Log.d("Battery", "BatteryBroadcastReceiver --> onReceive--> ACTION_POWER_DISCONNECTED");
                    onStatusChanged(Intent.ACTION_POWER_DISCONNECTED);
                    break;

            }
        }
    }

    public void registerReceiver() {
        // Called once from onCreate and undone in onDestroy. It listens for battery change, low
        // and okay, and power connect and disconnect.
        mBatteryBroadcastReceiver = new BatteryBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mBatteryBroadcastReceiver, filter);
    }
}
