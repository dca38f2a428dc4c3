/*
 * Runs a matchmaking wait dialog. It polls the server for a partner while a roller animates and a
 * seconds counter climbs. On a match it reveals the partner's avatar and opens a chat after a
 * short countdown; on timeout it closes after a countdown. onActivityCreated starts the roller, a
 * 60-tick timer, the own-avatar load and a first fetch after 2 s, and each "keep waiting" reply
 * schedules another fetch 1 s later. mStatus is the shared state read by timer ticks, fetch
 * replies and the button, and it leaves MATCHING for TIME_OUT, ASK or NOT_ASK. The one
 * AutoInvokeTimer is cancelled and restarted for the closing countdown, and onDestroyView stops it
 * and both subscriptions.
 */
package com.daltedex.smartdialer.nearby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchOtherInfo;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResponse;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResult;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SincereMatchDialogFragment extends DialogFragment implements View.OnClickListener {
    final private String TAG = SincereMatchDialogFragment.class.getSimpleName();
    /**
     * Distance in dp, turned into pixels by dp2px: the roller moves left by it and the partner
     * avatar moves right by it, so at density 3 each shifts about 116 px.
     */
    final private float ANIMATOR_OFFSET_DP = 38.7f;
    final private int ANIMATOR_DURATION = 400;
    /**
     * Length of the closing countdown in ticks, for both the post-match and the timeout phase; it
     * is also the starting number shown.
     */
    final private int AUTO_INVOKE_COUNT = 4;
    final private int AUTO_INVOKE_INTERVAL = 1000;
    /**
     * Ticks in the matching phase. The timer's first tick fires at once, so with a 1000 ms
     * interval the 60th tick and the timeout come about 59 seconds after start.
     */
    final private int COUNTDOWN_INVOKE_COUNT = 60;
    private ScrollTrackerBall mRollBall;
    private TextView mMatchingText;
    private ContactPhotoView mAvatarMe;
    private ContactPhotoView mAvatarOther;
    private ImageView mMatchSuccessForeground;
    /**
     * Read on the main thread by fetch replies, timer ticks and clicks. It starts at MATCHING and
     * is changed only by matchSuccess (to ASK or NOT_ASK) and the timer's onFinish (to TIME_OUT).
     */
    private Status mStatus = Status.MATCHING;
    private AppCompatButton mMatchBtn;
    private Subscription mSubscriptionFetchMatch;
    private Subscription mSubscriptionLoadHeadImg;
    /**
     * Set in sincereMatch's map step when a reply reports a match with otherInfo; if it stays
     * null, enterSincereGame filters it out and no chat opens.
     */
    private String mMatchUserId;
    /**
     * Set when matching starts; matchSuccess subtracts it to record how long the match took.
     */
    private long mStartTime;
    private AutoInvokeTimer mAutoTimer;

    /**
     * MATCHING counts up while polling; the other three count down to an automatic action chosen
     * in the timer's onFinish.
     */
    private enum Status {
        TIME_OUT,
        ASK,
        NOT_ASK,
        MATCHING
    }

    public static SincereMatchDialogFragment newInstance() {
        return new SincereMatchDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // later, in onActivityCreated, so this window setup belongs here.
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent background, so only the inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(params);
        }
        // attachToRoot is false because DialogFragment puts the returned view into the dialog
        // itself.
        View view = inflater.inflate(R.layout.frag_dialog_sincere_match, container, false);
        mRollBall = (ScrollTrackerBall) view.findViewById(R.id.frag_sincere_match_roller);
        mAvatarMe = (ContactPhotoView) view.findViewById(R.id.frag_sincere_match_me_headview);
        mAvatarOther = (ContactPhotoView) view.findViewById(R.id.frag_sincere_match_other_headview);
        mMatchingText = (TextView) view.findViewById(R.id.frag_sincere_matching_text);
        mMatchBtn = (AppCompatButton) view.findViewById(R.id.frag_sincere_match_button);
        mMatchSuccessForeground = (ImageView) view.findViewById(R.id.frag_sincere_match_success_headview_foreground);
        mMatchBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timer starts at 0 seconds, and its immediate first tick shows 1. The first fetch
        // waits 2000 ms, while later ones wait 1000 ms via matchAgain.
        mRollBall.startRoll();
        mAutoTimer = new AutoInvokeTimer(COUNTDOWN_INVOKE_COUNT, AUTO_INVOKE_INTERVAL);
        mAutoTimer.setSeconds(0);
        mAutoTimer.start();
        mStartTime = System.currentTimeMillis();
        bindAvatar();
        sincereMatch(2000);
        StatRecorder.record("path_sincere", "sincere_behaviour", "show_sincere_match_dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Leaves a 40 dp margin on each side; on a 1080 px wide screen at density 3 this gives
            // 1080 - 2*120 = 840 px.
            params.width = DimentionUtil.getFullWidth() - DimentionUtil.dp2px(40) * 2;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    private void bindAvatar() {
        // Looks up the signed-in user's metadata on the io scheduler and sets the avatar on the
        // main thread. defer keeps the preference read and lookup from running until subscription.
        mSubscriptionLoadHeadImg = Observable.defer(new Func0<Observable<UserMetaInfo>>() {
            @Override
            public Observable<UserMetaInfo> call() {
                String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
                TLog.i(TAG, "bindAvatar : userId=[%s]", userId);
                return Observable.just(UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMetaInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        mAvatarMe.setDefaultAvatar();
                    }

                    @Override
                    public void onNext(UserMetaInfo userMetaInfo) {
                        TLog.i(TAG, "bindAvatar : subscribe onNext userMetaInfo=[%s]", userMetaInfo);
                        // A missing record and a failed lookup both end on the default avatar.
                        if (userMetaInfo == null) {
                            mAvatarMe.setDefaultAvatar();
                        } else {
                            mAvatarMe.setImage(userMetaInfo.userAvatarPath);
                        }
                    }
                });
    }

    private void sincereMatch(long delayMillis) {
        // delaySubscription postpones subscribing to the whole chain, so the network call itself
        // starts only after delayMillis. The stored subscription is replaced on each poll, and
        // that is the one onDestroyView cancels.
        mSubscriptionFetchMatch = Observable.defer(new Func0<Observable<SincereMatchResponse>>() {
            @Override
            public Observable<SincereMatchResponse> call() {
                return NetHandler.getInst().fetchSincereMatch();
            }
        }).subscribeOn(Schedulers.io())
                .filter(new Func1<SincereMatchResponse, Boolean>() {
                    @Override
                    public Boolean call(SincereMatchResponse response) {
                        TLog.i(TAG, "sincereMatch : filter matchResponse=[%s]", response);
                        // A reply that fails this check emits nothing, so onNext never runs, no
                        // further poll is scheduled, and the dialog waits for the matching timer
                        // to time out.
                        return (response != null && response.resultCode == NetHandler.RESULT_OK && response.result != null);
                    }
                })
                .map(new Func1<SincereMatchResponse, SincereMatchResponse>() {
                    @Override
                    public SincereMatchResponse call(SincereMatchResponse response) {
                        SincereMatchResult result = response.result;
                        TLog.i(TAG, "sincereMatch : map match result.success=[%d], result.otherInfo=[%s]", result
                                .success, result.otherInfo);
                        // success 0 means no partner yet. Any other value is a match, and its
                        // partner id, avatar and nickname are handed to ChatUtil before the reply
                        // reaches the main thread.
                        if (result.success == 0) {
                            TLog.i(TAG, "sincereMatch : map need match go on !!!");
                        } else if (result.otherInfo != null) {
                            SincereMatchOtherInfo otherInfo = result.otherInfo;
                            mMatchUserId = otherInfo.userId;
                            TLog.i(TAG, "sincereMatch : map match otherInfo.userId=[%s]", mMatchUserId);
                            ChatUtil.saveUserMetaInfo(otherInfo.userId, null, otherInfo.avatar, null, otherInfo
                                    .nickName);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .delaySubscription(delayMillis, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<SincereMatchResponse>
                        () {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also ends polling; only the timer can move the dialog on after
                        // this.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(SincereMatchResponse matchResponse) {
                        // Replies arrive on the main thread, so the mStatus checks in matchAgain
                        // and matchSuccess do not race the timer ticks.
                        if (matchResponse.result.success == 0) {
                            matchAgain();
                        } else {
                            matchSuccess(matchResponse);
                        }
                    }
                });
    }

    private void matchAgain() {
        TLog.i(TAG, "matchAgain : mStatus=[%s]", mStatus);
        // Stops the polling loop once the dialog has left MATCHING, for example after a timeout.
        if (mStatus != Status.MATCHING) {
            return;
        }
        sincereMatch(1000);
    }

    private void matchSuccess(SincereMatchResponse response) {
        TLog.i(TAG, "matchSuccess : mStatus=[%s], response=[%s]", mStatus, response);
        // Ignores a match that arrives after a timeout or after an earlier match was already
        // handled.
        if (mStatus != Status.MATCHING) {
            return;
        }

        // start() returns at once while the timer is marked started, and it reads the tick count
        // only when it starts. Without this cancel, the countdown restarted in matchSuccessUI
        // would never begin.
        if (mAutoTimer.isStart()) {
            mAutoTimer.cancel();
        }

        // Only isAsked == 1 picks ASK; any other value, including 0, picks NOT_ASK.
        if (response.result.isAsked == 1) {
            mStatus = Status.ASK;
        } else {
            mStatus = Status.NOT_ASK;
        }
        matchSuccessUI(response);
        // Records elapsed milliseconds; a match 7.5 s after the dialog opened records 7500.
        StatRecorder.record("path_sincere", "sincere_behaviour_stat_match_success", System.currentTimeMillis() -
                mStartTime);
        StatRecorder.record("path_sincere", "sincere_behaviour", "sincere_match_success");
    }

    private void matchSuccessUI(SincereMatchResponse response) {
        TLog.i(TAG, "matchSuccessUI : mStatus=[%s], response=[%s]", mStatus, response);
        mMatchingText.setText(getString(R.string.sincere_match_success_you_ask));
        mMatchBtn.setBackgroundResource(R.drawable.button_bg_pink_400_pink_300_selector);
        mMatchBtn.setTextColor(getResources().getColor(com.daltedex.battery.R.color.white));

        // Freezing the roller before the slide leaves it still while it moves aside for the
        // partner avatar.
        mRollBall.stopRoll();

        mAvatarOther.setVisibility(View.VISIBLE);
        // A match without otherInfo shows the default avatar.
        mAvatarOther.setImage(response.result.otherInfo == null ? null : response.result.otherInfo.avatar);
        animatorTranslate();


        // Reconfigures the timer for a 4-tick countdown. Each tick decrements from 4, so the
        // button shows 3, 2, 1, 0 about a second apart, and then onFinish opens the chat.
        mAutoTimer.setInvokeCount(AUTO_INVOKE_COUNT);
        mAutoTimer.setInvokeInterval(AUTO_INVOKE_INTERVAL);
        mAutoTimer.setSeconds(AUTO_INVOKE_COUNT);
        mAutoTimer.start();

    }

    private void animatorTranslate() {
        TLog.i(TAG, "animatorTranslate : mStatus=[%s]", mStatus);
        // Both translations start from 0 and run together for 400 ms with linear timing, so the
        // two views move apart symmetrically.
        ObjectAnimator rollAnim = ObjectAnimator.ofFloat(mRollBall, "translationX", 0, DimentionUtil.dp2px(-
                ANIMATOR_OFFSET_DP));
        ObjectAnimator avatarAnim = ObjectAnimator.ofFloat(mAvatarOther, "translationX", 0, DimentionUtil.dp2px
                (ANIMATOR_OFFSET_DP));
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(ANIMATOR_DURATION);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.playTogether(rollAnim, avatarAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay appears only after the slide completes, once the partner avatar sits
                // in its final place.
                mMatchSuccessForeground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which AppUtils.isFastClick(600) reports true are dropped, so a double tap
        // can't run clickEvent twice.
        if (AppUtils.isFastClick(600)) {
            return;
        }
        if (v.getId() == R.id.frag_sincere_match_button) {
            clickEvent();
        }
    }

    private void clickEvent() {
        // During MATCHING and TIME_OUT the button just closes. After a match it opens the chat at
        // once instead of waiting for the countdown, and dismissing cancels the timer so onFinish
        // cannot open it a second time.
        switch (mStatus) {
            case MATCHING:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_cancel_sincere_match");
                dismiss();
                break;
            case TIME_OUT:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_timeout_sincere_match");
                dismiss();
                break;
            case ASK:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_start_to_ask_question_sincere_match");
                enterSincereGame(mMatchUserId, true);
                dismiss();

                break;
            case NOT_ASK:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_start_to_play_game_sincere_match");
                enterSincereGame(mMatchUserId, false);

                dismiss();
                break;
        }
    }

    private void enterSincereGame(String userId, final boolean isSendMessage) {
        TLog.i(TAG, "enterSincereGame : userId=[%s], isSendMessage=[%b]", userId, isSendMessage);
        // The returned subscription isn't kept, so the dismiss that follows each call does not
        // cancel it, and the chat can still open after the dialog is gone.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String userId) {
                        // Drops a null or empty id, so nothing opens when no partner id was
                        // stored.
                        return !TextUtils.isEmpty(userId);
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String userId) {
                        if (isSendMessage) {
                        }
                        return userId;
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
                    public void onNext(String userId) {
                        TLog.i(TAG, "enterSincereGame : subscribe onNext userId=[%s],isSendMessage=[%b]", userId,
                                isSendMessage);
                        ChatUtil.enterChatPanel(userId, 8);
                    }
                });
    }

    private void timeoutCountDown() {
        TLog.i(TAG, "timeoutCountDown : mStatus=[%s]", mStatus);
        // Called from onFinish after mStatus became TIME_OUT, so the new 4-tick countdown ends in
        // the TIME_OUT branch, which dismisses.
        mMatchingText.setText(getResources().getString(R.string.sincere_match_time_out));
        mRollBall.stopRoll();
        mAutoTimer.setInvokeCount(AUTO_INVOKE_COUNT);
        mAutoTimer.setInvokeInterval(AUTO_INVOKE_INTERVAL);
        mAutoTimer.setSeconds(AUTO_INVOKE_COUNT);
        mAutoTimer.start();
    }

    private void updateUI(Status status) {
        TLog.i(TAG, "updateUI : status=[%s]", status);
        switch (status) {
            case MATCHING:
                // MATCHING writes the elapsed seconds into the status text; the other statuses
                // write the remaining seconds, or the retry label, into the button.
                mMatchingText.setText(getString(R.string.sincere_matching, mAutoTimer.getSeconds()));
                break;
            case TIME_OUT:
                mMatchBtn.setText(getString(R.string.sincere_match_retry));
                break;
            case ASK:
                mMatchBtn.setText(getString(R.string.sincere_match_to_ask, mAutoTimer.getSeconds()));
                break;
            case NOT_ASK:
                mMatchBtn.setText(getString(R.string.sincere_match_to_play_game, mAutoTimer.getSeconds()));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause closes the dialog, which also leads to onDestroyView and stops all work.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each cleanup is null-checked or state-checked, so it can run whether or not matching
        // started.
        if (mAutoTimer != null) {
            mAutoTimer.cancel();
        }
        if (mSubscriptionFetchMatch != null && !mSubscriptionFetchMatch.isUnsubscribed()) {
            mSubscriptionFetchMatch.unsubscribe();
        }
        if (mSubscriptionLoadHeadImg != null && !mSubscriptionLoadHeadImg.isUnsubscribed()) {
            mSubscriptionLoadHeadImg.unsubscribe();
        }
    }

    /**
     * Counts ticks on the main thread. Each tick moves mSeconds and refreshes the UI for the
     * current mStatus, and after the last tick onFinish acts on that status. The same instance is
     * restarted for each phase.
     */
    private class AutoInvokeTimer {
        private int mSeconds;
        private int mInvokeCount;
        private int mInvokeInterval;
        private boolean mIsStart;
        Subscription mAutoInvokeSubscription;

        private AutoInvokeTimer(int count, int interval) {
            // Overwritten by setSeconds before every start in this class.
            mSeconds = 1;
            mIsStart = false;
            mInvokeCount = count;
            mInvokeInterval = interval;
        }

        private void setSeconds(int seconds) {
            mSeconds = seconds;
        }

        private boolean isStart() {
            return mIsStart;
        }

        private void setInvokeCount(int count) {
            mInvokeCount = count;
        }

        private void setInvokeInterval(int interval) {
            mInvokeInterval = interval;
        }

        private void start() {
            // A second start while running is ignored; callers must cancel first to change count
            // or interval.
            if (mIsStart) {
                return;
            }
            mIsStart = true;
            // The first tick has no delay. take stops after mInvokeCount items, and then
            // onCompleted fires right after the last tick, not one interval later.
            mAutoInvokeSubscription = Observable.interval(0, mInvokeInterval, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .take(mInvokeCount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                            // Cancel first so the follow-up countdown started in onFinish can run.
                            this.unsubscribe();
                            this.onFinish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            this.unsubscribe();
                        }

                        @Override
                        public void onNext(Long count) {
                            this.onTick();
                        }

                        private void onTick() {
                            // Counts up while matching and down afterwards. For example, after
                            // setSeconds(4) the four ticks give 3, 2, 1 and 0.
                            if (mStatus == Status.MATCHING) {
                                mSeconds++;
                                updateUI(Status.MATCHING);
                            } else {
                                mSeconds--;
                                switch (mStatus) {
                                    case TIME_OUT:
                                        updateUI(Status.TIME_OUT);
                                        break;
                                    case ASK:
                                        updateUI(Status.ASK);
                                        break;
                                    case NOT_ASK:
                                        updateUI(Status.NOT_ASK);
                                }
                            }
                        }

                        private void unsubscribe() {
                            // Delegates to the outer cancel, which clears mIsStart and drops the
                            // stored subscription.
                            cancel();
                        }

                        private void onFinish() {
                            TLog.i(TAG, "AutoInvokeTimer  onFinish : mStatus=[%s]", mStatus);
                            // Only MATCHING leads to another countdown; the other three states end
                            // with dismiss, and for ASK and NOT_ASK the chat is opened first.
                            if (mStatus == Status.MATCHING) {
                                mStatus = Status.TIME_OUT;
                                StatRecorder.record("path_sincere", "sincere_behaviour", "sincere_match_timeout");
                                timeoutCountDown();
                            } else if (mStatus == Status.TIME_OUT) {
                                dismiss();
                            } else if (mStatus == Status.ASK) {
                                enterSincereGame(mMatchUserId, true);
                                dismiss();
                            } else if (mStatus == Status.NOT_ASK) {
                                enterSincereGame(mMatchUserId, false);
                                dismiss();
                            }
                        }
                    });
        }

        private void cancel() {
            // Clearing the flag first lets start() run again even when the subscription has
            // already ended.
            mIsStart = false;
            if (mAutoInvokeSubscription != null && !mAutoInvokeSubscription.isUnsubscribed()) {
                mAutoInvokeSubscription.unsubscribe();
                mAutoInvokeSubscription = null;
            }
        }

        private String getSeconds() {
            // Returned as text because it is passed as a format argument to the countdown strings.
            return mSeconds + "";
        }

    }
}
