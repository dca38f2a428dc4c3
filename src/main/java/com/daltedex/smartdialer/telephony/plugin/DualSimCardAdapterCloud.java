/*
 * Screen that looks up this phone's dual-SIM setup from a remote source and applies it to the
 * dialer's settings when the answer checks out locally; otherwise it hands over to the offline
 * DualSimCardAdapter screen. onCreate registers a connectivity receiver and calls processNetwork,
 * which either shows a no-network prompt or starts CloudDataDownload with a spinning indicator.
 * Each later connectivity broadcast calls processNetwork again, which does nothing once mState has
 * left STAGE_CLOUD_NOT_STARTED. The task, its timeout runnable, the two back handlers and onResume
 * share mState, mInfo, mMode, mFinished and mWindowsFocus to decide whether a result is applied
 * now, applied on the next resume, or dropped.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.telephony.DualSimCloudSyncResult;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTelephonySync;
import com.daltedex.smartdialer.telephony.TPTelephonyManager;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class DualSimCardAdapterCloud extends TSkinActivity {
    private static final String TAG = "DualSim-CloudActivity";

    private TextView mMainTitle;
    private TextView mSubTitle;
    private View mImgStartCloudSync;
    private ImageView mImage;
    private Animation mCycleAnimation;

    private final NetworkListener mNetworkListener = new NetworkListener();

    /**
     * True from onCreate or onResume until onPause or onDestroy. The timeout fallback and the
     * immediate apply after success both require it, so neither opens a screen or changes settings
     * while another screen is in front.
     */
    private boolean mWindowsFocus = true;

    /**
     * Progress of the lookup. NOT_STARTED is the only state in which processNetwork acts. ONGOING
     * makes back ask for confirmation. FAIL is set on leaving and on a failed or interrupted
     * query, and makes doInBackground report INTERRUPT. SUCCESS, together with mFinished, lets
     * onResume apply a result that arrived while the screen was paused.
     */
    private static final int STAGE_CLOUD_NOT_STARTED = 0;
    private static final int STAGE_CLOUD_ONGOING = 1;
    private static final int STAGE_CLOUD_FAIL = 2;
    private static final int STAGE_CLOUD_SUCCESS = 3;
    private int mState;
    /**
     * Set at the end of onPostExecute whatever the result, so onResume must also check mState to
     * tell success from failure.
     */
    private boolean mFinished = false;

    /**
     * Set by any connectivity broadcast. When the lookup starts after such a change, the spinner
     * setup and title change are skipped and the fallback timeout drops from 10000 to 5000 ms.
     */
    private boolean mChanged = false;

    /**
     * Written by doInBackground on the background thread, and only when the fetched info verifies
     * as dual. mMode then holds the verifier's result (SIM_MODE_DUAL or SIM_MODE_DUAL_ACCOUNT) and
     * stays -1 until then. Both are handed to applyDualSimMode.
     */
    private DualSimInfo mInfo = null;
    private int mMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWindowsFocus = true;
        setContentView(LayoutInflater.from(this).inflate(com.zenvafen.matrix_battery.R.layout.scr_dualsimadaptercloud, null));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onDestroy. Until then, every connectivity change
        // re-enters processNetwork.
        registerReceiver(mNetworkListener, filter);

        // bindView must run before processNetwork, which writes to the views that bindView looks
        // up.
        bindView();
        mState = STAGE_CLOUD_NOT_STARTED;
        processNetwork();
        StatRecorder.record("path_usage_sequence", "usage_id", "047");
    }

    /**
     * Shared by the back button, the cloud background and the three link views bound in bindView.
     * The cloud background has no case of its own, so its clicks fall through to default and do
     * nothing.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.funcbar_back:
                    // While the lookup runs, leaving needs confirmation. Confirming sets
                    // STAGE_CLOUD_FAIL, so a task still running reports INTERRUPT from its mState
                    // check rather than applying or opening the offline screen.
                    if (mState == STAGE_CLOUD_ONGOING) {
                        final TDialog dualSimDialog = TDialog.getDefaultDialog(DualSimCardAdapterCloud.this,
                                2, com.zenvafen.matrix_battery.R.string.dlg_standard_title,
                                com.zenvafen.matrix_battery.R.string.dualsim_close_action);
                        dualSimDialog.setPositiveBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_positive);
                        dualSimDialog.setNegativeBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_negative);
                        dualSimDialog.setOnPositiveBtnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
                                startActivity(intent);
                                dualSimDialog.dismiss();
                                mState = STAGE_CLOUD_FAIL;
                                finish();
                            }
                        });
                        dualSimDialog.setOnNegativeBtnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dualSimDialog.dismiss();
                            }
                        });
                        dualSimDialog.show();
                    } else {
                        Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
                        startActivity(intent);
                        mState = STAGE_CLOUD_FAIL;
                        finish();
                    }
                    break;


                case com.zenvafen.matrix_battery.R.id.dual_sim_set_network:
                    // Wi-Fi settings open only while there is no network. If no activity handles
                    // the action, the exception is swallowed and nothing happens.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        try {
                            Intent netSetting = new Intent();
                            netSetting.setAction("android.settings.WIFI_SETTINGS");
                            startActivity(netSetting);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    break;
                // Opens the offline recognition screen and clears dualsim_reverse_flag, as the
                // timeout fallback and the FAILED result also do. Unlike those two paths, this one
                // also finishes this screen.
                case com.zenvafen.matrix_battery.R.id.dual_sim_offline_recognition:
                    Intent offlineIntent = new Intent(DualSimCardAdapterCloud.this, DualSimCardAdapter.class);
                    startActivity(offlineIntent);
                    if (PrefUtil.getKeyBoolean("dualsim_reverse_flag", false)) {
                        PrefUtil.setKey("dualsim_reverse_flag", false);
                    }
                    finish();
                    break;
                case com.zenvafen.matrix_battery.R.id.dual_sim_feedback_intent:
                    Intent feedback = new Intent(DualSimCardAdapterCloud.this, DualSimCardFeedback.class);
                    startActivity(feedback);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The back button sits inside the secondary function bar; the indicator, the titles and the
     * remaining clickable views are looked up inside the dual_sim_sync container.
     */
    private void bindView() {
        ((FuncBarSecondaryView) findViewById(R.id.funcbar_secondary)).
                findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);
        View syncView = findViewById(com.zenvafen.matrix_battery.R.id.dual_sim_sync);
        mImgStartCloudSync = syncView.findViewById(com.zenvafen.matrix_battery.R.id.cloud_background);
        mImgStartCloudSync.setOnClickListener(mClickListener);
        mMainTitle = (TextView) syncView.findViewById(com.zenvafen.matrix_battery.R.id.recognition_status);
        mSubTitle = (TextView) syncView.findViewById(com.zenvafen.matrix_battery.R.id.recognition_desc);
        mImage = (ImageView) syncView.findViewById(R.id.indicator);
        syncView.findViewById(com.zenvafen.matrix_battery.R.id.dual_sim_offline_recognition).setOnClickListener(mClickListener);
        syncView.findViewById(com.zenvafen.matrix_battery.R.id.dual_sim_feedback_intent).setOnClickListener(mClickListener);
        syncView.findViewById(com.zenvafen.matrix_battery.R.id.dual_sim_set_network).setOnClickListener(mClickListener);
    }


    @Override
    protected void onResume() {
        super.onResume();

        mWindowsFocus = true;
        // Covers a verified result that onPostExecute could not apply because mWindowsFocus was
        // false when it ran. Example: the user switches away during the lookup and the task
        // succeeds, so onPostExecute skips the apply. On return, mFinished, SUCCESS and mInfo are
        // all set, and the same apply steps run after the 1000 ms delay.
        if (mFinished && mState == STAGE_CLOUD_SUCCESS && mInfo != null) {
            ToastUtil.showMessage(this, getString(com.zenvafen.matrix_battery.R.string.dualsim_restart_toast), Toast.LENGTH_LONG);
            UiThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // These steps match the immediate apply in onPostExecute step for step; a
                    // change to one must be mirrored in the other.
                    DualSimTelephonySync.applyDualSimMode(DualSimCardAdapterCloud.this, mMode, mInfo);
                    //Apply Slide Action
                    SwapAndClick swapClick = new SwapAndClick();
                    if ("direct_call".equals(swapClick.getSwapLeftActionKey())) {
                        swapClick.setSwapLeftActionKey("direct_call_slot_one");
                    }
                    if ("direct_call".equals(swapClick.getSwapRightActionKey())) {
                        swapClick.setSwapRightActionKey("direct_call_slot_one");
                    }
                    //Apply Dial Style
                    int dialStyle = PrefUtil.getKeyInt("dial_style", 0);
                    if (dialStyle != 1) {
                        if (TPTelephonyManager.getInstance().isDualSimPhone() &&
                                TPTelephonyManager.getInstance().getReadySim() == 3) {
                            PrefUtil.setKey("dial_style", 0);
                        }
                    }
                    // Apply default sim card
                    PrefUtil.setKey("dualsim_default_card", 0);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing holds back the timeout fallback and the immediate apply until onResume sets this
        // again.
        mWindowsFocus = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mWindowsFocus = false;
        unregisterReceiver(mNetworkListener);
    }

    /**
     * Makes the same choice as the back button in mClickListener: confirmation while the lookup
     * runs, otherwise leave at once. Both paths set STAGE_CLOUD_FAIL.
     */
    @Override
    public void onBackPressed() {
        if(mState == STAGE_CLOUD_ONGOING) {
            final TDialog dualSimDialog = TDialog.getDefaultDialog(DualSimCardAdapterCloud.this,
                    2, com.zenvafen.matrix_battery.R.string.dlg_standard_title,
                    com.zenvafen.matrix_battery.R.string.dualsim_close_action);
            dualSimDialog.setPositiveBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_positive);
            dualSimDialog.setNegativeBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_negative);
            dualSimDialog.setOnPositiveBtnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
                    startActivity(intent);
                    dualSimDialog.dismiss();
                    mState = STAGE_CLOUD_FAIL;
                    finish();
                }
            });
            dualSimDialog.setOnNegativeBtnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dualSimDialog.dismiss();
                }
            });
            dualSimDialog.show();
        } else {
            Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
            startActivity(intent);
            mState = STAGE_CLOUD_FAIL;
            finish();
        }
    }

    /**
     * Replaces the indicator's layout params with wrap-content, horizontally centred params whose
     * top margin is converted from dp to pixels. The cast truncates: 54 dp at density 2.625 gives
     * 141.75, so the margin is 141 px.
     */
    private void setMarginForIndicatorImage(int dip) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) (dip * getResources().getDisplayMetrics().density);
        params.setMargins(0, margin, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mImage.setLayoutParams(params);
    }

    /**
     * Allows at most one lookup per screen. Starting one moves to STAGE_CLOUD_ONGOING, so later
     * broadcasts return here at once. Without a network it shows the offline prompt and stays
     * NOT_STARTED, so the next broadcast that finds a network starts the lookup.
     */
    private void processNetwork() {
        if (mState != STAGE_CLOUD_NOT_STARTED) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            mImage.setImageResource(com.zenvafen.matrix_battery.R.drawable.dual_sim_cloud_network);
            setMarginForIndicatorImage(54);
            mMainTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_cloud_no_network);
            mSubTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_manual_action_alt);
            mImgStartCloudSync.setClickable(false);
            findViewById(com.zenvafen.matrix_battery.R.id.recognition_alternate).setVisibility(View.VISIBLE);
            findViewById(com.zenvafen.matrix_battery.R.id.dual_sim_no_network).setVisibility(View.VISIBLE);
        } else {
            // Set before the task starts so that the back handlers ask for confirmation and
            // doInBackground's FAIL check starts from ONGOING.
            mState = STAGE_CLOUD_ONGOING;
            mImage.setImageResource(com.zenvafen.matrix_battery.R.drawable.dual_sim_cloud_update);
            new CloudDataDownload().execute();
            // After a connectivity change, only the image resource is swapped here. The spinner
            // and the ongoing title are skipped.
            if (!mChanged) {
                mImage.setVisibility(View.VISIBLE);
                if (mCycleAnimation == null) {
                    // Turns the indicator about its own centre once every 1000 ms at a constant
                    // rate, repeating until onPostExecute cancels it, which happens only on
                    // success.
                    RotateAnimation rotation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotation.setRepeatCount(Animation.INFINITE);
                    rotation.setRepeatMode(Animation.RESTART);
                    rotation.setDuration(1000);
                    rotation.setInterpolator(new LinearInterpolator());

                    mCycleAnimation = rotation;
                }
                mImage.setAnimation(mCycleAnimation);
                mCycleAnimation.start();
                mMainTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_cloud_ongoing_title);
                mImgStartCloudSync.setClickable(false);
            }

            if (PrefUtil.getKeyBoolean("dualsim_reverse_flag", false)) {
                PrefUtil.setKey("dualsim_reverse_flag", false);
            }
        }
    }

    /**
     * Fetches the remote dual-SIM info off the UI thread, checks it with the dual-SIM detector and
     * reports SUCCESSED, FAILED or INTERRUPT to onPostExecute, which updates the screen.
     */
    private class CloudDataDownload extends TAsyncTask<Void, Boolean, DualSimCloudSyncResult> {
        /**
         * Whether the fetched info passed verifyDualInfo as a dual mode. It is set and read within
         * the same doInBackground call.
         */
        private boolean verified = false;
        private final AtomicBoolean interrupt = new AtomicBoolean();

        @Override
        protected void onPreExecute() {
            // Fall back to offline recognition if the cloud query takes too long
            UiThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The fallback fires only while the screen is in front. If the screen is
                    // paused when the timer runs, nothing happens and the flag stays false, so the
                    // task's own result still decides. This path neither finishes this screen nor
                    // changes mState; the task then sees the flag already set and returns
                    // INTERRUPT.
                    if (mWindowsFocus && interrupt.compareAndSet(false, true)) {
                        Intent intent = new Intent(DualSimCardAdapterCloud.this, DualSimCardAdapter.class);
                        startActivity(intent);
                        if (PrefUtil.getKeyBoolean("dualsim_reverse_flag", false)) {
                            PrefUtil.setKey("dualsim_reverse_flag", false);
                        }
                    }
                }
            }, mChanged ? 5000 : 10000);
        }

        @Override
        protected DualSimCloudSyncResult doInBackground(Void... params) {
            // first says whether the answer came from a sync. second is either one of the markers
            // <single> or <dual-empty>, both treated as unverified, or a serialized DualSimInfo.
            Pair<Boolean , String> dualSimInfo = DualSimTelephonySync.getRemoteDualSimInfo();
            boolean synced = dualSimInfo.first;
            String fields = dualSimInfo.second;
            if (fields.equals("<single>")) {
                verified = false;
                StatRecorder.recordDualSim("dual_sim_manual_cloud_result_single", true);
            } else if (fields.equals("<dual-empty>")) {
                verified = false;
                StatRecorder.recordDualSim("dual_sim_manual_cloud_result", false);
            } else {
                try {
                    // A malformed string throws DSIFormatException and counts as unverified. Only
                    // SIM_MODE_DUAL and SIM_MODE_DUAL_ACCOUNT from verifyDualInfo count as
                    // verified.
                    DualSimInfo info = DualSimInfo.loadFromString(fields);
                    int result = TPTelephonyManager.getInstance().getDualSimDetector()
                            .verifyDualInfo(DualSimCardAdapterCloud.this, info, true);
                    verified = (result == DualSimTelephonySync.SIM_MODE_DUAL || result == DualSimTelephonySync.SIM_MODE_DUAL_ACCOUNT);
                    if (verified) {
                        StatRecorder.recordDualSim("dual_sim_manual_cloud_result", true);
                        mInfo = info;
                        mMode = result;
                        // Only a verified answer that came from a sync records DualSimSync-Synced
                        // and resets the stored cloud fields to the <dual-empty> marker.
                        if (synced) {
                            PrefUtil.setKey("DualSimSync-Synced", true);
                            PrefUtil.setKey("TelephonyManager-DSI-Cloud-Fields", "<dual-empty>");
                        }
                    } else {
                        StatRecorder.recordDualSim("dual_sim_manual_cloud_result", false);
                    }
                } catch (DualSimInfo.DSIFormatException e) {
                    TLog.printStackTrace(e);
                    verified = false;
                    StatRecorder.recordDualSim("dual_sim_manual_cloud_result", false);
                }
            }
            // The timeout runnable and this task share the interrupt flag, and whichever sets it
            // first decides the outcome; compareAndSet tests and sets it in one step, as the two
            // run on different threads. If the timeout already opened the offline screen, or the
            // user left and set STAGE_CLOUD_FAIL, the result is INTERRUPT; otherwise setting it
            // claims the outcome, so a timeout firing after this point does not also open the
            // offline screen. mInfo and mMode are assigned above this check, so they can hold a
            // verified result even when INTERRUPT is returned.
            if (mState == STAGE_CLOUD_FAIL || !interrupt.compareAndSet(false, true)) {
                return DualSimCloudSyncResult.GET_CLOUD_CONNECTOR_INTERRUPT;
            } else {
                if (verified) {
                    return DualSimCloudSyncResult.GET_CLOUD_CONNECTOR_SUCESSED;
                } else {
                    return DualSimCloudSyncResult.GET_CLOUD_CONNECTOR_FAILED;
                }
            }
        }

        @Override
        protected void onPostExecute(DualSimCloudSyncResult result) {
            TLog.e(TAG, "result is " + result);
            switch (result) {
                // Stops the spinner and shows the success state. The settings are applied 1000 ms
                // later only if the screen is in front; otherwise onResume applies them when the
                // screen returns.
                case GET_CLOUD_CONNECTOR_SUCESSED:
                    mState = STAGE_CLOUD_SUCCESS;
                    if (mCycleAnimation != null) {
                        TLog.d("Kestrel", "cancel halo animation");
                        mCycleAnimation.cancel();
                    }
                    mImage.setImageResource(com.zenvafen.matrix_battery.R.drawable.dual_sim_cloud_complete);
                    setMarginForIndicatorImage(54);
                    mMainTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_cloud_query_success_title);
                    mSubTitle.setVisibility(View.GONE);
                    mImgStartCloudSync.setClickable(false);

                    if (mWindowsFocus && mInfo != null) {
                        ToastUtil.showMessage(DualSimCardAdapterCloud.this, getString(com.zenvafen.matrix_battery.R.string.dualsim_restart_toast));
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                DualSimTelephonySync.applyDualSimMode(DualSimCardAdapterCloud.this, mMode, mInfo);
                                //Apply Slide Action
                                SwapAndClick swapClick = new SwapAndClick();
                                if ("direct_call".equals(swapClick.getSwapLeftActionKey())) {
                                    swapClick.setSwapLeftActionKey("direct_call_slot_one");
                                }
                                if ("direct_call".equals(swapClick.getSwapRightActionKey())) {
                                    swapClick.setSwapRightActionKey("direct_call_slot_one");
                                }
                                //Apply Dial Style
                                int dialStyle = PrefUtil.getKeyInt("dial_style", 0);
                                if (dialStyle != 1) {
                                    if (TPTelephonyManager.getInstance().isDualSimPhone() &&
                                            TPTelephonyManager.getInstance().getReadySim() == 3) {
                                        PrefUtil.setKey("dial_style", 0);
                                    }
                                }
                                // Apply default sim card
                                PrefUtil.setKey("dualsim_default_card", 0);
                                finish();
                            }
                        }, 1000);
                    }

                    break;
                // A failed check opens offline recognition but leaves this screen open underneath.
                case GET_CLOUD_CONNECTOR_FAILED:
                    mState = STAGE_CLOUD_FAIL;
                    Intent intent = new Intent(DualSimCardAdapterCloud.this, DualSimCardAdapter.class);
                    startActivity(intent);
                    if (PrefUtil.getKeyBoolean("dualsim_reverse_flag", false)) {
                        PrefUtil.setKey("dualsim_reverse_flag", false);
                    }
                    break;
                // The timeout or the user has already decided the outcome, so the result is
                // dropped. A verified mInfo may still be set, but onResume ignores it because the
                // state is FAIL.
                case GET_CLOUD_CONNECTOR_INTERRUPT:
                    mState = STAGE_CLOUD_FAIL;
                    break;
                default:
                    break;
            }

            mFinished = true;
        }
    }

    /**
     * Listener when network connectivity changes.
     */
    public class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any connectivity change, whether or not a network is now available, marks mChanged
            // and retries processNetwork.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                mChanged = true;
                processNetwork();
            }
        }
    }
}
