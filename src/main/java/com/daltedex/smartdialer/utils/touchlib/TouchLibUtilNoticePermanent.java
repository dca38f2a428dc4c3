/*
 * Keeps an ongoing custom notification that shows today's earnings, a ready red-packet count or a
 * gold-egg entry, and refreshes it every five seconds. doAddNotification posts the first view,
 * starts a shared static CountDownTimer and then pulls fresh data from AssetUpdateUtil. Each tick
 * cycles the earnings field through money, dial minutes and traffic, and once a minute it may
 * re-query that data within fixed hours and intervals. The static bean, timer and position are
 * shared by every caller. Preference helpers record the user's switches, the per-version guide
 * dialog and daily show flags as date strings.
 */
package com.daltedex.smartdialer.utils.touchlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.daltedex.andes.chatgroup.chatUtil.ChatGroupPrefUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.bean.RedpacketBean;
import com.daltedex.smartdialer.feeds.model.GoldEggConfigManager;
import com.daltedex.smartdialer.feeds.util.GoldEggHelper;
import com.daltedex.smartdialer.settingspage.SettingsMessageReminder;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class TouchLibUtilNoticePermanent {
    /**
     * Client-side preference keys; the server status keys below are stored separately and compared
     * against "show".
     */
    public static String REDPACKET_NOTICE_SWITCH = "redpacket_notice_switch_v2";
    public static String REDPACKET_NOTICE_GUIDE_DIALOG = "redpacket_notice_guide_dialog_v2";
    private static final String TAG = "TouchLibUtilNoticePermanent";
    private static final String SERVER_DIALOG_STATUS = "redpacket_notice_guide_dialog";
    public static final String SERVER_MORNING_NEWS_STATUS = "morning_news";
    private static final String SERVER_NOTIFICATION_STATUS = "redpacket_notice_switch";
    private static final String SERVER_STATUS_SHOW = "show";
    private static final String SERVER_STATUS_CLOSE = "closed";
    private static final String LAST_SERVER_TIME_KEY = "LAST_SERVER_TIME_KEY";
    private static final String TODAY_SHOW_RED_PACKET_KEY = "TODAY_SHOW_RED_PACKET_KEY";
    private static final String TODAY_SHOW_RED_PACKET_KEY_NOT_COMSUMED = "TODAY_SHOW_RED_PACKET_KEY_NOT_COMSUMED";
    /**
     * Only one timer runs: doDataSwitchShow cancels this one before creating the next.
     */
    private static CountDownTimer mCountDownTimer;
    /**
     * Last earnings field shown (0, 1 or 2), reused when fresh data arrives between ticks.
     */
    private static long currentPositon;
    /**
     * Snapshot redrawn on every refresh; negative fields are clamped to 0 in place when drawn.
     */
    private static BeanForEarn mCurrentRedPacketBean = new BeanForEarn();


    private static void setMorningNewsServerStatus(String status) {
        PrefUtil.setKey(SERVER_MORNING_NEWS_STATUS, status);
    }

    private static void setNotificationServerStatus(String status) {
        PrefUtil.setKey(SERVER_NOTIFICATION_STATUS, status);
    }

    private static void setGuideDialogServerStatus(String status) {
        PrefUtil.setKey(SERVER_DIALOG_STATUS, status);
    }

    /**
     * Only an exact stored "show" counts; a missing key reads as "" and gives false.
     */
    private static boolean serverSaysShowDialog() {
        boolean serverSaysShow = SERVER_STATUS_SHOW.equals(PrefUtil.getKeyString(SERVER_DIALOG_STATUS, ""));
        TLog.i(TAG, "server Says " + serverSaysShow);
        return serverSaysShow;
    }


    private static boolean serverSaysShowNotification() {
        return SERVER_STATUS_SHOW.equals(PrefUtil.getKeyString(SERVER_NOTIFICATION_STATUS, ""));
    }

    public static boolean serverSaysShowMorningNews() {
        return SERVER_STATUS_SHOW.equals(PrefUtil.getKeyString(SERVER_MORNING_NEWS_STATUS, ""));
    }
    public static void doAddNotificationEntrance(Context context) {
        doAddNotification(context);
    }
    /**
     * Order matters: the view is posted at position 0 before any data arrives, the timer is
     * started, and then a data fetch redraws it at currentPositon.
     */
    private static void doAddNotification(Context context) {
        TLog.i(TAG, "addNotification");
        doCreateAndSendNotification(0);
        doDataSwitchShow(context);
        doGetRedPacketDataAndRefresh(context);

    }

    /**
     * Replaces the shared bean with whatever AssetUpdateUtil now holds and redraws the current
     * field.
     */
    private static void doGetRedPacketDataAndRefresh(final Context context) {
        AssetUpdateUtil.doNetWorkUpdateAsset();
        mCurrentRedPacketBean = AssetUpdateUtil.getRedPacketBean();
        doUpdateData(currentPositon);
    }

    /**
     * Builds a fresh RemoteViews on every call, so each notify replaces the whole view under the
     * same id. position selects the earnings field: 0 is money, 1 is dial minutes, 2 is traffic,
     * and any other value leaves the field unchanged. The notification object is returned even
     * when the bean is null and nothing is posted.
     */
    private static Notification doCreateAndSendNotification(long position) {
        Notification notification = new Notification();
        notification.icon = R.drawable.icon_dialer;
        notification.tickerText = "极速充电";
        notification.when = System.currentTimeMillis();

        RemoteViews remoteView = new RemoteViews(TPApplication.getAppContext().getPackageName(), com.zenvafen.matrix_battery.R.layout.lib_redpacket_notification);
        // Marks the notification as ongoing, so it is kept until it is cancelled in
        // doRemoveNotification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentView = remoteView;

        PendingIntent settingIntent = getSettingIntent(TPApplication.getAppContext());

        PendingIntent firstPageNormalIntent = goToFirstPageNormal(TPApplication.getAppContext());
        PendingIntent assetIntent = getAssetIntent(TPApplication.getAppContext());
        if (notification != null) {
            remoteView.setOnClickPendingIntent(com.zenvafen.matrix_battery.R.id.ll_setting, settingIntent);
            remoteView.setOnClickPendingIntent(com.zenvafen.matrix_battery.R.id.ll_root, firstPageNormalIntent);
            remoteView.setOnClickPendingIntent(com.zenvafen.matrix_battery.R.id.ll_today_income, assetIntent);
        }

        if (notification != null && mCurrentRedPacketBean != null) {
            remoteView.setTextViewText(com.zenvafen.matrix_battery.R.id.tv_red_packet_count, mCurrentRedPacketBean.redPacketCount + "");
            // The long is converted through a string to an int; timer positions are only 0 to 2,
            // and the first post uses 0.
            switch (Integer.valueOf(position + "")) {
                case 0:
                    if (mCurrentRedPacketBean.coin_today < 0) {
                        mCurrentRedPacketBean.coin_today = 0;
                    }
                    remoteView.setTextViewText(com.zenvafen.matrix_battery.R.id.tv_earn, mCurrentRedPacketBean.coin_today + "元");
                    break;
                case 1:
                    if (mCurrentRedPacketBean.dial_time < 0) {
                        mCurrentRedPacketBean.dial_time = 0;
                    }
                    remoteView.setTextViewText(com.zenvafen.matrix_battery.R.id.tv_earn, mCurrentRedPacketBean.dial_time + "分钟");

                    break;
                case 2:
                    if (mCurrentRedPacketBean.traffic_today < 0) {
                        mCurrentRedPacketBean.traffic_today = 0;
                    }
                    // Example: 3.456 formats as "3.46", and 0 formats as "0.00".
                    DecimalFormat df = new DecimalFormat("##0.00");//保留两位小数
                    remoteView.setTextViewText(com.zenvafen.matrix_battery.R.id.tv_earn, df.format(mCurrentRedPacketBean.traffic_today) + "M");
                    break;
                default:

                    break;

            }
            // redPacketCount is static, so it is set by upDateRedPackets whichever bean is
            // current. Zero hides the count and shows the gold-egg entry instead.
            if (BeanForEarn.redPacketCount == 0) {
                remoteView.setViewVisibility(com.zenvafen.matrix_battery.R.id.ll_red_packet_count, View.GONE);
                remoteView.setViewVisibility(com.zenvafen.matrix_battery.R.id.iv_gold_egg, View.VISIBLE);
                remoteView.setOnClickPendingIntent(com.zenvafen.matrix_battery.R.id.iv_gold_egg, getGoldEggIntent(TPApplication.getAppContext()));
            } else {
                remoteView.setViewVisibility(com.zenvafen.matrix_battery.R.id.ll_red_packet_count, View.VISIBLE);
                remoteView.setTextViewText(com.zenvafen.matrix_battery.R.id.tv_red_packet_count, mCurrentRedPacketBean.redPacketCount + "");
                remoteView.setViewVisibility(com.zenvafen.matrix_battery.R.id.iv_gold_egg, View.GONE);
                Intent intent = new Intent(TPApplication.getAppContext(), TPDTabActivity.class);
                intent.putExtra("OPEN_RED_PACKET", true);
                intent.putExtra("notice_red_packet", true);
                // PendingIntent matching ignores extras, so with request code 0 this matches the
                // intent built by goToFirstPageNormal. FLAG_UPDATE_CURRENT rewrites the extras of
                // that shared PendingIntent to these.
                PendingIntent goToRedPacketIntent = PendingIntent.getActivity(TPApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteView.setOnClickPendingIntent(com.zenvafen.matrix_battery.R.id.ll_red_packet_count, goToRedPacketIntent);
            }

            try {
                ((NotificationManager) TPApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(getNotification_id(), notification);
            } catch (Exception e) {
                TLog.e(TAG, "notify==>Error");
            }
        } else {
            TLog.e(TAG, "notification为空");
        }


        TLog.i(TAG, "update notification");
        return notification;
    }

    private static void doDataSwitchShow(final Context context) {

        // Cancelling before creating the new timer keeps two timers from posting alternate fields.
        if (mCountDownTimer != null) {
            try {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            } catch (Exception e) {
                TLog.i(TAG, "Timer Cancel error");
            }
        }
        // Whole seconds a multiple of 5, so every twelfth tick reads a multiple of 60; the half
        // second is what a late tick may lose without changing its whole seconds.
        mCountDownTimer = new CountDownTimer(1827385500L, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This value is in seconds, not minutes, and the check below fires when it is a
                // whole multiple of 60.
                long minLeft = millisUntilFinished / 1000;
                if (minLeft % 60 == 0) {
                    doCheckTime(context);
                    if (isHaveNotConsumedFloatingPacketToday()) {
                        doShowFloatingRedPacket(context);
                    }
                }
                // Ticks fall 5 s apart and 5 mod 3 is 2, so the three fields rotate in turn, e.g.
                // 60→0, 55→1, 50→2, 45→0.
                currentPositon = minLeft % 3;
                doUpdateData(currentPositon);
            }

            @Override
            public void onFinish() {
            }
        };
        mCountDownTimer.start();

    }

    private static void doCheckTime(Context context) {


        // The first check only records a start time, so overTwoHour reads under two hours until
        // two hours later. Within this class the time is written only while none is stored.
        if (doNotHaveSaveLastTime()) {
            doSaveLastTime();
        }

        // Logged-out users never trigger a data re-query from the timer.
        if (!LoginUtil.isLogged()) {
            return;
        }


        if (canAskServer()) {
            doAskServer(context);
        }
    }

    private static void doShowFloatingRedPacket(final Context context) {
        TLog.i("TouchLibNoticePermanent", "showRedPacket");
        // Runs 10 s after the tick, and it records today's not-consumed date only when the screen
        // is reported off.
        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isScreenLocked(context)) {
                    saveFloatingBallConsumeEvent();
                }
            }
        }, 1000 * 10);
    }

    private static boolean isScreenLocked(Context context) {
        boolean result = false;
        android.os.PowerManager powerManager = (android.os.PowerManager) (context.getSystemService(Context.POWER_SERVICE));
        // True means PowerManager reports the screen off; the keyguard state is not checked.
        if (!powerManager.isScreenOn()) {
            TLog.i(TAG, "锁屏了，悬浮球暂缓显示");
            result = true;
        } else {
            TLog.i(TAG, "没有锁屏，悬浮球正常显示");
            result = false;
        }
        return result;
    }

    private static void doAskServer(Context context) {
        doGetRedPacketDataAndRefresh(context);
    }

    private static void doSaveLastTime() {
        ChatGroupPrefUtil.setKey(LAST_SERVER_TIME_KEY, System.currentTimeMillis());
    }

    private static boolean doNotHaveSaveLastTime() {
        return ChatGroupPrefUtil.getKeyLong(LAST_SERVER_TIME_KEY, 0) == 0;
    }

    /**
     * All three must hold: the current hour is 10 to 22, at least two whole hours have passed
     * since the stored time, and today's show date has not been recorded.
     */
    private static boolean canAskServer() {
        return isTenToTwentyTwo() && overTwoHour() && !isHaveShowRedPacketToday();
    }


    private static boolean isHaveShowRedPacketToday() {
        return TextUtils.equals(AssetUpdateUtil.getNowTodayString(), ChatGroupPrefUtil.getKeyString(TODAY_SHOW_RED_PACKET_KEY, ""));
    }

    private static boolean overTwoHour() {
        final long interval = System.currentTimeMillis() - ChatGroupPrefUtil.getKeyLong(LAST_SERVER_TIME_KEY, 0);
        // Integer division floors, so 7,199,999 ms counts as 1 hour and fails the check.
        final long hour = interval / (1000 * 60 * 60);
        if (hour >= 2) {
            TLog.i(TAG, "超过两小时未从服务器取红包数量");
            return true;
        }
        return false;
    }

    private static boolean isTenToTwentyTwo() {
        int hour = getHour();
        // Both bounds are inclusive, so any time up to 22:59 passes.
        if (hour >= 10 && hour <= 22) {
            return true;
        } else {
            return false;
        }
    }


    private static int getHour() {
        // Uses the device's default time zone.
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    private static PendingIntent getSettingIntent(Context context) {

        Intent intent = new Intent(context, SettingsMessageReminder.class);
        intent.putExtra("notice_settings", true);
        // Flags 0 reuse any matching PendingIntent with its original extras.
        return PendingIntent.getActivity(context, 0, intent, 0);

    }

    private static PendingIntent goToFirstPageNormal(Context context) {

        Intent intent = new Intent(context, TPDTabActivity.class);
        intent.putExtra("OPEN_RED_PACKET", true);
        intent.putExtra("notice_normal", true);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private static PendingIntent getAssetIntent(Context context) {
        return PendingIntent.getActivity(context, 0, IntentUtil.getPropertyPageIntent(0), 0);

    }

    private static void doUpdateData(long position) {
        doCreateAndSendNotification(position);
    }

    /**
     * The drawable resource id doubles as a stable notification id.
     */
    public static int getNotification_id() {
        return R.drawable.icon_dialer;
    }

    private static PendingIntent getGoldEggIntent(Context context) {
        final Intent intent = GoldEggHelper.getWebViewIntent(context, GoldEggConfigManager.getInstance().getData().getUrl());
        intent.putExtra("notice_gold_egg", true);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns false if the dialog was already shown for this app version or if the user has
     * already set the switch. Otherwise it defers to the stored server status.
     */
    public static boolean shouldGuide(Context context) {

        TLog.i(TAG, "should show guide ?");

        if (isHaveShowGuideDialog(context)) {
            //之前弹窗过，就不弹了
            TLog.i(TAG, "do not should guide ?");
            return false;
        } else if (isChecked()) {
            //之前设置过，就不弹了
            TLog.i(TAG, "do not should guide ?");
            return false;
        } else {

            final boolean shouldGuide = serverSaysShowDialog();
            if (shouldGuide) {
                TLog.i(TAG, "should guide ?");
                return true;
            }
            TLog.i(TAG, "do not should guide ?");
            return false;
        }
    }

    public static boolean isUserOpenNotification() {
        return PrefUtil.getKeyBoolean("message_constant_notification_switch", false);
    }


    public static void doOpenConstantNotification(Context context) {
        setNotificatinStatus(true, context);
    }

    /**
     * Writes both the switch and the "checked" flag, which makes shouldGuide return false from now
     * on, then reads the switch back to add or remove the notification.
     */
    public static void setNotificatinStatus(boolean open, Context context) {
        PrefUtil.setKey("message_constant_notification_switch", open);
        PrefUtil.setKey("message_constant_notification_checked", true);
        if (isUserOpenNotification()) {
            doAddNotificationEntrance(context);
        } else {
            doRemoveNotification(context);
        }
    }

    public static boolean isChecked() {
        final boolean isChecked = PrefUtil.getKeyBoolean("message_constant_notification_checked", false);
        TLog.i(TAG, "isChecked:" + isChecked);
        return isChecked;
    }

    /**
     * The timer is cancelled but kept; the next doDataSwitchShow cancels it again and replaces it.
     */
    private static void doRemoveNotification(Context context) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotification_id());
    }

    public static void setFloatingBarStatus(boolean open) {
        PrefUtil.setKey("message_floating_window_switch", open);
    }

    public static boolean isUserOpenFloatingBall() {
        return PrefUtil.getKeyBoolean("message_floating_window_switch", false);
    }

    public static boolean isHaveShowGuideDialog(Context context) {
        // The key is prefixed with the version name, so a new version name shows the guide again.
        // If the lookup fails, the prefix is empty.
        boolean haveShow = PrefUtil.getKeyBoolean(getAppVersionName(context) + "haveShowGuideDialog", false);
        TLog.i(TAG, "haveShowGuide==>" + haveShow);
        return haveShow;
    }

    public static void setHaveShowGuideDialog(Context context) {
        PrefUtil.setKey(getAppVersionName(context) + "haveShowGuideDialog", true);
    }

    /**
     * Returns an empty string when the version name is null or empty, or when the package lookup
     * throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static void doUpdateCurrentBean(BeanForEarn bean) {
        mCurrentRedPacketBean = bean;
    }

    /**
     * Counts only non-null packets that report ready; a null list gives 0. The result is written
     * to the static count and shows at the next notification refresh.
     */
    public static void upDateRedPackets(List<RedpacketBean> redPack) {
        int count = 0;
        if (redPack == null) {
            BeanForEarn.redPacketCount = 0;
        } else {
            for (int i = 0; i < redPack.size(); i++) {
                RedpacketBean redPacket = redPack.get(i);
                if (redPacket == null
                        || !redPacket.isRedPacketReady()) {
                    continue;
                }
                count++;
            }
            BeanForEarn.redPacketCount = count;
        }
    }

    /**
     * Stores today's date string; isHaveShowRedPacketToday matches it only on the same day, which
     * blocks re-queries until the date changes.
     */
    public static void saveHaveShowRedPacketToday() {
        ChatGroupPrefUtil.setKey(TODAY_SHOW_RED_PACKET_KEY, AssetUpdateUtil.getNowTodayString());
    }

    /**
     * Makes isHaveNotConsumedFloatingPacketToday true for the rest of today, so each minute check
     * schedules doShowFloatingRedPacket again.
     */
    public static void saveFloatingBallConsumeEvent() {
        ChatGroupPrefUtil.setKey(TODAY_SHOW_RED_PACKET_KEY_NOT_COMSUMED, AssetUpdateUtil.getNowTodayString());
    }

    /**
     * Replaces the stored date with an empty string, which undoes saveFloatingBallConsumeEvent.
     */
    public static void unEnableFloatingBallConsumeEvent() {
        AssetUpdateUtil.getNowTodayString();
        ChatGroupPrefUtil.setKey(TODAY_SHOW_RED_PACKET_KEY_NOT_COMSUMED, "");
    }

    /**
     * Compares only the day strings, so a date saved yesterday no longer matches.
     */
    public static boolean isHaveNotConsumedFloatingPacketToday() {
        return TextUtils.equals(AssetUpdateUtil.getNowTodayString(), ChatGroupPrefUtil.getKeyString(TODAY_SHOW_RED_PACKET_KEY_NOT_COMSUMED, ""));
    }

    public static void clearData() {
        AssetUpdateUtil.clear();
    }

}
