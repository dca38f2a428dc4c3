/*
 * One day's cell in a weekly view, made of a day label, a watch-time summary, two divider views, a
 * minutes marker and a has-data marker. bind writes the two texts, then styles the cell in one of
 * three ways: today, another day with data, or a day without data. The flags are compared with 1
 * only, so any other value falls into the not-today or no-data branch.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.LatestWeekSomedaySummary;

public class TaskSomedayView extends LinearLayout {

    private static final String TAG = TaskSomedayView.class.getSimpleName();

    private View mHasDataIcon;
    private TextView mSomeday;
    private TextView mSummary;

    private View mMinutes;
    private View mD1;
    private View mD2;

    public TaskSomedayView(Context context) {
        this(context, null);
    }

    public TaskSomedayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskSomedayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_task_someday, this);
        setOrientation(VERTICAL);

        mSomeday = findViewById(R.id.layout_task_someday);
        mSummary = findViewById(R.id.layout_task_someday_summary);
        mMinutes = findViewById(R.id.layout_task_someday_minutes);
        mD1 = findViewById(R.id.layout_task_someday_d1);
        mD2 = findViewById(R.id.layout_task_someday_d2);
        mHasDataIcon = findViewById(R.id.layout_task_someday_has_data_icon);
    }

    public void bind(int position, LatestWeekSomedaySummary somedaySummary) {
        TLog.i(TAG, "bind : somedaySummary=[%s]", somedaySummary);
        // A null summary returns before any change, so the cell keeps what it showed before.
        if (somedaySummary == null) {
            return;
        }

        // 更新星期
        mSomeday.setText(somedaySummary.someday);
        // 更新观看时长
        mSummary.setText(somedaySummary.watchTime);
        // isToday equal to 1 selects the today style; 0 or any other value falls to the else
        // branch.
        if (somedaySummary.isToday == 1) {
            // 刷新今日颜色
            mMinutes.setVisibility(View.VISIBLE);
            // Today is the only case drawn in bold with white text on the highlight color, with
            // both dividers and the summary in the same highlight.
            mSomeday.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mSomeday.setTextColor(ContextCompat.getColor(getContext(), com.daltedex.battery.R.color.white));
            mSomeday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_task_today_highlight));
            mD1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_task_today_highlight));
            mD2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_task_today_highlight));
            mSummary.setTextColor(ContextCompat.getColor(getContext(), R.color.user_level_task_today_highlight));
        } else {
            // Cells other than today hide the minutes marker, return to normal weight and use the
            // border color for both dividers.
            mMinutes.setVisibility(View.GONE);
            mSomeday.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mD1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_border));
            mD2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_border));
            // hasData is checked only for cells other than today; the today branch leaves
            // mHasDataIcon with whatever visibility it had before.
            if (somedaySummary.hasData == 1) { // 梅花有值
                mHasDataIcon.setVisibility(View.VISIBLE);
                // The label background is the same in both sub-branches; only the text colors and
                // the marker differ.
                mSomeday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_background));
                mSomeday.setTextColor(ContextCompat.getColor(getContext(), R.color.user_level_task_today_highlight));
                mSummary.setTextColor(ContextCompat.getColor(getContext(), R.color.user_level_task_today_highlight));
            } else { // 梅花无值
                mHasDataIcon.setVisibility(View.GONE);
                mSomeday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.user_level_background));
                mSomeday.setTextColor(ContextCompat.getColor(getContext(), R.color.user_level_someday_text_no_data));
                mSummary.setTextColor(ContextCompat.getColor(getContext(), R.color.user_level_someday_text_no_data));
            }
        }
    }
}
