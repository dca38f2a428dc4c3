/*
 * Shows a battery score screen. On create it computes a score from the charge level, the health
 * text and the running-app count, then animates the score, the status label and a background
 * colour change, and listens for battery broadcasts to refresh level, temperature and voltage.
 * Tapping the repair button kills background processes on a new thread, recomputes the score and
 * replays the animations on the main thread. BarteryPoint and tempPoint are shared between
 * calculation and animation, so CalculateBatteryPoint must run before updateData, and ischeck
 * blocks a second repair until the score animation reaches its target.
 */
package com.daltedex.battery.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.battery.R;
import com.daltedex.battery.utils.BatteryUtil;
import com.daltedex.battery.utils.Constant;
import com.daltedex.battery.utils.ProcessUtil;
import com.daltedex.battery.utils.StatusBarUtils;
import com.daltedex.battery.view.AccelertteBallView;
import com.daltedex.battery.view.RotationProgressItemView;
import com.daltedex.battery.view.gradualView;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.text.DecimalFormat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class BatteryPepairActivity extends Activity implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    private RotationProgressItemView rpi_electric_quantity, rpi_status, rpi_temperature, rpi_voltage;
    private AccelertteBallView accelertte_ball_view;
    /**
     * 0-30 差 <br>
     * 30-60 中 <br>
     * 60-85 良 <br>
     * 85-100优 <br>
     */
    int BarteryPoint = 0;
    /**
     * Score from before the latest recalculation, used only to pick the starting colour of the
     * background transition; it is 0 on the first pass, so the first transition starts from red.
     */
    int tempPoint = 0;
    /**
     * True from the start of a repair until the score animation reaches its target; onClick
     * refuses a new repair while it is set.
     */
    boolean ischeck = false;
    /**
     * Cleared after the first calculation, so the 0.85 reduction is applied once per activity
     * instance.
     */
    boolean isFirst = true;
    private TextView text_title_content, text_battery_point, text_battery_problem, text_repair_right_off;
    private LinearLayout rootView;
    private ImageView image_toolbar_back;
    private View iv_title_left;
    private gradualView gradualView;
    /**
     * 良好 <br>
     * 电池健康 <br>
     * 电池过热 <br>
     * 电池温度低 <br>
     * 电池电压过大 <br>
     * 电池损坏 <br>
     * 未知状态<br>
     * 未明示故障 <br>
     */
    static final String[] BatteryStatus = new String[]{"良好", "电池健康", "电池过热", "电池温度低", "电池电压过大", "电池损坏", "未知状态", "未明示故障"};
    /**
     * Points per health text, matched by index to BatteryStatus; the two arrays must keep the same
     * length and order.
     */
    static final int[] BatteryStatusPoint = new int[]{20, 20, 10, 10, 5, 0, 3, 3};


    public static void start(Context context) {
        Intent intent = new Intent(context, BatteryPepairActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop and above get a translucent status bar without shadow, KitKat the plain
        // translucent variant; older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarTranslucentNoShadow(getWindow());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(this);
        }
        setContentView(R.layout.activity_battery_repair);
        initView();
        text_battery_problem.setText("正在检测中...");
        // Must run before updateData, which reads BarteryPoint for the count-up, the colours and
        // the status label.
        CalculateBatteryPoint();
        updateData(true);
        // Battery-changed is a sticky broadcast, so the receiver gets the current values right
        // after registering and again on each change.
        registerReceiver(mBatInfoReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }


    private void initView() {
        rpi_electric_quantity = findViewById(R.id.rpi_electric_quantity);
        accelertte_ball_view = findViewById(R.id.accelertte_ball_view);
        rpi_status = findViewById(R.id.rpi_status);
        rpi_temperature = findViewById(R.id.rpi_temperature);
        rpi_voltage = findViewById(R.id.rpi_voltage);
        text_title_content = findViewById(R.id.text_title_content);
        text_battery_point = findViewById(R.id.text_battery_point);
        text_battery_problem = findViewById(R.id.text_battery_problem);
        text_repair_right_off = findViewById(R.id.text_repair_right_off);
        gradualView = findViewById(R.id.gradualView);
        rootView = findViewById(R.id.rootView);
        image_toolbar_back = findViewById(R.id.image_toolbar_back);
        iv_title_left = findViewById(R.id.iv_title_left);
        iv_title_left.setOnClickListener(this);
        image_toolbar_back.setOnClickListener(this);
        text_repair_right_off.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_toolbar_back || v.getId() == R.id.iv_title_left) {
            finish();
        } else if (v.getId() == R.id.text_repair_right_off) {
            if (ischeck) {
                Toast.makeText(this, "正在检测中", Toast.LENGTH_SHORT).show();
                return;
            }
            StatRecorder.record("path_matrix_battery", "key_battery_repair_immediate", "1");
            // defer builds a fresh Observable per tap; its body runs on a new thread, so killing
            // processes and reading the running-app list stay off the UI thread, and the single
            // emitted value is delivered on the main thread, where updateData touches views. The
            // emitted string only serves as a signal.
            Observable.defer(new Func0<Observable<String>>() {
                @Override
                public Observable<String> call() {
                    return Observable
                            .create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    ischeck = true;
                                    ProcessUtil.killAllProcessInUIThread(BatteryPepairActivity.this.getApplication());
                                    CalculateBatteryPoint();
                                    subscriber.onNext("ahhhhhh");
                                }
                            });
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            updateData(false);
                        }
                    });
            // Set right after subscribing, before the background work finishes; the score
            // animation replaces this text once it reaches the new score.
            text_battery_problem.setText("正在修复中，请稍后");
        }
    }

    /**
     * Score is 40% of the charge level, plus 0 to 20 for health and 5 to 40 for the number of
     * running apps. Example: level 80, the second health text and 5 apps give 32 + 20 + 30 = 82;
     * on the first call 82 * 0.85 = 69.7 is truncated to 69.
     */
    private void CalculateBatteryPoint() {
        int capacityPoint = BatteryUtil.getCapacityPercent(this);
        int appCount = ProcessUtil.getRunningAppsList(this).size();
        int Processpoint;
        String health = BatteryUtil.getBatteryHealthStatus(this);
        int Healthpoint = 0;
        // Health text is compared with each trimmed table entry; text not in the table leaves
        // Healthpoint at 0.
        for (int i = 0; i < BatteryStatus.length; i++) {
            if (BatteryStatus[i].trim().equals(health)) {
                Healthpoint = BatteryStatusPoint[i];
                break;
            }
        }
        // Fewer running apps give more points: 0-3 give 40, 4-5 give 30, 6-10 give 20, 11-15 give
        // 10 and more than 15 give 5.
        if (appCount >= 0 && appCount <= 3) {
            Processpoint = 40;
        } else if (appCount >= 4 && appCount <= 5) {
            Processpoint = 30;
        } else if (appCount >= 6 && appCount <= 10) {
            Processpoint = 20;
        } else if (appCount >= 10 && appCount <= 15) {
            Processpoint = 10;
        } else if (appCount > 15) {
            Processpoint = 5;
        } else {
            Processpoint = 0;
        }
        // Saved before being overwritten, so setBgAnimationColor can start from the colour of the
        // previous score.
        tempPoint = BarteryPoint;
        double capacitytotalpoint = capacityPoint * 0.4;
        //满分100
        BarteryPoint = (int) capacitytotalpoint + Healthpoint + Processpoint;

        if (isFirst) {
            //第一次进Activity减少点分数
            BarteryPoint *= 0.85f;
            isFirst = false;
        }
    }


    /**
     * The parameter shadows the field: it is true for the initial check and false after a repair.
     * Only after a repair is the ball animation started, with BarteryPoint / 10 passed to it.
     */
    private void updateData(boolean isFirst) {
        initAllValue();
        startPointAnimation(isFirst);
        if (isFirst) {
            accelertte_ball_view.AnimationEnd();
        } else {
            accelertte_ball_view.StartAnimation(BarteryPoint / 10);
        }
        setBgAnimationColor();
    }

    /**
     * 修复分数变化动画
     *
     * @param isFirst
     */
    private void startPointAnimation(final boolean isFirst) {
        // Counts from 0 up to the score after a 0.5 s delay; the duration uses integer division,
        // so a score of 69 runs 6000 ms and any score below 10 runs with zero duration.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, BarteryPoint);
        valueAnimator.setDuration(BarteryPoint / 10 * 1000);
        valueAnimator.setStartDelay(500);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame updates the number and the status label; the final frame, where the
                // value equals the score, also colours the button, sets the message, ends the ball
                // animation and clears ischeck.
                int animatorValue = (int) animation.getAnimatedValue();
                text_battery_point.setText(animatorValue + "");
                setStatus(animatorValue);
                if (animatorValue == BarteryPoint) {
                    // Below 30 the button turns red with a warning message, from 30 to 59 blue and
                    // from 60 up green; the blue and green messages say the check or the repair is
                    // complete, depending on isFirst.
                    if (BarteryPoint < 30) {
                        text_repair_right_off.setBackgroundResource(R.drawable.bg_button_red2);
                        text_repair_right_off.setTextColor(Color.parseColor("#eb556e"));
                        text_battery_problem.setText("电池状态异常，建议立即修复");
                    } else if (BarteryPoint >= 30 && BarteryPoint < 60) {
                        text_repair_right_off.setBackgroundResource(R.drawable.bg_button_blue2);
                        text_repair_right_off.setTextColor(Color.parseColor("#4389f2"));
                        if (isFirst) {
                            text_battery_problem.setText("检测完成！电池状态良好！");
                        } else {
                            text_battery_problem.setText("修复完成！电池状态良好！");
                        }
                    } else if (BarteryPoint >= 60) {
                        text_repair_right_off.setBackgroundResource(R.drawable.bg_button_green2);
                        text_repair_right_off.setTextColor(Color.parseColor("#00967b"));
                        if (isFirst) {
                            text_battery_problem.setText("检测完成！电池状态很好！");
                        } else {
                            text_battery_problem.setText("修复完成！电池状态很好！");
                        }

                    }
                    // A perfect score hides the repair button.
                    if (BarteryPoint == 100) {
                        text_repair_right_off.setVisibility(View.GONE);
                    } else {
                        text_repair_right_off.setVisibility(View.VISIBLE);
                    }
                    accelertte_ball_view.AnimationEnd();
                    ischeck = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 背景渐变
     */
    private void setBgAnimationColor() {
        // Colours follow the same 30 and 60 bands as the button: red, blue, green. The previous
        // score picks the start colour and the new score the end colour, and the transition lasts
        // as long as the score count-up.
        int newColor = Constant.RED;
        int oldColor = Constant.RED;
        if (BarteryPoint < 30) {
            newColor = Constant.RED;
        } else if (BarteryPoint >= 30 && BarteryPoint < 60) {
            newColor = Constant.BLUE;
        } else if (BarteryPoint >= 60) {
            newColor = Constant.GREEN;
        }

        if (tempPoint < 30) {
            oldColor = Constant.RED;
        } else if (tempPoint >= 30 && tempPoint < 60) {
            oldColor = Constant.BLUE;
        } else if (tempPoint >= 60) {
            oldColor = Constant.GREEN;
        }
        gradualView.StartAnimator(oldColor, newColor, BarteryPoint / 10 * 1000, rootView);
    }

    private void initAllValue() {
        // Reads level, temperature and voltage directly once, so the fields are filled before the
        // first broadcast arrives, then sets the status from the current score.
        int currentLevel = BatteryUtil.getCapacityPercent(BatteryPepairActivity.this);
        rpi_electric_quantity.setData(currentLevel + "%");
        rpi_temperature.setData(formatFloat(BatteryUtil.getBatteryTemperature(BatteryPepairActivity.this)) + "°C");
        rpi_voltage.setData(formatFloat(BatteryUtil.getBatteryVoltage(BatteryPepairActivity.this)) + "V");
        setStatus(BarteryPoint);
    }

    /**
     * Bands follow the comment on BarteryPoint: under 30, 30-59, 60-84, and 85 and above.
     */
    private void setStatus(int point) {
        if (point < 30) {
            rpi_status.setData("差");
        } else if (point >= 30 && point < 60) {
            rpi_status.setData("中");
        } else if (point >= 60 && point < 85) {
            rpi_status.setData("良");
        } else if (point >= 85) {
            rpi_status.setData("优");
        }
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mBatInfoReceiver", intent.getAction());
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Battery extras give temperature in tenths of a degree Celsius and voltage in
                // millivolts, hence the divisions: 365 becomes 36.5°C and 4213 becomes 4.2V.
                int current = intent.getIntExtra("level", 0);
                rpi_electric_quantity.setData(current + "%");
                int temperature = intent.getIntExtra("temperature", 0);
                rpi_temperature.setData(formatFloat((float) temperature / 10) + "°C");
                int voltage = intent.getIntExtra("voltage", 0);
                rpi_voltage.setData(formatFloat((float) voltage / 1000) + "V");
            }
        }
    };

    /**
     * Pattern #.0 keeps one decimal place, so 36.54 is shown as 36.5.
     */
    public String formatFloat(float f) {
        //保留一位小数
        return new DecimalFormat("#.0").format(f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mBatInfoReceiver);
        rootView.clearAnimation();
    }

    /**
     * Animates rootView's background from oldColor to newColor over 5 s with ARGB interpolation,
     * then on the frame that reaches newColor swaps in the matching top-to-bottom gradient
     * drawable. Equal colours return at once, since there is nothing to animate.
     */
    private void backgroundColor(final int oldColor, final int newColor) {
        if (oldColor == newColor) return;
        ValueAnimator colorAnim = ObjectAnimator.ofInt(rootView, "backgroundColor", oldColor, newColor);
        colorAnim.setDuration(5000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                if (value == newColor) {
                    // The cases require Constant.GREEN, BLUE and RED to be compile-time constants;
                    // a colour matching none of them keeps the plain animated colour.
                    switch (newColor) {
                        case Constant.GREEN:
                            rootView.setBackgroundResource(R.drawable.background_gradient_green_top_bottom);
                            break;
                        case Constant.BLUE:
                            rootView.setBackgroundResource(R.drawable.background_gradient_blue_top_bottom);
                            break;
                        case Constant.RED:
                            rootView.setBackgroundResource(R.drawable.background_gradient_red_top_bottom);
                            break;
                    }
                }

            }
        });
        colorAnim.start();
    }
}
