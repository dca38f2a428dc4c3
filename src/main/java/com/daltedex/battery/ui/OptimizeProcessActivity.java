/*
 * Shows the apps found running in the background, lets the user exempt single apps, and on the
 * optimize button kills the rest while two rings spin and the app icons burst apart. onCreate
 * binds the views, fills mRunningApps and up to ten icon tiles in getRunningAppProcess, then reads
 * that same map in initViewData for the tip count and the time estimate, so that order must hold.
 * Whitelist confirmations remove entries from mRunningApps, which is the map later handed to the
 * kill call. The light ring's animation end, not the button press, switches the page to the result
 * panel.
 */
package com.daltedex.battery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.battery.BatteryEntry;
import com.daltedex.battery.R;
import com.daltedex.battery.ui.view.CustomDialog;
import com.daltedex.battery.ui.view.ExplosionField;
import com.daltedex.battery.utils.AppNamesUtil;
import com.daltedex.battery.utils.IconUtil;
import com.daltedex.battery.utils.ProcessUtil;
import com.daltedex.battery.utils.StatusBarUtils;
import com.daltedex.battery.utils.TimeUtil;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.HashMap;
import java.util.Map;

public class OptimizeProcessActivity extends Activity implements View.OnClickListener {
    private String tag = this.getClass().getSimpleName();

    /**
     * Built while the activity is constructed, so it is bound to that thread's looper; showResult
     * uses it to delay the panel switch.
     */
    Handler handler = new Handler();

    private View nav_back;

    private LinearLayout ll_page;

    private LinearLayout ll_page_result;

    private LinearLayout ll_running_apps_kill_result;

    private LinearLayout ll_running_apps;

    private LinearLayout ll_apps;
    private LinearLayout ll_apps_1;
    private LinearLayout ll_apps_2;
    private Button btn_opt_process;

    private ImageView icon_opt_circle_outside;

    private ImageView icon_opt_circle_outside_light;

    private TextView tv_opt_tips;

    private TextView tv_overtime;

    private TextView tv_overtime_result;

    /**
     * Keyed by package name; filled by getRunningAppProcess, shrunk by whitelist confirmations,
     * and passed whole to the kill call, so a removed app is neither counted nor killed.
     */
    private HashMap<String, ProcessUtil.AppProcessInfo> mRunningApps;

    private ExplosionField mExplosionField;

    /**
     * Static so the estimate taken at the moment of optimizing stays readable without a reference
     * to this activity.
     */
    public static long mimutes = 0L;
    /**
     * Minutes estimated from the current mRunningApps by setTimeOver.
     */
    private long timeOverMimutes;

    public static void start(Context context) {
        Intent intent = new Intent(context, OptimizeProcessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, or every findViewById returns null.
        setContentView(R.layout.activity_pptimize_process);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarTranslucentNoShadow(getWindow());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(OptimizeProcessActivity.this);
        }


        // getRunningAppProcess must run before initViewData because both tips and time estimate
        // read mRunningApps.
        initView();
        getRunningAppProcess();
        initViewData();
    }

    private void initView() {
        mExplosionField = ExplosionField.attach2Window(this);
        ll_page = (LinearLayout) findViewById(R.id.ll_page);
        ll_running_apps_kill_result = (LinearLayout) findViewById(R.id.ll_running_apps_kill_result);
        ll_running_apps = (LinearLayout) findViewById(R.id.ll_running_apps);
        ll_apps = (LinearLayout) findViewById(R.id.ll_apps);
        ll_apps_1 = (LinearLayout) findViewById(R.id.ll_apps_1);
        ll_apps_2 = (LinearLayout) findViewById(R.id.ll_apps_2);
        btn_opt_process = (Button) findViewById(R.id.btn_opt_process);
        btn_opt_process.setOnClickListener(this);
        nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(this);
        icon_opt_circle_outside = (ImageView) findViewById(R.id.icon_opt_circle_outside);
        icon_opt_circle_outside_light = (ImageView) findViewById(R.id.icon_opt_circle_outside_light);
        // The light ring stays hidden until startOptAnim shows it and spins it.
        icon_opt_circle_outside_light.setVisibility(View.INVISIBLE);
        tv_opt_tips = (TextView) findViewById(R.id.tv_opt_tips);
        tv_overtime = (TextView) findViewById(R.id.tv_overtime);
        tv_overtime_result = (TextView) findViewById(R.id.tv_overtime_result);
    }

    private void initViewData() {
        updateProcessTips();
        setTimeOver();
    }

    void updateProcessTips() {
        int size = mRunningApps.size();
        // More than ten apps gives generic wording; for example seven apps prints the count 7 in
        // front of the text.
        if (size > 10) {
            tv_opt_tips.setText("大量应用程序在后台耗电(添加以下app可避免被清理)");
        } else {
            tv_opt_tips.setText(size + "个应用程序在后台耗电(添加以下app可避免被清理)");
        }
    }

