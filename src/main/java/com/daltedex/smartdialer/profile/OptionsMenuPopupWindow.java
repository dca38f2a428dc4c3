/*
 * Shows a drop-down options menu for a profile as a popup that holds a vertical list. show()
 * validates the given ProfileExtra, hands it to the adapter to build the option labels, and then
 * places the popup below the anchor. Each row keeps its label, and its click handler dispatches on
 * that label to one of three actions: open a report page, show a block dialog (which finishes the
 * host Activity once blocking completes), or open group admin options. The adapter's stored extra
 * supplies the user id and group data to those handlers, so updateData must run before any row is
 * bound or clicked.
 */
package com.daltedex.smartdialer.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.personalprofile.ProfileExtra;
import com.daltedex.andes.ui.activity.profile.ProfileDetailReportActivity;
import com.daltedex.andes.utils.DialogUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.WrapLinearLayoutManager;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.battery.utils.DimentionUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsMenuPopupWindow extends PopupWindow {

    private static final String TAG = "OptionsMenuPopupWindow";

    private Context mContext;
    private OptionsAdapter mOptionsAdapter;

    public OptionsMenuPopupWindow(Context context) {
        super(context);

        mContext = context;

        // Both dimensions wrap the list, so the popup's size follows its two or three rows.
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = new RecyclerView(context);
        WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The row count changes between two and three depending on the extra, so the list is not
        // declared fixed-size.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOptionsAdapter = new OptionsAdapter();
        recyclerView.setAdapter(mOptionsAdapter);
        setContentView(recyclerView);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.option_menu_bg));
        setOutsideTouchable(false);
        // A focusable popup receives key events such as back while it is shown.
        setFocusable(true);
    }

    public void show(View anchor, ProfileExtra extra) {
        TLog.i(TAG, "show : extra=[%s]", extra);

        // The click handlers read userId, so without one nothing is shown; the isShowing check
        // stops a second show from rebinding the rows under an open menu.
        if (extra == null || TextUtils.isEmpty(extra.userId) || isShowing()) {
            return;
        }

        try {
            mOptionsAdapter.updateData(extra);
            int popupWidth = DimentionUtil.dp2px(130);
            // The offset aligns the popup's right edge with the option button: for example, with a
            // 48dp button and an 8dp margin, xOff = 48 - 130 - 8 = -90dp, so the 130dp popup ends
            // 8dp inside the button's right edge.
            int xOff = DimentionUtil.getDimen(R.dimen.contact_main_option_button_width) - popupWidth - DimentionUtil.getDimen(R.dimen.contact_main_option_menu_margin_right);
            showAsDropDown(anchor, xOff, 0);
        } catch (Throwable t) {
            return;
        }
    }

    private class OptionsAdapter extends RecyclerView.Adapter {

        /**
         * Kept so row clicks can read userId and pass the whole extra to the admin screen.
         */
        private ProfileExtra mExtra;
        private List<String> mDatas = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HolderOptions(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_option_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HolderOptions) {
                ((HolderOptions) holder).bindHolder(mDatas.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Replaces the whole list on each call and refreshes every row, so no rows from a previous
         * extra survive.
         */
        public void updateData(ProfileExtra extra) {
            mExtra = extra;
            mDatas.clear();
            // The third option is added only when fromWhere is 15 and groupId is non-empty;
            // otherwise the menu has two rows.
            mDatas.addAll(genDatas(extra.fromWhere == 15 && !TextUtils.isEmpty(extra.groupId)));
            notifyDataSetChanged();
        }

        /**
         * The two fixed labels always come first, in this order, and the optional third is
         * appended last.
         */
        private List<String> genDatas(boolean isGroupAdmin) {
            List<String> datas = new ArrayList<>();
            datas.add("举报");
            datas.add("拉黑");
            if (isGroupAdmin) {
                datas.add("管理");
            }
            return datas;
        }

        private class HolderOptions extends HolderBase<String> implements View.OnClickListener {

            private TextView mTitle;
            private TextView mIcon;
            /**
             * The bound label, which onClick compares against the same literals as genDatas, so
             * the two must stay in sync.
             */
            private String mData;

            public HolderOptions(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.option_title);
                mIcon = (TextView) itemView.findViewById(R.id.option_icon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void bindHolder(String s) {
                super.bindHolder(s);

                mData = s;
                mTitle.setText(s);
                // The icon is a glyph drawn in an icon typeface chosen per label; a label matching
                // none of these leaves the icon view unchanged.
                if (TextUtils.equals(s, "举报")) {
                    mIcon.setText("T");
                    mIcon.setTypeface(TouchPalTypeface.ICON3_V6);
                } else if (TextUtils.equals(s, "拉黑")) {
                    mIcon.setText("5");
                    mIcon.setTypeface(TouchPalTypeface.ICON3_V6);
                } else if (TextUtils.equals(s, "管理")) {
                    mIcon.setText("E");
                    mIcon.setTypeface(TouchPalTypeface.ICON2_V6);
                }
            }

            @Override
            public void onClick(View v) {
                if (TextUtils.equals(mData, "举报")) {
                    Intent intent = new Intent(v.getContext(), ProfileDetailReportActivity.class);
                    // The report page receives a JSON string holding the profile's user id and a
                    // fixed source of "profile", under the "content" extra.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", mExtra.userId);
                    jsonObject.put("from", "profile");

                    intent.putExtra("type", "PAGE_REPORT");
                    intent.putExtra("content", jsonObject.toJSONString());

                    v.getContext().startActivity(intent);

                    // The menu closes only after the report page has been started.
                    dismiss();
                } else if (TextUtils.equals(mData, "拉黑")) {
                    // The callback finishes the host Activity once the user is blocked, so the
                    // profile page closes along with its menu.
                    DialogUtils.showPushBlackDialog(mContext, mExtra.userId, new DialogUtils.PushBlackCallBack() {
                        @Override
                        public void onBlack() {
                            if (mContext != null && mContext instanceof Activity) {
                                ((Activity) mContext).finish();
                            }
                        }
                    });
                } else if (TextUtils.equals(mData, "管理")) {
                    // The group admin screen gets the full extra, including the groupId that made
                    // this option appear.
                    v.getContext().startActivity(GroupAdminOptionActivity.getStartIntent(mExtra));
                    dismiss();
                }
            }
        }
    }
}
