/*
 * A weekly overview card showing the host user's avatar, level name, level badge and rights text
 * above a row of seven TaskSomedayView cells. bind accepts an overview only when it carries
 * exactly seven day summaries and hides the whole card otherwise. On success it fills the header,
 * binds summary i to cell i, and then shows the card. Tapping the rule link opens the task rule
 * page.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.UserLevelOverview;
import com.daltedex.battery.utils.DimentionUtil;

public class TaskTimelineView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = TaskTimelineView.class.getSimpleName();

    private ContactPhotoView mAvatar;
    private TextView mUserLevel;
    private ImageView mUserLevelPic;
    private TextView mUserRights;

    /**
     * Seven fixed slots, filled in the constructor from the layout's someday0 to someday6 ids;
     * index order is the order in which summaries are bound.
     */
    private TaskSomedayView[] mSomedays = new TaskSomedayView[7];

    public TaskTimelineView(Context context) {
        this(context, null);
    }

    public TaskTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_task_timeline, this);
        int dp12 = DimentionUtil.dp2px(12);
        // Padding of 12 dp on the left, right and bottom, and none on top.
        setPadding(dp12, 0, dp12, dp12);

        mAvatar = findViewById(R.id.layout_task_timeline_avatar);
        mUserLevel = findViewById(R.id.layout_task_timeline_user_level);
        mUserLevelPic = findViewById(R.id.layout_task_timeline_user_level_pic);
        mUserRights = findViewById(R.id.layout_task_timeline_user_rights);

        mSomedays[0] = findViewById(R.id.layout_task_timeline_someday0);
        mSomedays[1] = findViewById(R.id.layout_task_timeline_someday1);
        mSomedays[2] = findViewById(R.id.layout_task_timeline_someday2);
        mSomedays[3] = findViewById(R.id.layout_task_timeline_someday3);
        mSomedays[4] = findViewById(R.id.layout_task_timeline_someday4);
        mSomedays[5] = findViewById(R.id.layout_task_timeline_someday5);
        mSomedays[6] = findViewById(R.id.layout_task_timeline_someday6);

        findViewById(R.id.layout_task_timeline_rule).setOnClickListener(this);
    }

    public void bind(UserLevelOverview overview) {
        TLog.i(TAG, "bind : overview=[%s]", overview);
        // Exactly seven summaries are required because each goes to a fixed cell. Six or eight
        // summaries hide the card instead of leaving a cell unbound or indexing past the array.
        if (overview == null || overview.latestWeekSomedaySummaries == null || overview.latestWeekSomedaySummaries.size() != 7) {
            TLog.e(TAG, "bind : param illegal !!! overview=[%s]", overview);
            this.setVisibility(View.GONE);
            return;
        }

        // The avatar comes from the host contact, not from the overview.
        mAvatar.setImage(ContactManager.getInst().getHostContactItem().getAvatarPath());
        mUserLevel.setText(overview.userLevel);
        mUserRights.setText(overview.userRights);
        // The application context ties the badge load to the app rather than to this view's
        // screen.
        Glide.with(TPApplication.getAppContext()).load(overview.levelPic).into(mUserLevelPic);
        for (int i = 0; i <overview.latestWeekSomedaySummaries.size(); i++) {
            mSomedays[i].bind(i, overview.latestWeekSomedaySummaries.get(i));
        }
        // Visibility is set last, so a card hidden by an earlier bad overview reappears once valid
        // data is bound.
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        TaskRuleUtils.showTaskRulePage(view.getContext());
    }
}
