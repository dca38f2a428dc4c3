/*
 * Task center screen that lists reward tasks for a logged-in user and offers a wallet shortcut.
 * onResume checks login: a logged-in user triggers fetchTasksData when no page is loaded yet or
 * the last one was an error or locate hint. Otherwise a login dialog appears once, and a later
 * resume still without login closes the screen. fetchTasksData loads tasks on the io scheduler,
 * rewrites their titles, and on the main thread either rebinds the current TaskCenterFragment or
 * swaps in a new one through changeToPage, which records mPageState. Completed video tasks trigger
 * a quiet refetch, and onPause reports the seconds spent since the last resume.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.hometown.fragments.TaskCenterFragment;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.handler.VideoTaskManager;
import com.daltedex.smartdialer.hometown.handler.WatchTimeStatHandler;
import com.daltedex.smartdialer.hometown.interfaces.IVideoTaskListener;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.voiceavtor.util.VoiceActorAdManager;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TaskCenterActivity extends TPBaseAppCompatActivity implements View.OnClickListener, IVideoTaskListener, RetryListener {
    private static final String TAG = TaskCenterActivity.class.getSimpleName();

    private View mViewTaskAwardHint;
    /**
     * Becomes true only when the user taps the dialog's login button; after that, resuming while
     * still logged out finishes the activity instead of showing the dialog again.
     */
    private boolean isShowedLogin = false;
    private TaskCenterFragment mTaskCenterFragment;
    /**
     * Null until the first changeToPage. It always names the fragment most recently placed in the
     * container and decides both whether onResume refetches and whether results are rebound.
     */
    private PageState mPageState;
    /**
     * Collects fetch subscriptions so onDestroy can cancel them and late results do not replace
     * fragments on a destroyed activity.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private long mStartMillis = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);

        ImageView backView = findViewById(R.id.task_center_back);
        backView.setOnClickListener(this);
        mViewTaskAwardHint = findViewById(R.id.view_task_award_hint);
        View walletEntryView = findViewById(R.id.task_center_wallet);
        walletEntryView.setOnClickListener(this);
        VideoTaskManager.getInstance().registerVideoTaskListener(this);

        // The preference defaults to true, so users who have never tapped the wallet entry or hint
        // see the hint for 3000 ms. Once either is tapped, the preference becomes false and the
        // hint stays hidden.
        if(PrefUtil.getKeyBoolean("task_center_wallet_hint_click", true)){
            mViewTaskAwardHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewTaskAwardHint.setVisibility(View.GONE);
                }
            }, 3000);
            mViewTaskAwardHint.setOnClickListener(this);
        }else {
            mViewTaskAwardHint.setVisibility(View.GONE);
        }

        VoiceActorAdManager.getInstance().requestBanner(null);
    }

    /**
     * isFirstFetch true swaps in the loading page first. false keeps the current page visible
     * while refreshing, which onTaskCompleted relies on.
     */
    private void fetchTasksData(final boolean isFirstFetch) {
        // on the calling (main) thread: the deferred body below runs on the io scheduler
        if (isFirstFetch) {
            changeToPage(PageState.Loading, LoadingFragment.newInstance(PersonalTweetActivity.class.getSimpleName()));
        }
        // defer builds the network observable only at subscription, so the request itself is made
        // on the io scheduler chosen below.
        Subscription subscription = Observable.defer(new Func0<Observable<TaskCenterAllTasksBean>>() {
            @Override
            public Observable<TaskCenterAllTasksBean> call() {
                return NetHandler.getInst().fetchTaskCenterAllTasks();
            }
        }).map(new Func1<TaskCenterAllTasksBean, TaskCenterAllTasksBean>() {
            @Override
            public TaskCenterAllTasksBean call(TaskCenterAllTasksBean taskCenterAllTasksBean) {
                // Task titles name "short video"; they are shown as "circle"
                for (TaskBean tb : taskCenterAllTasksBean.allTasks) {
                    tb.title = tb.title.replace("小视频", "圈子");
                }
                return taskCenterAllTasksBean;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TaskCenterAllTasksBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.i(TAG, "fetchTasksData onError = [%s]", e);
                        changeToPage(PageState.Error, ErrorFragment.newInstance(PersonalTweetActivity.class.getSimpleName(), TaskCenterActivity.this));
                    }

                    @Override
                    public void onNext(TaskCenterAllTasksBean taskCenterAllTasksBean) {
                        TLog.i(TAG, "fetchTasksData taskCenterAllTasksBean = [%s]", taskCenterAllTasksBean);
                        // New data is rebound into the shown fragment only when it exists, is
                        // attached and the page is Normal. After an error page, for example,
                        // mPageState is Error, so a fresh fragment replaces it.
                        if (mTaskCenterFragment != null
                                && mPageState == PageState.Normal
                                && mTaskCenterFragment.isAdded()) {
                            mTaskCenterFragment.bindData(taskCenterAllTasksBean);
                        } else {
                            mTaskCenterFragment = TaskCenterFragment.newInstance(taskCenterAllTasksBean);
                            changeToPage(PageState.Normal, mTaskCenterFragment);
                        }
                        // The firstComment flag from each response is stored in TaskCenterManage,
                        // so it follows the latest fetch.
                        TaskCenterManage.getInstance().setHasReceivedFirstCommentReward(taskCenterAllTasksBean.firstComment);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WatchTimeStatHandler.getInst().startStat(this);

        if(LoginUtil.isLogged()){
            TLog.i(TAG, "onResume : mPageState=[%s]", mPageState);
            // A Normal or Loading page is not refetched, so returning from the wallet or another
            // screen keeps the current list; only a missing, locate-hint or error page loads
            // again.
            if (mPageState == null || mPageState == PageState.LocateHint || mPageState == PageState.Error) {
                TLog.i(TAG, "onResume : first load");
                fetchTasksData(true);
            }
        }else {
            if(isShowedLogin){
                finish();
            }else {
                showLogin();
            }
        }

        // The start time resets on every resume.
        mStartMillis = System.currentTimeMillis();
    }

    private void showLogin(){
        // The dialog cannot be cancelled, so the positive button is the only way out of it, and
        // that button starts the login flow.
        final TDialog dialog = TDialog.getDefaultDialog(this, 1, getString(R.string.bibi_bibi_hint), getString(R.string.video_task_center_need_login));
        ((TextView)dialog.getContainer().findViewById(com.daltedex.battery.R.id.msg)).setGravity(Gravity.CENTER);
        dialog.setPositiveBtnText(R.string.free_call_guide_login_hint_button_content);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowedLogin = true;
                dialog.dismiss();
                AccountUtil.login(TaskCenterActivity.this, TAG);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void changeToPage(PageState pageState, BaseFragment fragment) {
        mPageState = pageState;
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.task_center_fragment_container, fragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WatchTimeStatHandler.getInst().pauseStat();

        // Seconds since the last onResume, truncated by integer division. For example, a resume at
        // 10,000 ms and a pause at 12,500 ms give 2.
        int timeSec = (int) ((System.currentTimeMillis() - mStartMillis) / 1000);
        Map<String, Object> writeMap = new HashMap<>();
        writeMap.put("second", timeSec);
        writeMap.put("page_name", TaskCenterActivity.class.getSimpleName());

        TLog.i(TAG, "finish " + writeMap);
        StatRecorder.record("path_hometown", writeMap);

        // Asks StatRecorder to send the recorded events right away instead of waiting.
        StatRecorder.realTimeSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoTaskManager.getInstance().unRegisterVideoTaskListener(this);
        TaskCenterManage.getInstance().unRegisterBarrageListener(null);
        mCompositeSubscription.clear();
    }

    @Override
    public void retry() {
        fetchTasksData(true);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.task_center_back:
                finish();
                break;
            // The hint and the wallet entry share one action: clear the preference, open the cash
            // page of AssetCenter, and hide the hint.
            case R.id.view_task_award_hint:
            case R.id.task_center_wallet:
                PrefUtil.setKey("task_center_wallet_hint_click", false);
                AssetCenter.start(this, "cash");
                mViewTaskAwardHint.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onTaskCompleted(HometownReceiveRewardBean hometownReceiveRewardBean) {
        TLog.i(TAG, "onTaskCompleted hometownReceiveRewardBean = [%s]", hometownReceiveRewardBean);
        fetchTasksData(false);
    }

}
