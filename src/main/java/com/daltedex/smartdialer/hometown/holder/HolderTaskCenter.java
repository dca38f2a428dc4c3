/*
 * Drives the task-center entrance card in a recycler list, showing the reward-count subtitle, the
 * user-level icon and a rolling text line fed with short barrages fetched from the server. Binding
 * starts a 30-second polling chain, and each non-empty result starts a 3-second display chain that
 * sets the rolling text on the main thread. Both chains live in one CompositeSubscription, so
 * onPause and onDestroy stop everything with one clear, while onResume or a new bind restarts
 * polling from scratch. Every tap first checks login.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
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
import com.daltedex.smartdialer.hometown.views.AutoScrollTextView;
import com.daltedex.smartdialer.nearby.holder.HolderBaseRecycler;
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

public class HolderTaskCenter extends HolderBaseRecycler<TaskCenterExtraInfoResult> implements View.OnClickListener {

    private TextView mSubTitle;
    private AutoScrollTextView mRolling;
    private ImageView mImgUserLevel;
    private View mUserLevelView;
    private View mSubSplit;

    /**
     * This holds the polling subscription and the running display subscription, so a single
     * clear() stops them all.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * The running display chain, kept so that a newer batch can remove it from the composite
     * before starting its own.
     */
    private Subscription mShowSubscription;

    public HolderTaskCenter(View itemView) {
        super(itemView);
        mSubTitle = (TextView) itemView.findViewById(R.id.layout_task_center_entrance_sub_title);
        mRolling = (AutoScrollTextView) itemView.findViewById(R.id.layout_task_center_entrance_rolling);
        mImgUserLevel = (ImageView) itemView.findViewById(R.id.layout_task_center_entrance_icon);
        mUserLevelView = itemView.findViewById(R.id.layout_user_level);
        mSubSplit = itemView.findViewById(R.id.view_sub_split);

        // The level area, the full-screen button, the title container, the rolling text and the
        // whole row all route to onClick, which tells them apart by id.
        mUserLevelView.setOnClickListener(this);
        itemView.findViewById(R.id.btn_full_screen).setOnClickListener(this);
        itemView.findViewById(R.id.layout_task_center_entrance_title_container).setOnClickListener(this);
        mRolling.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindHolder(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {
        super.bindHolder(taskCenterExtraInfoResult);
        bind(taskCenterExtraInfoResult);
    }

    @Override
    public void onResume() {
        startBarrages();
    }

    @Override
    public void onPause() {
        stopBarrages();
    }

    @Override
    public void onDestroy() {
        stopBarrages();
    }

    private void bind(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {
        TLog.i(TAG, "bind : taskCenterExtraInfoResult=[%s]", taskCenterExtraInfoResult);
        // The level area and its split line are shown only to logged-in users, but the level icon
        // below is loaded either way.
        if (LoginUtil.isLogged()) {
            mUserLevelView.setVisibility(View.VISIBLE);
            mSubSplit.setVisibility(View.VISIBLE);
        } else {
            mUserLevelView.setVisibility(View.GONE);
            mSubSplit.setVisibility(View.GONE);
        }
        // Expects userLevelInfoBean to be non-null. DiskCacheStrategy.ALL keeps both the source
        // and the resized image on disk.
        Glide.with(mImgUserLevel.getContext()).load(taskCenterExtraInfoResult.userLevelInfoBean.userLevelPic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImgUserLevel);
        mSubTitle.setText(Html.fromHtml(ResUtil
                .getString(R.string.task_center_entrance_count, taskCenterExtraInfoResult.rewardUserCount, "人提现成功")));
        // Binding restarts polling, so a rebound row fetches at once instead of waiting for
        // onResume.
        startBarrages();
    }

    public void startBarrages() {
        TLog.i(TAG, "startBarrages :");
        // Clearing first drops any earlier poll and display chain, so repeated starts from bind
        // and onResume never leave two polls running.
        mCompositeSubscription.clear();
        // Poll for new barrages every 30 seconds
        Subscription subscription = Observable
                .interval(0, 30, TimeUnit.SECONDS, BackgroundExecutor.intervalFg())
                .flatMap(new Func1<Long, Observable<TasksBagBarrageResultBean>>() {
                    @Override
                    public Observable<TasksBagBarrageResultBean> call(Long tick) {
                        // The first tick fires with no delay, so the first fetch goes out as soon
                        // as polling starts.
                        return NetHandler.getInst().fetchTasksBagBarrages();
                    }
                })
                .filter(new Func1<TasksBagBarrageResultBean, Boolean>() {
                    @Override
                    public Boolean call(TasksBagBarrageResultBean tasksBagBarrageResultBean) {
                        // Null or empty barrage lists are dropped, so the rolling text keeps
                        // whatever it last showed.
                        return (tasksBagBarrageResultBean.shortBarrages != null && !tasksBagBarrageResultBean.shortBarrages.isEmpty());
                    }
                })
                .subscribe(new Subscriber<TasksBagBarrageResultBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Under RxJava's rules an error from a fetch ends this chain, so polling
                        // stays stopped until startBarrages runs again.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(TasksBagBarrageResultBean tasksBagBarrageResultBean) {
                        doShowBarrages(tasksBagBarrageResultBean.shortBarrages);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    public void stopBarrages() {
        TLog.i(TAG, "stopBarrages :");
        // This also ends the display chain, since it sits in the same composite, so the rolling
        // text stays on its current string.
        mCompositeSubscription.clear();
    }

    /**
     * A batch of n strings takes (n-1)*3 s to show. A new batch ends the one still running, so
     * only one sets mRolling.
     */
    private void doShowBarrages(List<String> barrages) {
        TLog.i(TAG, "doShowBarrages : barrages=[%s]", barrages);
        // Show one barrage every 3 seconds
        mCompositeSubscription.remove(mShowSubscription);
        // zip pairs the nth tick with the nth string, so strings go out at 0, 3, 6 s and so on,
        // and the chain completes after the last string because from ends there. Example: with a
        // 30 s poll, up to 11 strings (shown at 0 to 30 s) fit before the next batch can arrive,
        // and a longer batch is cut short if a new one replaces it first.
        mShowSubscription = Observable.zip(
                Observable.interval(0, 3, TimeUnit.SECONDS,BackgroundExecutor.intervalFg()),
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
                        // This runs on the main thread because of observeOn above, since setText
                        // needs the UI thread while the ticks come from a background scheduler.
                        mRolling.setText(barrage);
                    }
                });
        mCompositeSubscription.add(mShowSubscription);
    }

    @Override
    public void onClick(View v) {
        // Logged-out users are sent to login whichever view they tapped, and the tap goes no
        // further.
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), TAG);
            return;
        }
        // A tap on the row itself matches no case, so for a logged-in user it does nothing.
        switch (v.getId()) {
            case R.id.layout_task_center_entrance_title_container:
            case R.id.layout_task_center_entrance_rolling:
            case R.id.btn_full_screen:
                TaskCenterActivity.start(v.getContext());
                StatRecorder.record("path_hometown", "hometown_behaviour_2", "task_center_entrance_click");
                break;
            case R.id.layout_user_level:
                TaskRuleUtils.showTaskRulePage(v.getContext());
                break;
        }
    }
}
