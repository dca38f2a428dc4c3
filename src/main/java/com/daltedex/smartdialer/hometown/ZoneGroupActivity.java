/*
 * Lists the groups of one zone, whose id comes from the launching intent, and offers a
 * create-group button that opens a link from the server reply. loadGroupList requests the list on
 * an io thread and fills ZoneGroupAdapter on the main thread, also taking from the reply whether
 * to show the create button and which link it opens. A join tap reported by the adapter stores
 * that group's id and shows a loading dialog, and a JoinGroupEvent on RxBus with the same id hides
 * it again. Subscriptions share one CompositeSubscription that loadGroupList creates, so it must
 * run before onResume adds to it.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.rxbus.event.JoinGroupEvent;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.hometown.adapter.ZoneGroupAdapter;
import com.daltedex.smartdialer.hometown.interfaces.IGroupJoinClickListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.param.HometownGroupListParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.HometownGroupListResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.response.HometownGroupResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownGroupBean;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.touchlife.TouchLifeManager;
import com.daltedex.smartdialer.touchlife.element.CTLink;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.Arrays;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ZoneGroupActivity extends TPBaseActivity implements View.OnClickListener, IGroupJoinClickListener {

    /**
     * Intent extra key that start writes and parseIntent reads.
     */
    private static final String EXTRA_ZONE_ID = "extra_zone_id";
    private String mZoneId;
    private static final String TAG = "ZoneGroupActivity";
    private ZoneGroupAdapter zoneGroupAdapter;
    /**
     * Created in loadGroupList, which onCreate runs before onResume, so the RxBus subscription
     * added in onResume finds it non-null. onDestroy clears it.
     */
    private CompositeSubscription mCompositeSubscription;
    private ContentLoadingProgressBar mProgress;
    private TextView mCreateView;
    /**
     * Filled from a successful reply and stays null until then. The create button's click handler
     * opens this link.
     */
    private String mHintLink;
    /**
     * Id of the group whose join is in progress. It is reset to empty once its JoinGroupEvent
     * arrives, so later events for that group no longer match.
     */
    private String mProcessGroupId;
    /**
     * Created on first use, then reused for every join.
     */
    private PromptDialog promptDialog;

    public static void start(Context context, String zoneId) {
        Intent starter = new Intent(context, ZoneGroupActivity.class);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(EXTRA_ZONE_ID, zoneId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenvafen.matrix_battery.R.layout.activity_zone_group);
        // finish() does not end onCreate, so initView and loadGroupList still run when the id is
        // empty.
        parseIntent(getIntent());
        initView();
        loadGroupList();
        StatRecorder.record("path_hometown", "tweet_group_page", "show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new RxBus subscription is made on each resume, and its events are delivered on the
        // main thread.
        Subscription subJoinGroup = RxBus.getIns().toObservable(JoinGroupEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JoinGroupEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onNext(JoinGroupEvent joinGroupEvent) {
                        TLog.i(TAG, "JoinGroupEvent groupId=[%s]", joinGroupEvent.getGroupId());
                        // TextUtils.equals compares without failing on null ids. Only the event
                        // for the group being joined closes the dialog.
                        if (TextUtils.equals(joinGroupEvent.getGroupId(), mProcessGroupId)) {
                            hideProgressDialog();
                            mProcessGroupId = "";
                        }
                    }
                });
        mCompositeSubscription.add(subJoinGroup);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page dismisses the join dialog. mProcessGroupId keeps its value, so a
        // matching event that arrives later still resets it.
        hideProgressDialog();
    }

    private void parseIntent(Intent intent) {
        mZoneId = intent.getStringExtra(EXTRA_ZONE_ID);
        TLog.i(TAG, "parseIntent mZoneId=[%s]", mZoneId);
        if (TextUtils.isEmpty(mZoneId)) {
            TLog.i(TAG, "zone id is empty, finish directly");
            finish();
        }
    }

    private void initView() {
        View backView = findViewById(com.zenvafen.matrix_battery.R.id.btn_back);
        zoneGroupAdapter = new ZoneGroupAdapter();
        RecyclerView groupList = (RecyclerView) findViewById(com.zenvafen.matrix_battery.R.id.list_group);
        mProgress = (ContentLoadingProgressBar) findViewById(com.zenvafen.matrix_battery.R.id.frag_hometown_picker_progress);
        // Tints the spinner's drawable with the light blue color using MULTIPLY mode.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mProgress.getContext(), com.daltedex.battery.R.color.light_blue_500), PorterDuff.Mode.MULTIPLY);
        groupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        groupList.setAdapter(zoneGroupAdapter);
        // The adapter reports join taps back through onJoinGroupClick.
        zoneGroupAdapter.setGroupJoinClickListener(this);
        mCreateView = findViewById(com.zenvafen.matrix_battery.R.id.act_zone_group_create);

        backView.setOnClickListener(this);
        mCreateView.setOnClickListener(this);
    }

    private void addZoneGroup(List<HometownGroupBean> hometownGroupBeanList) {
        // A null list, as passed from onError, returns without touching the adapter, so the list
        // keeps what it already shows.
        if (hometownGroupBeanList == null) {
            return;
        }
        TLog.i(TAG, "addZoneGroup hometownGroupBeanList size=[%d], content=[%s]", hometownGroupBeanList.size(), hometownGroupBeanList);
        // An empty list also leaves the adapter unchanged. With 0 groups, setData is never called
        // and the first load shows no rows.
        if (!isGroupListEmpty(hometownGroupBeanList)) {
            zoneGroupAdapter.setData(hometownGroupBeanList);
        }
    }

    private boolean isGroupListEmpty(List<HometownGroupBean> hometownGroupBeanList) {
        if (hometownGroupBeanList == null) {
            return true;
        }
        return hometownGroupBeanList.size() == 0;
    }

    private void loadGroupList() {
        // A visible progress bar also works as the still-loading flag that onCompleted checks.
        mProgress.setVisibility(View.VISIBLE);
        mCompositeSubscription = new CompositeSubscription();

        // subscribeOn(io) moves just, flatMap and the network call onto an io thread. The
        // observeOn(main) below keeps every callback on the main thread.
        Subscription subscription = Observable
                .just(mZoneId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<HometownGroupResponse>>() {
                    @Override
                    public Observable<HometownGroupResponse> call(String s) {
                        HometownGroupListParam hometownGroupListParam = new HometownGroupListParam();
                        // Uses the field, which holds the same value as the emitted s.
                        hometownGroupListParam.circleId = mZoneId;
                        return NetHandler.getInst()
                                .fetchHometownGroupList(hometownGroupListParam);
                    }
                })
                .filter(new Func1<HometownGroupResponse, Boolean>() {
                    @Override
                    public Boolean call(HometownGroupResponse hometownGroupResponse) {
                        // Only code 2000 with a list body reaches onNext. Other responses end with
                        // onCompleted alone, which takes them as a failed load.
                        return hometownGroupResponse != null
                                && hometownGroupResponse.resultCode == NetHandler.RESULT_OK
                                && hometownGroupResponse.hometownGroupListResponse != null;

                    }
                }).map(new Func1<HometownGroupResponse, HometownGroupListResponse>() {
                    @Override
                    public HometownGroupListResponse call(HometownGroupResponse hometownGroupResponse) {
                        return hometownGroupResponse.hometownGroupListResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HometownGroupListResponse>() {
                    @Override
                    public void onCompleted() {
                        // still loading: the reply was filtered out above
                        if (mProgress.getVisibility() == View.VISIBLE) {
                            mProgress.setVisibility(View.GONE);
                            ToastUtil.showMessageInCenter(ZoneGroupActivity.this, com.zenvafen.matrix_battery.R.string.bibi_load_fail_please_retry);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        mProgress.setVisibility(View.GONE);
                        ToastUtil.showMessageInCenter(ZoneGroupActivity.this, com.zenvafen.matrix_battery.R.string.bibi_load_fail_please_retry);
                        // Passing null makes addZoneGroup return at once, so the adapter is not
                        // changed.
                        addZoneGroup(null);
                    }

                    @Override
                    public void onNext(HometownGroupListResponse hometownGroupListResponse) {
                        // Logs the size of the group array before it is wrapped.
                        TLog.i(TAG, "hometownGroupResponse.hometownGroupListResponse.hometownGroupBean length=[%d]", hometownGroupListResponse.hometownGroupBean.length);

                        // Arrays.asList wraps the array as a fixed-size list view instead of
                        // copying it.
                        addZoneGroup(Arrays.asList(hometownGroupListResponse.hometownGroupBean));
                        // Hiding the bar here makes the onCompleted that follows skip its failure
                        // toast.
                        mProgress.setVisibility(View.GONE);
                        bindCreateGroupIcon(hometownGroupListResponse.showCreateGroup);
                        mHintLink = hometownGroupListResponse.hintLink;
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    private void bindCreateGroupIcon(int showCreateGroup) {
        // 1 shows the button. Any other value, such as 0, hides it.
        if (showCreateGroup == 1) {
            mCreateView.setVisibility(View.VISIBLE);
        } else {
            mCreateView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes both the pending list request and every RxBus join subscription
        // made in onResume.
        mCompositeSubscription.clear();
    }

    @Override
    public void onJoinGroupClick(String groupId) {
        // Records which group is joining, so only that group's JoinGroupEvent closes the dialog.
        mProcessGroupId = groupId;
        showProgressDialog();
    }

    private void showProgressDialog() {
        if (promptDialog == null) {
            promptDialog = new PromptDialog(this);
        }
        // Puts up the loading message for a group join. Calling this again reuses the same dialog.
        promptDialog.showLoading("正在加入群组, 请稍后");
    }

    private void hideProgressDialog() {
        if (promptDialog != null) {
            promptDialog.dismissImmediately();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.zenvafen.matrix_battery.R.id.btn_back) {
            finish();
        } else if (id == com.zenvafen.matrix_battery.R.id.act_zone_group_create) {
            TLog.i(TAG, "onClick mHintLink=[%s]", mHintLink);
            // Builds a CTLink from mHintLink, which is still null if no load has succeeded, and
            // TouchLifeManager's startService opens it.
            CTLink link = new CTLink(mHintLink, null, false, true);
            TouchLifeManager.getInstance().startService(this, link);
            StatRecorder.record("path_hometown", "hometown_behaviour_2", "hometown create group button click");
        }
    }
}
