/*
 * Builds several screens and list rows as view trees in code, each from its own public static
 * getter that takes only a Context and returns the root View. Each getter reads the screen density
 * from that Context, creates the views with their constructors and gives each one layout params,
 * an id, and colors or drawables from the SkinManager singleton. It attaches children to their
 * parent and then runs the inflation-finished hook through the reflective helper: first on each
 * child as it is attached, then on each container once its children are in place, and on the root
 * last. Callers later find the views by their resource ids. Many views start GONE or INVISIBLE, so
 * callers have to make them visible by id.
 */
package com.daltedex.smartdialer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ProfilePhotoView;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.hometown.views.VideoTaskView;
import com.daltedex.smartdialer.touchlife.view.DiscoverTabsView;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.daltedex.smartdialer.v6.MessageBadgeView;
import com.daltedex.smartdialer.v6.TPDTabButton;
import com.daltedex.smartdialer.websearch.WebSearchViewPager;
import com.daltedex.smartdialer.widget.CustomCheckedTextView;
import com.daltedex.smartdialer.widget.ListCheckItem;
import com.daltedex.smartdialer.widget.RefreshButton;

import java.lang.reflect.Method;

/**
 * Builds views with their constructors instead of inflating them from XML.
 */

public class NewL {
    /**
     * Cached reflective handle to View.onFinishInflate. It is null until the first lookup in
     * onFinishInflate(View) assigns it, and every later call from any of the builders below reuses
     * it.
     */
    private static Method sOnFinishInflate;

