/*
 * Turns a text view into an icon button that opens the news list, with static helpers that decide
 * when to show it and show a one-off guide dialog. The click handler records the hour of day and
 * starts the list screen. It passes a show-board extra read from a preference that showGuide sets
 * to false, so once the guide has run the extra is false. Launching uses the application context
 * until setActivity supplies an Activity.
 */
package com.daltedex.smartdialer.feeds.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.feedsnews.util.TimeUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.feeds.model.FeedsConfigManager;
import com.daltedex.smartdialer.feeds.model.FeedsDialerConfig;
import com.daltedex.smartdialer.touchlife.activity.FindNewsListActivity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.Calendar;

public class FindNewsCalllogButtonHolder {

    public static final String EXTRA_SHOW_BOARD = "extra_show_board";
    private TextView mView;
    /**
     * Starts as the application context and is replaced by setActivity, which ignores null.
     */
    private Context mContext = TPApplication.getAppContext();

    public FindNewsCalllogButtonHolder(TextView view) {

        view.setTypeface(TouchPalTypeface.ICON4_V6);
        view.setText("s");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The hour comes from the local calendar and ranges from 0 to 23.
                StatRecorder.record("path_feeds_calllog_entrance", "click", Integer.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));

                Intent intent = new Intent();
                intent.setClass(mContext, FindNewsListActivity.class);
                // Defaults to true while showGuide has never stored the key.
                intent.putExtra(EXTRA_SHOW_BOARD, PrefUtil.getKeyBoolean("feeds_calllog_entrance_has_clicked", true));
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        });

        ColorStateList colorStateList = SkinManager.getInst().getColorStateList(R.color.funcbar_button_color);
        // A skin colour is applied only when the skin manager returns one; otherwise the view
        // keeps its own text colour.
        if (colorStateList != null) {
            view.setTextColor(colorStateList);
        }

        mView = view;
    }

    public void setActivity(Activity activity) {
        if (activity != null) {
            mContext = activity;
        }
    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }


    public static boolean shouldShow() {

        int currentSecond = TimeUtil.timemillisToSecondOfDay(System.currentTimeMillis());
        int begin = TimeUtil.timeToSecondOfDay(FeedsConfigManager.getInstance().getData().getCalllogEnterConfig().getBegin());
        int end = TimeUtil.timeToSecondOfDay(FeedsConfigManager.getInstance().getData().getCalllogEnterConfig().getEnd());
        // The window includes begin and excludes end, so with begin 28800 and end 79200 a current
        // second of 79200 returns false.
        return currentSecond >= begin && currentSecond < end;
    }

    public static void showGuide(Activity activity) {

        if (activity == null) {
            return;
        }

        StatRecorder.record("path_feeds_calllog_entrance", "board", Integer.valueOf(0));
        // From here on, clicks pass false as EXTRA_SHOW_BOARD.
        PrefUtil.setKey("feeds_calllog_entrance_has_clicked", false);

        FeedsDialerConfig.CalllogEnterConfig config = FeedsConfigManager.getInstance().getData().getCalllogEnterConfig();
        final TDialog dialog = TDialog.getDefaultDialog(
                activity,
                1,
                activity.getString(R.string.feeds_calllog_entrance_title),
                activity.getString(R.string.feeds_calllog_entrance_desc, config.getDisplayBegin(), config.getDisplayEnd())
        );
        TextView contentView = (TextView)dialog.getContainer().findViewById(com.daltedex.battery.R.id.msg);
        // The message is left-aligned, the positive button only dismisses, and a touch outside
        // also cancels the dialog.
        contentView.setGravity(Gravity.LEFT);
        dialog.setPositiveBtnText(R.string.redpacket_dlg_btn_left_text);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }
}
