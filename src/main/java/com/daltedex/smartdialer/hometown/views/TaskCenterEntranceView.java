/*
 * An entry card for the task center that shows the user's level badge, a reward count line and a
 * line of rolling barrage text. bind fills the static parts. startBarrages polls the server every
 * 30 seconds on a background scheduler and hands each non-empty batch to doShowBarrages, which
 * steps through it one line every 3 seconds on the main thread. The polling and display
 * subscriptions share one CompositeSubscription, which stopBarrages and window detach clear. Every
 * click first requires login, then opens the rule page or the task center depending on the child
 * that was tapped.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.TaskCenterActivity;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TasksBagBarrageResultBean;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.LoginUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class TaskCenterEntranceView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = TaskCenterEntranceView.class.getSimpleName();

    /**
     * Holds the polling stream and the current display stream. clear unsubscribes both but, unlike
     * unsubscribe, leaves the composite usable for a later startBarrages.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Display stream for the current batch, kept so the next batch can remove it from the
     * composite.
     */
    private Subscription mShowSubscription;

    private TextView mSubTitle;
    private AutoScrollTextView mRolling;
    private ImageView mImgUserLevel;
    private View mUserLevelView;
    private View mSubSplit;

    public TaskCenterEntranceView(Context context) {
        this(context, null);
    }

    public TaskCenterEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskCenterEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_task_center_entrance, this);
        mSubTitle = findViewById(R.id.layout_task_center_entrance_sub_title);
        mRolling = findViewById(R.id.layout_task_center_entrance_rolling);
        mImgUserLevel = findViewById(R.id.layout_task_center_entrance_icon);
        mUserLevelView = findViewById(R.id.layout_user_level);
        mSubSplit = findViewById(R.id.view_sub_split);

        mUserLevelView.setOnClickListener(this);
        findViewById(R.id.btn_full_screen).setOnClickListener(this);
        findViewById(R.id.layout_task_center_entrance_title_container).setOnClickListener(this);
        mRolling.setOnClickListener(this);
        // A tap on the card itself also reaches onClick and goes through the login check; it opens
        // a page only if its id matches one of the cases there.
        setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling and display when the view leaves the window, so neither stream outlives
        // it.
        mCompositeSubscription.clear();
    }

    /**
     * taskCenterExtraInfoResult and its userLevelInfoBean are dereferenced without checks, so both
     * must be non-null. The level row and its separator show only when the user is logged in, but
     * the level image loads either way.
     */
    public void bind(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {
        TLog.i(TAG, "bind : taskCenterExtraInfoResult=[%s]", taskCenterExtraInfoResult);
        if (LoginUtil.isLogged()) {
            mUserLevelView.setVisibility(View.VISIBLE);
            mSubSplit.setVisibility(View.VISIBLE);
        } else {
            mUserLevelView.setVisibility(View.GONE);
            mSubSplit.setVisibility(View.GONE);
        }

        Glide.with(mImgUserLevel.getContext())
            .load(taskCenterExtraInfoResult.userLevelInfoBean.userLevelPic)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(mImgUserLevel);
        // The formatted string resource is parsed as HTML, so markup in it styles the count.
        mSubTitle.setText(Html.fromHtml(ResUtil.getString(R.string.task_center_entrance_count, taskCenterExtraInfoResult.rewardUserCount, "人提现成功")));
    }

    public void startBarrages() {
        TLog.i(TAG, "startBarrages :");
        // Clearing first means a second call restarts polling instead of running two streams side
        // by side; it also drops any batch still being displayed.
        mCompositeSubscription.clear();
        // interval(0, 30 s) fires at once and then every 30 seconds, and flatMap starts one fetch
        // per tick.
        mCompositeSubscription.add(Observable.interval(0, 30, TimeUnit.SECONDS, BackgroundExecutor.intervalFg())
            .flatMap(new Func1<Long, Observable<TasksBagBarrageResultBean>>() {
                @Override
                public Observable<TasksBagBarrageResultBean> call(Long tick) {
                    return NetHandler.getInst().fetchTasksBagBarrages();
                }
            })
            .filter(new Func1<TasksBagBarrageResultBean, Boolean>() {
                @Override
                public Boolean call(TasksBagBarrageResultBean tasksBagBarrageResultBean) {
                    // Batches with a null or empty list are skipped, so the text already showing
                    // stays in place.
                    return tasksBagBarrageResultBean.shortBarrages != null && !tasksBagBarrageResultBean.shortBarrages.isEmpty();
                }
            })
            .subscribe(new Subscriber<TasksBagBarrageResultBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // An error from a fetch ends the whole polling stream; no more fetches happen
                    // until startBarrages is called again.
                    TLog.printStackTrace(e);
                }

                @Override
                public void onNext(TasksBagBarrageResultBean tasksBagBarrageResultBean) {
                    doShowBarrages(tasksBagBarrageResultBean.shortBarrages);
                }
            }));
    }

    public void stopBarrages() {
        TLog.i(TAG, "stopBarrages :");
        mCompositeSubscription.clear();
    }

    private void doShowBarrages(final List<String> barrages) {
        TLog.i(TAG, "doShowBarrages : barrages=[%s]", barrages);
        // zip pairs each barrage with a 3-second tick and completes when the list runs out. Four
        // barrages show at 0, 3, 6 and 9 seconds. The last batch's sequence leaves the composite.
        mCompositeSubscription.remove(mShowSubscription);
        mCompositeSubscription.add(mShowSubscription = Observable.zip(Observable.interval(0, 3, TimeUnit.SECONDS, BackgroundExecutor.intervalFg()),
                Observable.from(barrages),
                new Func2<Long, String, String>() {
                    @Override
                    public String call(Long tick, String barrage) {
                        return barrage;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(String barrage) {
                        TLog.i(TAG, "doShowBarrages : s=[%s]", barrage);
                        mRolling.setText(barrage);
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        // Every tapped target, including the card itself, sends a logged-out user to login and
        // stops there.
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), TAG);
            return;
        }
        switch (view.getId()) {
            case R.id.layout_user_level:
                TaskRuleUtils.showTaskRulePage(view.getContext());
                break;
            case R.id.layout_task_center_entrance_rolling:
            case R.id.layout_task_center_entrance_title_container:
            case R.id.btn_full_screen:
                TaskCenterActivity.start(view.getContext());
                // Only the task center entries record this click statistic; the rule page does
                // not.
                StatRecorder.record("path_hometown", "hometown_behaviour_2", "task_center_entrance_click");
                break;
        }
    }
}
