/*
 * Shows available app updates, read as a JSON array from preferences, with one entry for each
 * element. Each entry has a progress-bar button that starts a download and a title that expands or
 * collapses its release notes. onCreate picks which stored info to use, inflates the screen and
 * calls createUpdateView, which uses createContentView to fill each entry's notes. The shared
 * click listener handles the back button and the action buttons. An action click passes a callback
 * to AppUpdaterNew.download; its events update the clicked button and, through setDownloadStatus,
 * enable or disable every button. Usage stats collect in mRecord and are recorded after a
 * successful download and on destroy.
 */
package com.daltedex.smartdialer.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.AnimationUtil;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.LayoutParaUtil;
import com.daltedex.smartdialer.widget.UpdateProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateActivity extends TPBaseActivity {

    /**
     * Holds one element of the update array. optInt and optString return defaults for missing keys
     * instead of throwing, so partial entries still build.
     */
    class UpdateInfo {
        public int version;
        public String type;
        public String title;
        public String date;
        public String url;
        public String content;

        public UpdateInfo(JSONObject jsonObject) {
            this.version = jsonObject.optInt("version");
            this.type = jsonObject.optString("type");
            this.title = jsonObject.optString("title");
            this.date = jsonObject.optString("date");
            this.url = jsonObject.optString("url");
            this.content = jsonObject.optString("content");
        }
    }

    /**
     * True only when the info came from "app_updater_info". It is also copied into mRecord so the
     * stats show where the info came from.
     */
    private boolean mIsPresentated = false;
    /**
     * Every action button built by createUpdateView, kept so setDownloadStatus can disable all of
     * them while any download runs.
     */
    private ArrayList<UpdateProgressBar> mActionList = new ArrayList<UpdateProgressBar>();
    /**
     * The button whose click started the latest download; all callback events write their text and
     * progress to it.
     */
    private UpdateProgressBar mCurrentAction = null;
    private AppUpdaterNew mAppUpdater;
    /**
     * View ids given to action buttons by array index; they match the listener's case 0 and case 1
     * branches.
     */
    private static final int[] ID_ACTION = {0, 1};
    private String mUpdateInfo;
    private LinearLayout mContainer;
    /**
     * Stat fields sent as "path_date". The success callback clears it after recording, so
     * onDestroy records only what was added later.
     */
    private HashMap<String, Object> mRecord = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the presented info when it is non-empty; otherwise it falls back to the manual info
        // and sets four preference flags to true.
        if (!TextUtils.isEmpty(PrefUtil.getKeyString("app_updater_info", null))) {
            mUpdateInfo = PrefUtil.getKeyString("app_updater_info", null);
            mIsPresentated = true;
        } else {
            mUpdateInfo = PrefUtil.getKeyString("app_updater_info_manual", null);
            PrefUtil.setKey("app_updater_setting_manual_new", true);
            PrefUtil.setKey("need_update_super_dialer_container", true);
            PrefUtil.setKey("app_updater_menu", true);
            PrefUtil.setKey("app_updater_setting", true);
        }
        mRecord.put("info_from_presentation", mIsPresentated);
        mAppUpdater = new AppUpdaterNew(this);
        View view = SkinManager.getInst().inflate(this, com.zenvafen.matrix_battery.R.layout.scr_update);
        setContentView(view);
        mContainer = (LinearLayout) view.findViewById(com.zenvafen.matrix_battery.R.id.container);
        FuncBarSecondaryView funcBar = (FuncBarSecondaryView) this.findViewById(R.id.funcbar_secondary);
        funcBar.findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);
        createUpdateView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An empty map means nothing new has happened since the last record (for example, a
        // download finished and nothing followed), so recording is skipped.
        if (mRecord.size() > 0) {
            Set<String> set = mRecord.keySet();
            for (String key : set) {
                TLog.i("chao", key + "|||" + mRecord.get(key));
            }
            StatRecorder.record("path_date", mRecord);
        }
    }

    private void createUpdateView() {
        try {
            // Malformed JSON throws JSONException. An element that is not an object makes
            // optJSONObject return null, so the UpdateInfo constructor throws
            // NullPointerException. Both are caught below, where the error is recorded, a toast is
            // shown and the screen closes.
            JSONArray updateInfoArray = new JSONArray(mUpdateInfo);
            for (int i = 0; i < updateInfoArray.length(); i++) {
                JSONObject jsonInfo = updateInfoArray.optJSONObject(i);
                UpdateInfo updateInfo = new UpdateInfo(jsonInfo);
                View updateView = SkinManager.getInst().inflate(this, com.zenvafen.matrix_battery.R.layout.comp_update);
                UpdateProgressBar actionView = (UpdateProgressBar) updateView.findViewById(R.id.action);
                // The index-based id lets mClickListener recognise the button, and the tag carries
                // the entry's UpdateInfo to the click handler.
                actionView.setId(ID_ACTION[i]);
                actionView.setTag(updateInfo);
                actionView.setOnClickListener(mClickListener);
                mActionList.add(actionView);
                actionView.setProgressDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.progress_airship));
                actionView.setSecondDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.progress_cloud));
                TextView dateView = (TextView) updateView.findViewById(com.zenvafen.matrix_battery.R.id.date);
                final LinearLayout content = (LinearLayout) updateView.findViewById(R.id.content);
                View title = updateView.findViewById(com.zenvafen.matrix_battery.R.id.layout_title);
                final ImageView arrow = (ImageView) updateView.findViewById(R.id.arrow);
                // Beta entries get a green background and vertical padding; createContentView also
                // colours their starred lines green.
                if ("beta".equals(updateInfo.type)) {
                    int top_and_bottom_padding = DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.dlg_standard_one_half_padding);
                    actionView.setBackgroundDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.green_button_bg));
                    actionView.setPadding(0, top_and_bottom_padding, 0, top_and_bottom_padding);
                }
                actionView.setText(updateInfo.title);
                dateView.setText(updateInfo.date);
                createContentView(content, updateInfo.content, updateInfo.type);
                // Toggles the notes. Expanding runs a 200 ms expand animation and switches to the
                // active arrow; collapsing hides the notes at once with no animation.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (content.getVisibility() == View.GONE) {
                            content.setVisibility(View.VISIBLE);
                            Animation expand = AnimationUtil.createExpandAnimation(content, 200);
                            content.startAnimation(expand);
                            arrow.setImageDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.history_version_detail_active));
                        } else {
                            arrow.setImageDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.history_version_detail_normal));
                            content.setVisibility(View.GONE);
                        }
                    }
                });
                // When there is only one entry, its title click is fired once so the toggle runs
                // without user action.
                if (updateInfoArray.length() == 1) {
                    title.performClick();
                }
                mContainer.addView(updateView, LayoutParaUtil.wrapPara());
            }
        } catch (JSONException | NullPointerException e) {
            StatRecorder.recordCustomEvent("app_update_info_is_null_exception");
            ToastUtil.showMessage(AppUpdateActivity.this, getResources().getString(com.zenvafen.matrix_battery.R.string.app_update_error_hint), Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Turns a JSON object of notes into ordered text lines. Each key becomes "key  value", and its
     * first character, read as a digit, gives the line position. A JSONException is only logged,
     * which leaves the container with whatever lines were already added.
     */
    @SuppressLint("UseSparseArrays")
    private void createContentView(LinearLayout container, String infoString, String type) {
        try {
            int titleColor;
            if ("beta".equals(type)) {
                titleColor = SkinManager.getInst().getColor(R.color.green_500);
            } else {
                titleColor = SkinManager.getInst().getColor(R.color.light_blue_600);
            }
            JSONObject infoJson = new JSONObject(infoString);
            Iterator<String> iterator = infoJson.keys();
            HashMap<Integer, TextView> contentMap = new HashMap<Integer, TextView>();
            while (iterator.hasNext()) {
                TextView contentText = getContentTextView(titleColor);
                String key = iterator.next();
                String value = infoJson.optString(key);
                String content;
                // A trailing '*' marks a highlighted line. For example, key "3*" with value
                // "Faster" gives "3  Faster" in the title colour at position 2.
                if (key.endsWith("*")) {
                    contentText.setTextColor(titleColor);
                    content = String.format("%s  %s", key.substring(0, key.length() - 1), value);
                } else {
                    content = String.format("%s  %s", key, value);
                }
                // Positions are zero-based: a key starting with "1" goes to index 0. Keys sharing
                // a first digit replace each other in the map.
                int location = Integer.valueOf(key.substring(0, 1)) - 1;
                contentText.setText(content);
                contentMap.put(location, contentText);
            }
            // Adds the lines by index 0 to size-1. This matches the key order only when the first
            // digits run from 1 with no gaps.
            for (int i = 0; i < contentMap.size(); i++) {
                container.addView(contentMap.get(i), LayoutParaUtil.wrapVertical());
            }
        } catch (JSONException e) {
            TLog.printStackTrace(e);
        }
    }
    /**
     * Builds one multi-line notes row. The size is applied in raw pixels from a dimension
     * resource, with top padding to separate rows.
     */
    private TextView getContentTextView(int color) {
        TextView contentText = new TextView(AppUpdateActivity.this);
        contentText.setLayoutParams(LayoutParaUtil.wrapVertical());
        contentText.setSingleLine(false);
        contentText.setTextColor(getResources().getColor(com.zenvafen.matrix_battery.R.color.dialog_alt_one_color));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getDimen(R.dimen.basic_text_size_6));
        contentText.setPadding(0, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.dlg_container_text_padding), 0, 0);
        return contentText;
    }
    /**
     * One listener for the back button and for the action buttons. Back closes the screen before
     * any id switch is reached.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.funcbar_back) {
                finish();
                return;
            }
            // action buttons carry the ids from ID_ACTION
            switch (id) {
                case 0:
                case 1:
                    // The tag set in createUpdateView gives this button's entry. The callback
                    // captures it to restore the button title afterwards.
                    final UpdateInfo info = (UpdateInfo) v.getTag();
                    mCurrentAction = (UpdateProgressBar) v;
                    AppUpdaterNew.UpdateCallback callback = new AppUpdaterNew.UpdateCallback() {
                        @Override
                        public void onDownloadStart() {
                            // The "in progress" prefix is added only if it is missing, so repeated
                            // start events don't stack it. Progress resets to 0 and all buttons
                            // are disabled.
                            String previousString = mCurrentAction.getText().toString();
                            if (!previousString.startsWith(getString(com.zenvafen.matrix_battery.R.string.presentation_ing))) {
                                mCurrentAction.setText(String.format("%s%s", getString(com.zenvafen.matrix_battery.R.string.presentation_ing), previousString));
                            }
                            mCurrentAction.setProgress(0);
                            setDownloadStatus(false);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            mCurrentAction.setProgress(progress);
                        }

                        @Override
                        public void onDownloadSuccess() {
                            // Restores the plain title and re-enables the buttons after 1000 ms.
                            // It then records the stats with download_finish.
                            mCurrentAction.setText(info.title);
                            UiThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    setDownloadStatus(true);
                                }
                            }, 1000);
                            mRecord.put("download_finish", info.version);
                            // Records a copy so that the clear() below cannot change the map
                            // handed to StatRecorder.
                            HashMap<String, Object> record = new HashMap<>(mRecord);
                            Set<String> set = record.keySet();
                            for (String key : set) {
                                TLog.i("chao", key + "|||" + record.get(key));
                            }
                            StatRecorder.record("path_date", record);
                            mRecord.clear();
                        }

                        @Override
                        public void onDownloadFailed() {
                            mCurrentAction.setText(info.title);
                            UiThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    setDownloadStatus(true);
                                }
                            }, 1000);
                        }

                        @Override
                        public void onDownloadCanceled() {
                            // Unlike success or failure, a cancel re-enables the buttons at once,
                            // with no delay.
                            mCurrentAction.setText(info.title);
                            setDownloadStatus(true);
                        }
                    };
                    // The stats entry is written after the download call, keyed by the version of
                    // the entry that was clicked.
                    mAppUpdater.download(info.url, false, callback);
                    mRecord.put("download_start", info.version);
                    // This is re-added because an earlier successful download may have cleared the
                    // record.
                    mRecord.put("info_from_presentation", mIsPresentated);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Enables or disables every action button together. Disabled buttons get background alpha 77
     * of 255, about 30% opacity; enabled ones are fully opaque.
     */
    private void setDownloadStatus(boolean status){
        for (UpdateProgressBar bar:mActionList){
            bar.getBackground().setAlpha(status?255:77);
            bar.setEnabled(status);
        }
    }
}