    private void setTimeOver() {
        // Each span enlarges a number to 1.5x: the text before the hour marker and the text from
        // two characters after its start (the marker is two characters) up to the minute marker.
        // For a string such as "3小时25分钟" that enlarges index 0 to 1, "3", and index 3 to 5, "25".
        timeOverMimutes = TimeUtil.calculateMinutes(mRunningApps);
        String timeOver = TimeUtil.convertMinute2Str(timeOverMimutes);
        if (!TextUtils.isEmpty(timeOver)) {
            SpannableString ss = new SpannableString(timeOver);
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, timeOver.indexOf("小时"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.5f), timeOver.indexOf("小时") + 2, timeOver.indexOf("分钟"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_overtime.setText(ss);
            tv_overtime_result.setText(ss);

            // The digit font is loaded from assets on every call and applied to both the live and
            // the result text.
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/charge_number.ttf");

            tv_overtime.setTypeface(tf);
            tv_overtime_result.setTypeface(tf);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_opt_process == v.getId()) {
            // 数据记录
            mimutes = timeOverMimutes;

            StatRecorder.record("path_matrix_battery", "key_Save_electricity_immediately", "1");
            killProcess();
            setTimeOver();
        } else if (R.id.nav_back == v.getId()) {
            onBackPressed();
        }
    }

    private void explodeAppIcon() {
        // The whole ll_apps container, holding both rows, is exploded as one view.
        mExplosionField.explode(ll_apps);
    }

    private void killProcess() {
        startOptAnim();
        ProcessUtil.killAllProcess(this, mRunningApps);
    }

    private void startOptAnim() {
        // Three full turns counterclockwise about the ring's center over 4.5 s; fillAfter keeps
        // the final angle instead of snapping back.
        Animation outsideAction = new RotateAnimation(0f, -1080f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        outsideAction.setFillAfter(true);
        outsideAction.setDuration(4500);

        outsideAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                android.util.Log.d("OptimizeProcessActivity", "onAnimationStart1...");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                android.util.Log.d("OptimizeProcessActivity", "onAnimationEnd2...");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                android.util.Log.d("OptimizeProcessActivity", "onAnimationRepeat3...");
            }
        });

        icon_opt_circle_outside.startAnimation(outsideAction);
        icon_opt_circle_outside_light.setVisibility(View.VISIBLE);

        // Three turns clockwise over 3 s; because this listener, not the outer ring's, calls
        // showResult, the result appears while the outer ring still has 1.5 s to spin.
        Animation lightAction = new RotateAnimation(0f, 1080f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        lightAction.setFillAfter(true);
        lightAction.setDuration(3000);
        lightAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                android.util.Log.d("OptimizeProcessActivity", "onAnimationStart...");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                android.util.Log.d("OptimizeProcessActivity", "onAnimationEnd...");
                showResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                android.util.Log.d("OptimizeProcessActivity", "onAnimationRepeat...");
            }
        });

        icon_opt_circle_outside_light.startAnimation(lightAction);
    }

    void showResult() {
        // The 500 ms delay gives the explosion time to play before the running-apps panel is
        // replaced.
        explodeAppIcon();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_running_apps.setVisibility(View.GONE);
                ll_running_apps_kill_result.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * get running application process
     */
    private void getRunningAppProcess() {
        // Clearing first keeps repeated calls from stacking duplicate tiles.
        ll_apps_1.removeAllViews();
        ll_apps_2.removeAllViews();

        mRunningApps = ProcessUtil.getRunningAppsList(this);

        if (mRunningApps == null)
            return;


        for (Map.Entry<String, ProcessUtil.AppProcessInfo> entry : mRunningApps.entrySet()) {
            // Stops at five tiles per row, ten in all; HashMap order is unspecified, so which apps
            // get tiles is arbitrary, and the rest stay in the map and are still killed.
            if (ll_apps_1.getChildCount() >= 5 && ll_apps_2.getChildCount() >= 5)
                break;

            final ProcessUtil.AppProcessInfo process = entry.getValue();

            Bitmap icon = IconUtil.getResIcon(BatteryEntry.getAppContext(), process.getPackageName());

            // Apps without an icon get no tile but remain in mRunningApps.
            if (icon == null)
                continue;

            android.util.Log.d("getRunningApp", process.getPackageName() + ", pid:" + process.getPid());

            final View itemView = View.inflate(this, R.layout.layout_process, null);
            itemView.findViewById(R.id.btn_add_white).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRecorder.record("path_matrix_battery", "key_Add_White_List", "1");
                    onClickToAddWhiteList(process, itemView);
                }
            });

            // Zero width with weight 1 makes the five tiles of a row share its width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            itemView.setLayoutParams(params);
            ImageView iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_icon.setImageBitmap(icon);

            TextView tv = (TextView) itemView.findViewById(R.id.tv_appname);
            String name = AppNamesUtil.getName(this, process.getPackageName());
            tv.setText(name);
            android.util.Log.d("getRunningApp", "name:" + name + "," + process.getPackageName() + ", pid:" + process.getPid());
            // The first row is filled to five before any tile goes to the second.
            if (ll_apps_1.getChildCount() < 5)
                ll_apps_1.addView(itemView);
            else
                ll_apps_2.addView(itemView);
        }
    }


    /**
     * On confirm the app is saved to the whitelist, dropped from mRunningApps so the kill skips
     * it, and its tile hidden with GONE; the tile stays a child, so it still counts toward its
     * row's five, and the tip count is redrawn from the smaller map.
     */
    private void onClickToAddWhiteList(final ProcessUtil.AppProcessInfo appProcessInfo, final View itemView) {
        final CustomDialog dialog = new CustomDialog(this);

        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果点击了确定, 相应的更改数据与页面
                dialog.dismiss();
                ProcessUtil.addWhiteList(appProcessInfo);

                // 移除保存的map
                mRunningApps.remove(appProcessInfo.getPackageName());
                itemView.setVisibility(View.GONE);
                updateProcessTips();
            }
        }).setIcon(IconUtil.getResIcon(BatteryEntry.getAppContext(), appProcessInfo.getPackageName()))
                .setName(AppNamesUtil.getName(this, appProcessInfo.getPackageName()))
                .setText("添加到免杀进程名单后\n该应用将不会被退出进程")
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen before the default back handling.
        finish();
        super.onBackPressed();
    }

}