    /**
     * Runs a view's protected onFinishInflate hook, so code that runs when XML inflation finishes
     * also runs for views built here. Any exception from the lookup or the call is caught and
     * printed, so the builder carries on and still returns its tree, but that view never gets the
     * callback. If getDeclaredMethod throws, the field stays null and the next call tries the
     * lookup again.
     */
    private static void onFinishInflate(View view) {
        try {
            // onFinishInflate() is not public, so it is looked up and invoked via reflection
            if (sOnFinishInflate == null) {
                // The method is looked up on View.class because that is where it is declared;
                // getMethod would only find public methods, and getDeclaredMethod on a subclass
                // would miss inherited ones.
                sOnFinishInflate = View.class.getDeclaredMethod("onFinishInflate");
                sOnFinishInflate.setAccessible(true);
            }
            // Method.invoke dispatches virtually, so an override in the view's own class (a custom
            // view's onFinishInflate) runs, not just View's version.
            sOnFinishInflate.invoke(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen RelativeLayout of overlays: a reward bar at the top, a lock-screen hint
     * box, a bottom-right red-packet column with a countdown, and a gold egg. Each overlay starts
     * GONE except the red-packet column itself, whose images all start GONE, so nothing shows
     * until the caller reveals views by id.
     */
    public static View getActivityFindNewsList2(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        // Pixel sizes below are dp values times density, cast with (int), which truncates. For
        // example 44dp at density 2.75 gives 121 px, and 15dp at density 1.5 gives 22 px, not
        // 22.5.
        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout rootView = new RelativeLayout(context);
        // -1 is MATCH_PARENT for both width and height. Plain MarginLayoutParams are used because
        // the parent is not known here, and a parent's addView converts params it does not accept.
        rootView.setLayoutParams(new MarginLayoutParams(-1, -1));
        rootView.setId(com.zenvafen.matrix_battery.R.id.container);

        RelativeLayout rLayRewards = new RelativeLayout(context);
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(-1, (int) (44.0F * density));
        // The -1 passed as a rule argument is RelativeLayout.TRUE, which turns on a
        // parent-relative rule. Sibling-relative rules such as RIGHT_OF instead pass the sibling's
        // id.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        rLayRewards.setLayoutParams(params);
        rLayRewards.setId(com.zenvafen.matrix_battery.R.id.reward_bar);
        // GONE removes the bar from layout completely, so it takes no height until the caller
        // shows it through the reward_bar id.
        rLayRewards.setVisibility(View.GONE);
        rLayRewards.setGravity(Gravity.CENTER_VERTICAL);
        rootView.addView(rLayRewards);

        ImageView imgRewardsPoster = new ImageView(context);
        params = new RelativeLayout.LayoutParams((int) (24.0F * density), (int) (24.0F * density));
        params.setMargins((int) (16.0F * density), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        imgRewardsPoster.setLayoutParams(params);
        imgRewardsPoster.setId(com.zenvafen.matrix_battery.R.id.news_reward_icon);
        imgRewardsPoster.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.icon_lockscreen_guide_redpacket));
        rLayRewards.addView(imgRewardsPoster);
        // The hook runs on each child right after it is attached and on a container only after all
        // its children (the bar at 110). This way a parent's hook sees its full child list, in the
        // same bottom-up order XML inflation uses.
        onFinishInflate(imgRewardsPoster);

        TextView txtRewards = new TextView(context);
        params = new RelativeLayout.LayoutParams(-1, -1);
        params.setMargins((int) (8.0F * density), 0, 0, 0);
        // RIGHT_OF finds the icon by news_reward_icon, so that id must stay on the icon. With
        // MATCH_PARENT width the text fills the space from 8dp right of the 24dp icon to the bar's
        // right edge.
        params.addRule(RelativeLayout.RIGHT_OF, com.zenvafen.matrix_battery.R.id.news_reward_icon);
        txtRewards.setLayoutParams(params);
        txtRewards.setId(com.zenvafen.matrix_battery.R.id.news_reward_text);
        txtRewards.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.orange_red_300));
        // The size is in raw pixels computed from density, so it follows screen density but not
        // the user's font-scale setting, as an sp size would. 14dp at density 3 gives a 42 px
        // font.
        txtRewards.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14.0F * density));
        txtRewards.setGravity(Gravity.CENTER_VERTICAL);
        rLayRewards.addView(txtRewards);
        onFinishInflate(txtRewards);

        TextView rewardClose = new TextView(context);
        params = new RelativeLayout.LayoutParams((int) (44.0F * density), (int) (44.0F * density));
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rewardClose.setLayoutParams(params);
        rewardClose.setId(com.zenvafen.matrix_battery.R.id.news_redpacket_close);
        rewardClose.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.orange_red_300));
        // Unlike the 14dp label, this size comes from a dimension resource through
        // DimentionUtil.getTextSize and is still applied in pixel units.
        rewardClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.basic_text_size_24));
        rewardClose.setGravity(Gravity.CENTER);
        rLayRewards.addView(rewardClose);
        onFinishInflate(rewardClose);

        onFinishInflate(rLayRewards);

        RelativeLayout rLayLock = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams((int) (100.0F * density), (int) (100.0F * density));
        // ABOVE names red_packet_container, a sibling added later at 160. RelativeLayout resolves
        // sibling rules by id at measure time, so add order does not matter, but the hint box
        // moves if that id is changed or removed.
        params.addRule(RelativeLayout.ABOVE, com.zenvafen.matrix_battery.R.id.red_packet_container);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rLayLock.setLayoutParams(params);
        rLayLock.setId(com.zenvafen.matrix_battery.R.id.rLay_lock_screen_hint);
        rLayLock.setVisibility(View.GONE);
        rootView.addView(rLayLock);

        ImageView btnHint = new ImageView(context);
        // The 90dp image sits inside the 100dp box, leaving 10dp of the box free on each axis.
        params = new RelativeLayout.LayoutParams((int) (90.0F * density), (int) (90.0F * density));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        btnHint.setLayoutParams(params);
        btnHint.setId(com.zenvafen.matrix_battery.R.id.btn_lock_screen_hint);
        btnHint.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.lock_screen_hint_button));
        rLayLock.addView(btnHint);
        onFinishInflate(btnHint);

        LinearLayout linearLayout = new LinearLayout(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        // This row has no RelativeLayout rules, so it starts at the box's top-left, pushed 38dp
        // down by its top margin. It is added after the hint image, so it draws over that image.
        params.setMargins(0, (int) (38.0F * density), (int) (density * 26.0F), 0);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rLayLock.addView(linearLayout);

        TextView percent = new TextView(context);
        percent.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        percent.setId(com.zenvafen.matrix_battery.R.id.txt_dlg_lockscreen_hint_percent);
        // A literal packed color int, not a skin color, so this text keeps the same color when the
        // SkinManager skin changes; the "%" sign at 151 does the same.
        percent.setTextColor(-449536);
        // The text starts as "90" and the caller can replace it through
        // txt_dlg_lockscreen_hint_percent.
        percent.setText("90");
        percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0F * density));
        linearLayout.addView(percent);
        onFinishInflate(percent);

        TextView unit = new TextView(context);
        unit.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        unit.setId(com.zenvafen.matrix_battery.R.id.txt_dlg_lockscreen_hint_symbol);
        unit.setTextColor(-240611);
        unit.setText("%");
        // The % sign is 10dp against 24dp digits. A horizontal LinearLayout aligns children on
        // their text baselines by default, so the small sign sits on the digits' baseline instead
        // of at the top.
        unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10.0F * density));
        linearLayout.addView(unit);
        onFinishInflate(unit);

        onFinishInflate(linearLayout);
        onFinishInflate(rLayLock);

        RelativeLayout redPacketContainer = new RelativeLayout(context);
        // The width comes from a dimension resource. WRAP_CONTENT height lets the column grow to
        // hold the countdown and a packet image, and the 104dp bottom margin lifts the whole
        // column above the screen's bottom edge.
        params = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_animation_width),
                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, (int) (104.0F * density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        redPacketContainer.setLayoutParams(params);
        redPacketContainer.setId(com.zenvafen.matrix_battery.R.id.red_packet_container);
        // The 8dp right padding insets every child of the column from its right edge.
        redPacketContainer.setPadding(0, 0, (int) (8.0F * density), 0);
        rootView.addView(redPacketContainer);

        // The countdown group starts GONE. The packet image at 212 is placed BELOW it, so the
        // packet's position changes when this group is shown.
        RelativeLayout redPacketCountdownContainer = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        redPacketCountdownContainer.setLayoutParams(params);
        redPacketCountdownContainer.setId(com.zenvafen.matrix_battery.R.id.red_packet_countdown_container);
        redPacketCountdownContainer.setVisibility(View.GONE);
        redPacketContainer.addView(redPacketCountdownContainer);

        ImageView redPacketRectangle = new ImageView(context);
        params = new RelativeLayout.LayoutParams((int) (density * 64.0F), (int) (22.0F * density));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        redPacketRectangle.setLayoutParams(params);
        redPacketRectangle.setId(com.zenvafen.matrix_battery.R.id.red_packet_rectangle_2);
        redPacketRectangle.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.redpacket_countdown_background));
        // CENTER_INSIDE only scales the drawable down to fit the 64x22dp box, never up, and keeps
        // it centered.
        redPacketRectangle.setScaleType(ScaleType.CENTER_INSIDE);
        redPacketCountdownContainer.addView(redPacketRectangle);
        onFinishInflate(redPacketRectangle);

        TextView redPacketCountdown = new TextView(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.setMargins(0, (int) (3.0F * density), (int) (8.0F * density), 0);
        // Aligning right and top edges with red_packet_rectangle_2 lays the text over the
        // rectangle. With ALIGN_RIGHT the 8dp right margin moves the text inward from the
        // rectangle's right edge, and the 3dp top margin moves it down from its top edge.
        params.addRule(RelativeLayout.ALIGN_RIGHT, com.zenvafen.matrix_battery.R.id.red_packet_rectangle_2);
        params.addRule(RelativeLayout.ALIGN_TOP, com.zenvafen.matrix_battery.R.id.red_packet_rectangle_2);
        redPacketCountdown.setLayoutParams(params);
        redPacketCountdown.setId(com.zenvafen.matrix_battery.R.id.red_packet_countdown);
        redPacketCountdown.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.red_500));
        // The text starts as "59:59" until the caller updates red_packet_countdown.
        redPacketCountdown.setText("59:59");
        redPacketCountdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12.0F * density));
        redPacketCountdown.setGravity(Gravity.CENTER_HORIZONTAL);
        // This keeps the current family and makes it bold.
        redPacketCountdown.setTypeface(Typeface.create(redPacketCountdown.getTypeface(), Typeface.BOLD));
        redPacketCountdownContainer.addView(redPacketCountdown);
        onFinishInflate(redPacketCountdown);

        onFinishInflate(redPacketCountdownContainer);

        ImageView imgRedPacket = new ImageView(context);
        params = new RelativeLayout.LayoutParams(
                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_width),
                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_height));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // When the countdown container is GONE, RelativeLayout follows that container's own BELOW
        // rule instead. It has none, so the packet image moves up to the column's top; when the
        // container is visible, the image sits just under it.
        params.addRule(RelativeLayout.BELOW, com.zenvafen.matrix_battery.R.id.red_packet_countdown_container);
        imgRedPacket.setLayoutParams(params);
        imgRedPacket.setId(com.zenvafen.matrix_battery.R.id.red_packet);
        // The feed packet and the lock-screen packet below share the same drawable and size, and
        // both start GONE. The lock-screen one is clickable and centered in the column rather than
        // placed below the countdown.
        imgRedPacket.setVisibility(View.GONE);
        imgRedPacket.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.feeds_red_packet));
        imgRedPacket.setScaleType(ScaleType.CENTER_INSIDE);
        redPacketContainer.addView(imgRedPacket);
        onFinishInflate(imgRedPacket);

        ImageView imgLockScreenRedPacket = new ImageView(context);
        params = new RelativeLayout.LayoutParams(
                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_width),
                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_height));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imgLockScreenRedPacket.setLayoutParams(params);
        imgLockScreenRedPacket.setId(com.zenvafen.matrix_battery.R.id.lockscreen_guide_red_packet);
        imgLockScreenRedPacket.setClickable(true);
        imgLockScreenRedPacket.setVisibility(View.GONE);
        imgLockScreenRedPacket.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.feeds_red_packet));
        imgLockScreenRedPacket.setScaleType(ScaleType.CENTER_INSIDE);
        redPacketContainer.addView(imgLockScreenRedPacket);
        onFinishInflate(imgLockScreenRedPacket);

        onFinishInflate(redPacketContainer);

        ImageView imgGoldEgg = new ImageView(context);
        // The gold egg reuses the red packet's width and height dimensions, so the two images are
        // the same size.
        int goldeggWidth = DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_width);
        int goldeggHeight = DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.feeds_red_packet_height);
        params = new RelativeLayout.LayoutParams(goldeggWidth, goldeggHeight);
        // The egg is inset 10dp from the right and 94dp from the bottom, 10dp lower than the
        // column's 104dp bottom margin. At density 2 these are 188 px and 208 px.
        params.setMargins(0, 0, (int) (10.0F * density), (int) (density * 94.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        imgGoldEgg.setLayoutParams(params);
        imgGoldEgg.setId(com.zenvafen.matrix_battery.R.id.gold_egg);
        imgGoldEgg.setClickable(true);
        imgGoldEgg.setVisibility(View.GONE);
        imgGoldEgg.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.gold_egg));
        // CENTER_CROP fills the whole box and crops any overflow, unlike the CENTER_INSIDE
        // packets, which may leave empty space.
        imgGoldEgg.setScaleType(ScaleType.CENTER_CROP);
        rootView.addView(imgGoldEgg);
        onFinishInflate(imgGoldEgg);

        // The root's hook runs last, after every descendant has been attached and finished.
        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds one tab-bar button: two images at the same top-center spot, one of them for the
     * has-push state, plus a count badge pinned to the first image's bottom-left. The skin's white
     * text color is applied only to the badge.
     */
    public static View getBtnTabBar(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        TPDTabButton rootView = new TPDTabButton(context);
        rootView.setLayoutParams(new MarginLayoutParams(-1, -1));

        ImageView imgTabBtn = new ImageView(context);
        // Both images get identical RelativeLayout params, so they overlap in the same place, and
        // the caller decides which one is visible by id.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        imgTabBtn.setLayoutParams(params);
        imgTabBtn.setId(com.zenvafen.matrix_battery.R.id.tpd_tab_btn_image);
        rootView.addView(imgTabBtn);
        onFinishInflate(imgTabBtn);

        ImageView imgTabBtnWhenPush = new ImageView(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        imgTabBtnWhenPush.setLayoutParams(params);
        imgTabBtnWhenPush.setId(com.zenvafen.matrix_battery.R.id.tpd_tab_btn_image_when_has_push);
        rootView.addView(imgTabBtnWhenPush);
        onFinishInflate(imgTabBtnWhenPush);

        TextView txtRedDot = new TextView(context);
        // The badge height comes from a dimension resource while its width wraps its text, so a
        // longer count gives a wider badge but not a taller one.
        params = new RelativeLayout.LayoutParams(-2, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.tabbar_redhot_count_height));
        params.setMargins(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.tabbar_red_hint_margin_left),
                          0,
                          0,
                          DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.tabbar_redhot_margin_bottom));
        // With ALIGN_LEFT and ALIGN_BOTTOM on tpd_tab_btn_image, the left margin moves the badge
        // right from the image's left edge and the bottom margin lifts it up from the image's
        // bottom edge.
        params.addRule(RelativeLayout.ALIGN_LEFT, com.zenvafen.matrix_battery.R.id.tpd_tab_btn_image);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, com.zenvafen.matrix_battery.R.id.tpd_tab_btn_image);
        txtRedDot.setLayoutParams(params);
        txtRedDot.setId(com.zenvafen.matrix_battery.R.id.tpd_tab_btn_red_dot);
        // INVISIBLE rather than GONE keeps the badge measured and laid out, so showing it later
        // does not shift anything; the caller sets VISIBLE through tpd_tab_btn_red_dot.
        txtRedDot.setVisibility(View.INVISIBLE);
        txtRedDot.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.white));
        // The badge's text size comes from a dimension in another module's resource class, not
        // from the one most views here use.
        txtRedDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_8));
        txtRedDot.setGravity(Gravity.CENTER);
        rootView.addView(txtRedDot);
        onFinishInflate(txtRedDot);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds the function bar: a full-width centered title with a horizontal row of controls laid
     * over it. The row holds back, close text, a flexible gap, a city label, font-size, share and
     * shortcut icons, setting, a service icon with a count point, and refresh. Several of these
     * start GONE, so the caller shows the ones each page needs by id.
     */
    public static View getCompFuncbarWebsearch(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout rootView = new RelativeLayout(context);
        // The root's height is funcbar_height and its top padding pushes every child down by
        // funcbar_top_padding. The tools row at 325 is also given the full funcbar_height.
        rootView.setLayoutParams(new MarginLayoutParams(-1, DimentionUtil.getDimen(com.daltedex.battery.R.dimen.funcbar_height)));
        rootView.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.funcbar_bg));
        rootView.setPadding(0, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_top_padding), 0, 0);

        TextView funcbarText = new TextView(context);
        funcbarText.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        funcbarText.setId(com.zenvafen.matrix_battery.R.id.text);
        // The 105dp padding on both sides keeps the centered title out of the areas the buttons
        // use at either end. At density 3 the title gets the bar width minus 630 px before it
        // ellipsizes.
        funcbarText.setPadding((int) (105.0F * density), 0, (int) (105.0F * density), 0);
        funcbarText.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.funcbar_textcolor));
        funcbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_title_textsize));
        funcbarText.setSingleLine(true);
        // The single line with END ellipsis cuts a long title with a trailing ellipsis instead of
        // wrapping it into the fixed-height bar.
        funcbarText.setEllipsize(TruncateAt.END);
        funcbarText.setGravity(Gravity.CENTER);
        rootView.addView(funcbarText);
        onFinishInflate(funcbarText);

        // The row is added after the title, so it draws above it and receives touches first
        // wherever a control covers the title.
        LinearLayout funcbarTools = new LinearLayout(context);
        funcbarTools.setLayoutParams(new RelativeLayout.LayoutParams(-1, DimentionUtil.getDimen(com.daltedex.battery.R.dimen.funcbar_height)));
        funcbarTools.setOrientation(LinearLayout.HORIZONTAL);
        funcbarTools.setGravity(Gravity.CENTER_VERTICAL);
        rootView.addView(funcbarTools);

        // A null AttributeSet and defStyleAttr 0 leave the theme as the source of default
        // attribute values, so the items of funcbar_normal_icon_style take effect through the
        // ContextThemeWrapper.
        ImageView funcbarBack = new ImageView(new ContextThemeWrapper(context, com.zenvafen.matrix_battery.R.style.funcbar_normal_icon_style), null, 0);
        funcbarBack.setLayoutParams(new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1));
        funcbarBack.setId(com.daltedex.battery.R.id.funcbar_back);
        funcbarBack.setImageResource(com.daltedex.battery.R.drawable.navigation_goto_icon);
        // 7dp of padding on every side shrinks the area the back icon is drawn in within its
        // funcbar_backbtn_width slot.
        funcbarBack.setPadding(DimentionUtil.dp2px(7), DimentionUtil.dp2px(7), DimentionUtil.dp2px(7), DimentionUtil.dp2px(7));
        funcbarTools.addView(funcbarBack);
        onFinishInflate(funcbarBack);

        TextView txtFuncbarBack = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1);
        // In a horizontal LinearLayout only the vertical part of a child's layout gravity applies,
        // so CENTER here centers the label vertically in the bar's height.
        params.gravity = Gravity.CENTER;
        txtFuncbarBack.setLayoutParams(params);
        txtFuncbarBack.setId(com.daltedex.walkietalkie.R.id.funcbar_back_close);
        txtFuncbarBack.setVisibility(View.GONE);
        // A ColorStateList lets the text color change with view state, such as pressed or
        // disabled, which a single getColor value cannot do.
        txtFuncbarBack.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.funcbar_button_color));
        txtFuncbarBack.setText(com.zenvafen.matrix_battery.R.string.tl_back_close_text);
        txtFuncbarBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.tl_text_size_16));
        txtFuncbarBack.setGravity(Gravity.CENTER);
        funcbarTools.addView(txtFuncbarBack);
        onFinishInflate(txtFuncbarBack);

        Space spaceBtns = new Space(context);
        // The gap and the city label both have width 0 and weight 1, so they split the leftover
        // width equally. With 300 px left, each gets 150 px; while the city label is GONE, the gap
        // takes all 300 px and pushes the icons to the right end.
        params = new LinearLayout.LayoutParams(0, -1);
        params.weight = 1.0F;
        spaceBtns.setLayoutParams(params);
        funcbarTools.addView(spaceBtns);
        onFinishInflate(spaceBtns);

        TextView txtWeatherCity = new TextView(context);
        params = new LinearLayout.LayoutParams(0, -1);
        params.setMargins(0, 0, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.tl_index_city_margin_right), 0);
        params.weight = 1.0F;
        txtWeatherCity.setLayoutParams(params);
        txtWeatherCity.setId(com.zenvafen.matrix_battery.R.id.tl_index_city_choose);
        txtWeatherCity.setVisibility(View.GONE);
        // The city drawable goes on the left with its intrinsic bounds, so it keeps its natural
        // size beside the text.
        txtWeatherCity.setCompoundDrawablesWithIntrinsicBounds(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.funcbar_index_city), null, null, null);
        txtWeatherCity.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.funcbar_textcolor));
        txtWeatherCity.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_title_textsize));
        txtWeatherCity.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        funcbarTools.addView(txtWeatherCity);
        onFinishInflate(txtWeatherCity);

        TextView funcbarWebsearchFontsizeIcon = new TextView(context);
        // Each icon slot has the same funcbar_backbtn_width. Font-size, share and shortcut start
        // GONE and take no width until shown.
        params = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1);
        params.gravity = Gravity.CENTER;
        funcbarWebsearchFontsizeIcon.setLayoutParams(params);
        funcbarWebsearchFontsizeIcon.setId(com.zenvafen.matrix_battery.R.id.websearch_fontsize_btn);
        funcbarWebsearchFontsizeIcon.setVisibility(View.GONE);
        funcbarWebsearchFontsizeIcon.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.funcbar_button_color));
        funcbarWebsearchFontsizeIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_icon_text_size));
        funcbarWebsearchFontsizeIcon.setGravity(Gravity.CENTER);
        funcbarTools.addView(funcbarWebsearchFontsizeIcon);
        onFinishInflate(funcbarWebsearchFontsizeIcon);

        TextView funcbarWebsearchShareIcon = new TextView(context);
        params = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1);
        params.gravity = Gravity.CENTER;
        funcbarWebsearchShareIcon.setLayoutParams(params);
        funcbarWebsearchShareIcon.setId(com.zenvafen.matrix_battery.R.id.websearch_share_btn);
        funcbarWebsearchShareIcon.setVisibility(View.GONE);
        funcbarWebsearchShareIcon.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.funcbar_button_color));
        funcbarWebsearchShareIcon.setText(com.zenvafen.matrix_battery.R.string.share_icon);
        funcbarWebsearchShareIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_icon_text_size));
        funcbarWebsearchShareIcon.setGravity(Gravity.CENTER);
        funcbarTools.addView(funcbarWebsearchShareIcon);
        onFinishInflate(funcbarWebsearchShareIcon);

        TextView funcbarShortcutIcon = new TextView(context);
        params = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1);
        params.gravity = Gravity.CENTER;
        funcbarShortcutIcon.setLayoutParams(params);
        funcbarShortcutIcon.setId(com.zenvafen.matrix_battery.R.id.websearch_shortcut_btn);
        funcbarShortcutIcon.setVisibility(View.GONE);
        funcbarShortcutIcon.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.funcbar_button_color));
        funcbarShortcutIcon.setText(com.zenvafen.matrix_battery.R.string.shortcut_icon4);
        funcbarShortcutIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_icon_text_size));
        funcbarShortcutIcon.setGravity(Gravity.CENTER);
        funcbarTools.addView(funcbarShortcutIcon);
        onFinishInflate(funcbarShortcutIcon);

        TextView funcbarSetting = new TextView(context);
        // Unlike the slots above it, setting gets no visibility call, so it starts visible.
        funcbarSetting.setLayoutParams(new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1));
        funcbarSetting.setId(com.zenvafen.matrix_battery.R.id.setting);
        funcbarSetting.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.funcbar_button_color));
        funcbarSetting.setText(com.zenvafen.matrix_battery.R.string.setting_icon);
        funcbarSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_icon_text_size));
        funcbarSetting.setGravity(Gravity.CENTER);
        funcbarTools.addView(funcbarSetting);
        onFinishInflate(funcbarSetting);

        // The service icon slot is a clickable container with the skin's side-button background
        // and equal left and right padding from one dimension.
        RelativeLayout fuwuhaoIconLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.personal_center_funcbar_width), -1);
        fuwuhaoIconLayout.setLayoutParams(layoutParams);
        fuwuhaoIconLayout.setId(com.zenvafen.matrix_battery.R.id.fuwuhao_icon_layout);
        fuwuhaoIconLayout.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.funbar_sidebtn_right_none_bg));
        fuwuhaoIconLayout.setPadding(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.personal_center_funcbar_padding),
                                     0,
                                     DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.personal_center_funcbar_padding),
                                     0);
        fuwuhaoIconLayout.setClickable(true);
        funcbarTools.addView(fuwuhaoIconLayout);

        TextView txtFuwuhaoIcon = new TextView(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.personal_center_funcbar_avatar_size), DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.personal_center_funcbar_avatar_size));
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        txtFuwuhaoIcon.setLayoutParams(relativeParams);
        txtFuwuhaoIcon.setId(com.zenvafen.matrix_battery.R.id.fuwuhao);
        // Its text children are not clickable, so a tap on them falls through to the clickable
        // fuwuhao_icon_layout around them.
        txtFuwuhaoIcon.setFocusable(false);
        txtFuwuhaoIcon.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.funcbar_sidetextbtn_textcolor));
        txtFuwuhaoIcon.setText(com.zenvafen.matrix_battery.R.string.fuwuhao_icon4);
        txtFuwuhaoIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_2));
        txtFuwuhaoIcon.setGravity(Gravity.CENTER);
        fuwuhaoIconLayout.addView(txtFuwuhaoIcon);
        onFinishInflate(txtFuwuhaoIcon);

        TextView txtFuwuhaoPoint = new TextView(context);
        // The 15dp point badge lines up with the top of the fuwuhao text and sits at the
        // container's right edge, 5dp in from it on top of the container's right padding. It
        // starts GONE.
        relativeParams = new RelativeLayout.LayoutParams((int) (15.0F * density), (int) (15.0F * density));
        relativeParams.setMargins(0, 0, (int) (5.0F * density), 0);
        relativeParams.addRule(RelativeLayout.ALIGN_TOP, com.zenvafen.matrix_battery.R.id.fuwuhao);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        txtFuwuhaoPoint.setLayoutParams(relativeParams);
        txtFuwuhaoPoint.setId(com.zenvafen.matrix_battery.R.id.fuwuhao_point);
        txtFuwuhaoPoint.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.plugin_shape_buttom_stroke));
        txtFuwuhaoPoint.setFocusable(false);
        txtFuwuhaoPoint.setVisibility(View.GONE);
        txtFuwuhaoPoint.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.white));
        txtFuwuhaoPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (8.0F * density));
        txtFuwuhaoPoint.setGravity(Gravity.CENTER);
        fuwuhaoIconLayout.addView(txtFuwuhaoPoint);
        onFinishInflate(txtFuwuhaoPoint);

        onFinishInflate(fuwuhaoIconLayout);

        RefreshButton refreshButton = new RefreshButton(context);
        params = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.funcbar_backbtn_width), -1);
        // Only the CENTER_VERTICAL part of this gravity applies in the horizontal row; the refresh
        // button's horizontal place is fixed by its position as the last child.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        refreshButton.setLayoutParams(params);
        refreshButton.setId(com.zenvafen.matrix_battery.R.id.refresh);
        refreshButton.setVisibility(View.GONE);
        funcbarTools.addView(refreshButton);
        onFinishInflate(refreshButton);

        onFinishInflate(funcbarTools);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds a vertical wrapper with WRAP_CONTENT height. It holds an empty vertical
     * item_container that callers fill through its id, so the wrapper grows with the rows they
     * add.
     */
    public static View getEditPersonItemContainer(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new MarginLayoutParams(-1, -2));
        rootView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout item_container = new LinearLayout(context);
        item_container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        item_container.setId(com.zenvafen.matrix_battery.R.id.item_container);
        item_container.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(item_container);
        onFinishInflate(item_container);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds a navigation bar of funcbar_height: an avatar on the left, a tabs view across the
     * whole bar, a top strip holding a new-tag image, and a message badge at the right.
     */
    public static View getFragmentLiveHometownNavigation(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new MarginLayoutParams(-1, DimentionUtil.getDimen(com.daltedex.battery.R.dimen.funcbar_height)));
        rootView.setId(com.zenvafen.matrix_battery.R.id.navigation_bar);
        rootView.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.funcbar_bg));

        ProfilePhotoView pppvUserPhoto = new ProfilePhotoView(context);
        // The avatar is a dimen_36 square, 16 units in from the left by dimension resource, and
        // vertically centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.battery.R.dimen.dimen_36),
                                                                             DimentionUtil.getDimen(com.daltedex.battery.R.dimen.dimen_36));
        params.setMargins(DimentionUtil.getDimen(com.daltedex.battery.R.dimen.dimen_16), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        pppvUserPhoto.setLayoutParams(params);
        pppvUserPhoto.setId(com.zenvafen.matrix_battery.R.id.frag_tpd_hometown_avatar);
        rootView.addView(pppvUserPhoto);
        onFinishInflate(pppvUserPhoto);

        DiscoverTabsView discoverTabsView = new DiscoverTabsView(context);
        // The tabs view fills the whole bar and is added after the avatar, so it draws over the
        // avatar and receives touches there first.
        params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        discoverTabsView.setLayoutParams(params);
        discoverTabsView.setId(com.zenvafen.matrix_battery.R.id.host_custom_indicator);
        rootView.addView(discoverTabsView);
        onFinishInflate(discoverTabsView);

        FrameLayout videoRedParent = new FrameLayout(context);
        // This strip is full width, sits at the bar's top and takes its height from another
        // module's resource class. With no gravity set, FrameLayout puts the new-tag image at its
        // top-left.
        params = new RelativeLayout.LayoutParams(-1, DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.bibi_dimen_24));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        videoRedParent.setLayoutParams(params);
        rootView.addView(videoRedParent);

        ImageView imgVideoHot = new ImageView(context);
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.bibi_dimen_18),
                                                                                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.bibi_dimen_16));
        imgVideoHot.setLayoutParams(imgLayoutParams);
        imgVideoHot.setId(com.zenvafen.matrix_battery.R.id.img_video_hot);
        imgVideoHot.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.function_bar_new_tag));
        // Unlike most badges in this class, the new-tag image starts VISIBLE.
        imgVideoHot.setVisibility(View.VISIBLE);
        videoRedParent.addView(imgVideoHot);
        onFinishInflate(imgVideoHot);

        onFinishInflate(videoRedParent);

        MessageBadgeView messageBadgeView = new MessageBadgeView(context);
        // The message badge is 44dp wide, fills the bar's height and is inset 8dp from the right
        // edge.
        params = new RelativeLayout.LayoutParams((int) (44.0F * density), -1);
        params.setMargins(0, 0, (int) (8.0F * density), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        messageBadgeView.setLayoutParams(params);
        messageBadgeView.setId(com.zenvafen.matrix_battery.R.id.fragment_live_hometown_navigation_badge);
        rootView.addView(messageBadgeView);
        onFinishInflate(messageBadgeView);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds the floating video-task view. Its children carry FrameLayout params with RIGHT
     * gravity, so they stack in the same top-right area and later children draw over earlier ones.
     * At the start only the countdown box and its contents are visible; the two packet images, the
     * hint bubble and the box countdown start GONE.
     */
    public static View getLayoutTaskCenterVideoView(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        VideoTaskView rootView = new VideoTaskView(context);
        rootView.setLayoutParams(new MarginLayoutParams(-1, -1));

        ImageView imgRedParcket = new ImageView(context);
        FrameLayout.LayoutParams params;
        // Each icon and countdown box is a 60dp square; at density 2 that is 120 px on each side.
        params = new FrameLayout.LayoutParams((int) (60.0F * density), (int) (60.0F * density));
        params.gravity = Gravity.RIGHT;
        imgRedParcket.setLayoutParams(params);
        imgRedParcket.setId(com.zenvafen.matrix_battery.R.id.iv_redPackage);
        imgRedParcket.setVisibility(View.GONE);
        imgRedParcket.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.video_task_redpacket));
        rootView.addView(imgRedParcket);
        onFinishInflate(imgRedParcket);

        ImageView imgBoxRedParcket = new ImageView(context);
        params = new FrameLayout.LayoutParams((int) (60.0F * density), (int) (60.0F * density));
        params.gravity = Gravity.RIGHT;
        imgBoxRedParcket.setLayoutParams(params);
        imgBoxRedParcket.setId(com.zenvafen.matrix_battery.R.id.iv_box_redPackage);
        imgBoxRedParcket.setVisibility(View.GONE);
        imgBoxRedParcket.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.treasure_box_open_pop_icon));
        rootView.addView(imgBoxRedParcket);
        onFinishInflate(imgBoxRedParcket);

        LinearLayout hintLayout = new LinearLayout(context);
        params = new FrameLayout.LayoutParams(-2, (int) (38.0F * density));
        // The hint bubble sits 10dp down and 55dp in from the right edge, which places it mostly
        // to the left of the 60dp-wide icon column.
        params.setMargins(0, (int) (10.0F * density), (int) (55.0F * density), 0);
        params.gravity = Gravity.RIGHT;
        hintLayout.setLayoutParams(params);
        hintLayout.setId(com.zenvafen.matrix_battery.R.id.task_center_video_view_hint);
        hintLayout.setVisibility(View.GONE);
        hintLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootView.addView(hintLayout);

        TextView hintTxt = new TextView(context);
        // The bubble text is 30dp tall inside the 38dp row, with 8dp of horizontal padding around
        // its text.
        hintTxt.setLayoutParams(new LinearLayout.LayoutParams(-2, (int) (30.0F * density)));
        hintTxt.setId(com.zenvafen.matrix_battery.R.id.task_center_video_view_hint_txt);
        hintTxt.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.shape_bg_task_center_video_view_hint));
        hintTxt.setPadding((int) (8.0F * density), 0, (int) (8.0F * density), 0);
        hintTxt.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.white));
        hintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14.0F * density));
        hintTxt.setGravity(Gravity.CENTER_VERTICAL);
        hintLayout.addView(hintTxt);
        onFinishInflate(hintTxt);

        ImageView triangle = new ImageView(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-2, -2);
        params1.setMargins(0, 0, (int) (8.0F * density), 0);
        // The triangle gets an 8dp right margin as the last child of the row.
        params1.gravity = Gravity.RIGHT;
        triangle.setLayoutParams(params1);
        triangle.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.popup_triangle));
        hintLayout.addView(triangle);
        onFinishInflate(triangle);

        onFinishInflate(hintLayout);

        // The countdown box has no visibility call, so it starts visible while the other
        // right-edge items start GONE.
        RelativeLayout lv_redPackage_countdown = new RelativeLayout(context);
        params = new FrameLayout.LayoutParams((int) (60.0F * density), (int) (60.0F * density));
        params.gravity = Gravity.RIGHT;
        lv_redPackage_countdown.setLayoutParams(params);
        lv_redPackage_countdown.setId(com.zenvafen.matrix_battery.R.id.lv_redPackage_countdown);
        rootView.addView(lv_redPackage_countdown);

        ImageView redPackageBackground = new ImageView(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(-2, -2);
        redPackageBackground.setLayoutParams(lParams);
        redPackageBackground.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.video_task_view_bg));
        lv_redPackage_countdown.addView(redPackageBackground);
        onFinishInflate(redPackageBackground);

        TextView countDownText = new TextView(context);
        // MATCH_PARENT width with CENTER_HORIZONTAL gravity centers the countdown text across the
        // 60dp box, and the CENTER_VERTICAL rule centers it over the background image.
        lParams = new RelativeLayout.LayoutParams(-1, -2);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        countDownText.setLayoutParams(lParams);
        countDownText.setId(com.zenvafen.matrix_battery.R.id.tv_count_down);
        countDownText.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.deep_orange_500));
        countDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13.0F * density));
        countDownText.setGravity(Gravity.CENTER_HORIZONTAL);
        lv_redPackage_countdown.addView(countDownText);
        onFinishInflate(countDownText);

        onFinishInflate(lv_redPackage_countdown);

        RelativeLayout lv_redPackage_box_countdown = new RelativeLayout(context);
        params = new FrameLayout.LayoutParams((int) (60.0F * density), (int) (60.0F * density));
        params.gravity = Gravity.RIGHT;
        lv_redPackage_box_countdown.setLayoutParams(params);
        lv_redPackage_box_countdown.setId(com.zenvafen.matrix_battery.R.id.lv_redPackage_box_countdown);
        lv_redPackage_box_countdown.setVisibility(View.GONE);
        rootView.addView(lv_redPackage_box_countdown);

        ImageView badge = new ImageView(context);
        lParams = new RelativeLayout.LayoutParams(-2, -2);
        badge.setLayoutParams(lParams);
        badge.setImageDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.treasure_box_pop_icon));
        lv_redPackage_box_countdown.addView(badge);
        onFinishInflate(badge);

        TextView boxCountDownText = new TextView(context);
        lParams = new RelativeLayout.LayoutParams(-1, -2);
        // The box countdown is pinned to the box's bottom, raised by dimen_3, and drawn bold in
        // white over the treasure badge.
        lParams.setMargins(0, 0, 0, DimentionUtil.getDimen(com.daltedex.battery.R.dimen.dimen_3));
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        boxCountDownText.setLayoutParams(lParams);
        boxCountDownText.setId(com.zenvafen.matrix_battery.R.id.tv_box_count_down);
        boxCountDownText.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.white));
        boxCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13.0F * density));
        boxCountDownText.setGravity(Gravity.CENTER_HORIZONTAL);
        boxCountDownText.setTypeface(Typeface.create(boxCountDownText.getTypeface(), Typeface.BOLD));
        lv_redPackage_box_countdown.addView(boxCountDownText);
        onFinishInflate(boxCountDownText);

        onFinishInflate(lv_redPackage_box_countdown);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds a contact list row. A vertical content block holds an optional letter header and a
     * fixed-height main row made of photo and initials, name labels, a call-type mark, and time or
     * check text. A press indicator and a divider are anchored to that block by its listitem_root
     * id.
     */
    public static View getListitemContact(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        ListCheckItem rootView = new ListCheckItem(context);
        // AbsListView.LayoutParams let a ListView or GridView use the row directly without
        // converting its params.
        rootView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        // A color resource is fetched here through getDrawable, so the row background comes from
        // SkinManager as a drawable.
        rootView.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.color.listview_bg));

        LinearLayout rootContent = new LinearLayout(context);
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        rootContent.setLayoutParams(params);
        rootContent.setId(com.zenvafen.matrix_battery.R.id.listitem_root);
        rootContent.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.color.listview_bg));
        rootContent.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(rootContent);

        TextView txtListitemHeader = new TextView(context);
        LinearLayout.LayoutParams linearParams;
        linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_header_height));
        // The header's left and right margins use the same contact_list_padding and
        // contact_list_more_padding as the main row's padding, so the header and row content share
        // left and right edges.
        linearParams.setMargins(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.contact_list_padding),
                                0,
                                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.contact_list_more_padding),
                                0);
        txtListitemHeader.setLayoutParams(linearParams);
        txtListitemHeader.setId(com.zenvafen.matrix_battery.R.id.listitem_header);
        txtListitemHeader.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.contact_pinhead_bg));
        txtListitemHeader.setPadding(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_header_textpaddingleft), 0, 0, 0);
        txtListitemHeader.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_header_textColor));
        txtListitemHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.listitem_header_textsize));
        txtListitemHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Same bold-preserving call as above: the current family, made bold.
        txtListitemHeader.setTypeface(Typeface.create(txtListitemHeader.getTypeface(), Typeface.BOLD));
        rootContent.addView(txtListitemHeader);
        onFinishInflate(txtListitemHeader);

        LinearLayout lnListitemMain = new LinearLayout(context);
        // The main row has a fixed listitem_height, and its children use CENTER_VERTICAL to center
        // in that height.
        linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_height));
        lnListitemMain.setLayoutParams(linearParams);
        lnListitemMain.setId(com.zenvafen.matrix_battery.R.id.listitem_main);
        lnListitemMain.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.listitem_bg));
        lnListitemMain.setPadding(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.contact_list_padding),
                                  0,
                                  DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.contact_list_more_padding),
                                  0);
        lnListitemMain.setOrientation(LinearLayout.HORIZONTAL);
        rootContent.addView(lnListitemMain);

        // The frame has a fixed badge size and stacks the circular photo and the initials text,
        // both MATCH_PARENT; the text is added later, so it draws over the photo.
        FrameLayout photobadgeFrame = new FrameLayout(context);
        linearParams = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_badge_contact_width),
                                                     DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_badge_contact_height));
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        photobadgeFrame.setLayoutParams(linearParams);
        photobadgeFrame.setId(com.zenvafen.matrix_battery.R.id.photobadge_framelayout);
        lnListitemMain.addView(photobadgeFrame);

        CircularPhotoView imgPhoto = new CircularPhotoView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-1, -1);
        imgPhoto.setLayoutParams(params1);
        imgPhoto.setId(com.zenvafen.matrix_battery.R.id.image);
        imgPhoto.setScaleType(ScaleType.CENTER_CROP);
        photobadgeFrame.addView(imgPhoto);
        onFinishInflate(imgPhoto);

        TextView txtPhotoBadge = new TextView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(-1, -1);
        txtPhotoBadge.setLayoutParams(params2);
        txtPhotoBadge.setId(com.zenvafen.matrix_battery.R.id.text);
        txtPhotoBadge.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.white));
        txtPhotoBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.battery.R.dimen.basic_text_size_4));
        txtPhotoBadge.setGravity(Gravity.CENTER);
        photobadgeFrame.addView(txtPhotoBadge);
        onFinishInflate(txtPhotoBadge);

        onFinishInflate(photobadgeFrame);

        LinearLayout labelColumn = new LinearLayout(context);
        // Width 0 with weight 1 gives the label column whatever width the badge, call-type mark
        // and time frame leave after the row's padding. Its right padding of fastscroller_width
        // keeps the labels clear of that width.
        linearParams = new LinearLayout.LayoutParams(0, -1);
        linearParams.weight = 1.0F;
        labelColumn.setLayoutParams(linearParams);
        labelColumn.setPadding(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_main_marginleft),
                       0,
                       DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.fastscroller_width),
                       0);
        labelColumn.setOrientation(LinearLayout.VERTICAL);
        labelColumn.setGravity(Gravity.CENTER_VERTICAL);
        lnListitemMain.addView(labelColumn);

        CheckedTextView txtListitemContactMainLabel = new CheckedTextView(context);
        linearParams = new LinearLayout.LayoutParams(-1, -2);
        txtListitemContactMainLabel.setLayoutParams(linearParams);
        txtListitemContactMainLabel.setId(com.daltedex.battery.R.id.main);
        txtListitemContactMainLabel.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.listitem_contact_main_textcolor));
        txtListitemContactMainLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.listitem_main_textsize));
        txtListitemContactMainLabel.setSingleLine(true);
        txtListitemContactMainLabel.setEllipsize(TruncateAt.END);
        labelColumn.addView(txtListitemContactMainLabel);
        onFinishInflate(txtListitemContactMainLabel);

        CheckedTextView txtListitemContactAltLabel = new CheckedTextView(context);
        linearParams = new LinearLayout.LayoutParams(-1, -2);
        txtListitemContactAltLabel.setLayoutParams(linearParams);
        txtListitemContactAltLabel.setId(com.daltedex.walkietalkie.R.id.alt);
        txtListitemContactAltLabel.setTextColor(skinManager.getColorStateList(com.zenvafen.matrix_battery.R.color.listitem_contact_alt_textcolor));
        txtListitemContactAltLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.listitem_alt_textsize));
        txtListitemContactAltLabel.setSingleLine(true);
        // MARQUEE scrolls the alternate label only while the view is selected; otherwise the label
        // is cut off at the end of its single line.
        txtListitemContactAltLabel.setEllipsize(TruncateAt.MARQUEE);
        labelColumn.addView(txtListitemContactAltLabel);
        onFinishInflate(txtListitemContactAltLabel);

        onFinishInflate(labelColumn);

        TextView contactVoipIcon = new TextView(context);
        linearParams = new LinearLayout.LayoutParams(-2, -2);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        contactVoipIcon.setLayoutParams(linearParams);
        contactVoipIcon.setId(com.zenvafen.matrix_battery.R.id.corner_icon);
        contactVoipIcon.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.list_item_voip_mark));
        contactVoipIcon.setPadding((int) (5.0F * density), (int) (1.0F * density), (int) (5.0F * density), (int) (1.0F * density));
        // The call-type mark starts GONE and has 5dp horizontal and 1dp vertical padding inside
        // its background.
        contactVoipIcon.setVisibility(View.GONE);
        contactVoipIcon.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.highlight_color));
        contactVoipIcon.setText(com.zenvafen.matrix_battery.R.string.contact_filter_voip_title);
        contactVoipIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.battery.R.dimen.basic_text_size_7));
        contactVoipIcon.setGravity(Gravity.CENTER_VERTICAL);
        lnListitemMain.addView(contactVoipIcon);
        onFinishInflate(contactVoipIcon);

        FrameLayout frameLayout = new FrameLayout(context);
        linearParams = new LinearLayout.LayoutParams(-2, -2);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        frameLayout.setLayoutParams(linearParams);
        // This frame stacks the time and the checked text in one slot. The time starts GONE, so by
        // default only the checked text occupies it.
        lnListitemMain.addView(frameLayout);

        TextView listitemTime = new TextView(context);
        params1 = new FrameLayout.LayoutParams(-2, -2);
        params1.gravity = Gravity.CENTER_VERTICAL;
        listitemTime.setLayoutParams(params1);
        listitemTime.setId(com.zenvafen.matrix_battery.R.id.time);
        listitemTime.setVisibility(View.GONE);
        listitemTime.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_alt_textcolor));
        listitemTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.listitem_time_textsize));
        listitemTime.setSingleLine(true);
        frameLayout.addView(listitemTime);
        onFinishInflate(listitemTime);

        CustomCheckedTextView cb = new CustomCheckedTextView(context);
        // The checked text is as tall as the main row, listitem_height, and sits 10dp in from the
        // frame's left.
        params1 = new FrameLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_height));
        params1.setMargins((int) (10.0F * density), 0, 0, 0);
        cb.setLayoutParams(params1);
        cb.setId(com.zenvafen.matrix_battery.R.id.check);
        cb.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_main_textcolor));
        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_icon_text_size));
        cb.setEllipsize(TruncateAt.END);
        cb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        frameLayout.addView(cb);
        onFinishInflate(cb);

        onFinishInflate(frameLayout);

        onFinishInflate(lnListitemMain);

        onFinishInflate(rootContent);

        ImageView imgPressIndicator = new ImageView(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.setMargins((int) (27.0F * density), 0, 0, 0);
        // The indicator sits 27dp from the row's left with its bottom lined up with
        // listitem_root's bottom, so it draws over the content block.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, com.zenvafen.matrix_battery.R.id.listitem_root);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        imgPressIndicator.setLayoutParams(params);
        imgPressIndicator.setId(com.zenvafen.matrix_battery.R.id.long_press_indicator);
        rootView.addView(imgPressIndicator);
        onFinishInflate(imgPressIndicator);

        View divider = new View(context);
        params = new RelativeLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_divider_height));
        params.setMargins(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.contact_list_padding),
                          0,
                          DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.contact_list_more_padding),
                          0);
        // The divider sits below listitem_root and uses the header's left and right insets, so the
        // line spans the same width as the content.
        params.addRule(RelativeLayout.BELOW, com.zenvafen.matrix_battery.R.id.listitem_root);
        divider.setLayoutParams(params);
        divider.setId(com.zenvafen.matrix_battery.R.id.listitem_divider);
        divider.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.color.list_divider_color));
        rootView.addView(divider);
        onFinishInflate(divider);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds a contact-detail cell for extra info: a 1-pixel top line, a padded block with a main
     * text and a single-line secondary text, and a separate bottom spacer.
     */
    public static View getListitemContactDetailOtherInfo(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        rootView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -2);
        container.setLayoutParams(linearParams);
        container.setId(com.zenvafen.matrix_battery.R.id.container);
        container.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(container);

        View top_top_padding = new View(context);
        // The height of 1 is a raw pixel at every density, unlike the dp-based sizes here. Its
        // color is a literal packed int, not a skin color.
        linearParams = new LinearLayout.LayoutParams(-1, 1);
        top_top_padding.setLayoutParams(linearParams);
        top_top_padding.setBackgroundColor(-2138930558);
        container.addView(top_top_padding);
        onFinishInflate(top_top_padding);

        LinearLayout layout = new LinearLayout(context);
        linearParams = new LinearLayout.LayoutParams(-1, -2);
        layout.setLayoutParams(linearParams);
        layout.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.listitem_detail_bg));
        // The left padding comes from a dimension while the other sides are 10dp, 8dp and 10dp.
        // The minimum height at 905 keeps short text at the cell's standard height.
        layout.setPadding(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.person_detail_left_icon_left_margin),
                          (int) (10.0F * density),
                          (int) (8.0F * density),
                          (int) (10.0F * density));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.detail_person_basic_cell_height));
        container.addView(layout);

        TextView main_text = new TextView(context);
        linearParams = new LinearLayout.LayoutParams(-2, -2);
        main_text.setLayoutParams(linearParams);
        main_text.setId(com.zenvafen.matrix_battery.R.id.main_text);
        main_text.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_main_textcolor));
        main_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.battery.R.dimen.basic_text_size_5));
        layout.addView(main_text);
        onFinishInflate(main_text);

        TextView alt_text = new TextView(context);
        linearParams = new LinearLayout.LayoutParams(-1, -2);
        linearParams.setMargins(0, (int) (3.0F * density), 0, 0);
        alt_text.setLayoutParams(linearParams);
        alt_text.setId(com.zenvafen.matrix_battery.R.id.alt_text);
        alt_text.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_alt_textcolor));
        alt_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.battery.R.dimen.basic_text_size_6));
        alt_text.setSingleLine(true);
        layout.addView(alt_text);
        onFinishInflate(alt_text);

        onFinishInflate(layout);

        onFinishInflate(container);

        // The spacer lies outside container and has its own bottom_margin id, so the caller can
        // hide or show the gap apart from the cell.
        View bottom_margin = new View(context);
        linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.detail_top_bottom_margin));
        bottom_margin.setLayoutParams(linearParams);
        bottom_margin.setId(com.zenvafen.matrix_battery.R.id.bottom_margin);
        rootView.addView(bottom_margin);
        onFinishInflate(bottom_margin);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds a pick-list row: a header area that starts GONE, a main row with a weighted name and
     * a check mark, and a divider.
     */
    public static View getListitemContactPick(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        rootView.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.listitem_bg));
        rootView.setOrientation(LinearLayout.VERTICAL);

        // The header area is exactly as tall as the header inside it, listitem_header_height, and
        // starts GONE, so rows without a header show no gap.
        LinearLayout key_area = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_header_height));
        key_area.setLayoutParams(linearParams);
        key_area.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.color.listview_bg));
        key_area.setPadding((int) (10.0F * density), 0, (int) (26.0F * density), 0);
        key_area.setVisibility(View.GONE);
        key_area.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(key_area);

        TextView txtListitemHeader = new TextView(context);
        linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_header_height));
        txtListitemHeader.setLayoutParams(linearParams);
        txtListitemHeader.setId(com.zenvafen.matrix_battery.R.id.listitem_header);
        txtListitemHeader.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.drawable.contact_pinhead_bg));
        txtListitemHeader.setPadding(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_header_textpaddingleft), 0, 0, 0);
        txtListitemHeader.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_header_textColor));
        txtListitemHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.listitem_header_textsize));
        txtListitemHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        txtListitemHeader.setTypeface(Typeface.create(txtListitemHeader.getTypeface(), Typeface.BOLD));
        key_area.addView(txtListitemHeader);
        onFinishInflate(txtListitemHeader);

        onFinishInflate(key_area);

        LinearLayout llay_main = new LinearLayout(context);
        linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_height));
        // The main row and the divider at 1013 both use 10dp left and 26dp right margins, so the
        // divider lines up with the row content.
        linearParams.setMargins((int) (10.0F * density), 0, (int) (26.0F * density), 0);
        llay_main.setLayoutParams(linearParams);
        llay_main.setOrientation(LinearLayout.HORIZONTAL);
        rootView.addView(llay_main);

        TextView txtListitemContactMainLabel = new TextView(context);
        // Width 0 with weight 1 gives the name all the row width that the WRAP_CONTENT check mark
        // leaves.
        linearParams = new LinearLayout.LayoutParams(0, -2);
        linearParams.weight = 1.0F;
        linearParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        txtListitemContactMainLabel.setLayoutParams(linearParams);
        txtListitemContactMainLabel.setId(com.daltedex.battery.R.id.main);
        txtListitemContactMainLabel.setTextColor(skinManager.getColor(com.zenvafen.matrix_battery.R.color.listitem_main_textcolor));
        txtListitemContactMainLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.listitem_main_textsize));
        txtListitemContactMainLabel.setSingleLine(true);
        txtListitemContactMainLabel.setEllipsize(TruncateAt.END);
        llay_main.addView(txtListitemContactMainLabel);
        onFinishInflate(txtListitemContactMainLabel);

        CheckedTextView checkBox = new CheckedTextView(context);
        linearParams = new LinearLayout.LayoutParams(-2, -2);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(linearParams);
        checkBox.setId(com.zenvafen.matrix_battery.R.id.checkbox_enable);
        checkBox.setTextColor(skinManager.getColor(com.daltedex.battery.R.color.grey_400));
        // The check mark starts with empty text and unchecked.
        checkBox.setText("");
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.funcbar_icon_text_size));
        checkBox.setChecked(false);
        llay_main.addView(checkBox);
        onFinishInflate(checkBox);

        onFinishInflate(llay_main);

        View divider = new View(context);
        linearParams = new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.listitem_divider_height));
        linearParams.setMargins((int) (10.0F * density), 0, (int) (26.0F * density), 0);
        divider.setLayoutParams(linearParams);
        divider.setId(com.zenvafen.matrix_battery.R.id.listitem_divider);
        divider.setBackgroundDrawable(skinManager.getDrawable(com.zenvafen.matrix_battery.R.color.list_divider_color));
        rootView.addView(divider);
        onFinishInflate(divider);

        onFinishInflate(rootView);

        return rootView;
    }

    /**
     * Builds a vertical page whose only child is a search view pager filling the whole root.
     */
    public static View getScrWebsearchPage(Context context) {
        SkinManager skinManager = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new MarginLayoutParams(-1, -1));
        rootView.setId(com.daltedex.battery.R.id.root);
        rootView.setOrientation(LinearLayout.VERTICAL);

        WebSearchViewPager pager = new WebSearchViewPager(context);
        pager.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // The pager is found by its ViewPager id.
        pager.setId(com.zenvafen.matrix_battery.R.id.ViewPager);
        rootView.addView(pager);
        onFinishInflate(pager);

        onFinishInflate(rootView);

        return rootView;
    }
}
