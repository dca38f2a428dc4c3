/*
 * Exercises NewL's static view builders by reflection. Each row of BUILDERS names a builder taking
 * a Context and lists the ids its tree must hold, and one test builds every tree and looks each id
 * up. Two more tests pin details: the lock-screen hint's text colours, and that the gif library's
 * R class carries the same attribute ids and styleables as the app's R.
 */
package com.daltedex.smartdialer;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NewLTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each builder with the ids its code sets on the views of its tree. */
    private static final Object[][] BUILDERS = {
        {"getActivityFindNewsList2", new int[]{R.id.container, R.id.reward_bar, R.id.news_reward_icon,
                R.id.news_reward_text, R.id.news_redpacket_close, R.id.red_packet_container,
                R.id.rLay_lock_screen_hint, R.id.btn_lock_screen_hint, R.id.txt_dlg_lockscreen_hint_percent,
                R.id.txt_dlg_lockscreen_hint_symbol, R.id.red_packet_countdown_container,
                R.id.red_packet_rectangle_2, R.id.red_packet_countdown, R.id.red_packet,
                R.id.lockscreen_guide_red_packet, R.id.gold_egg}},
        {"getBtnTabBar", new int[]{R.id.tpd_tab_btn_image, R.id.tpd_tab_btn_image_when_has_push,
                R.id.tpd_tab_btn_red_dot}},
        {"getCompFuncbarWebsearch", new int[]{R.id.text, R.id.funcbar_back, R.id.funcbar_back_close,
                R.id.tl_index_city_choose, R.id.websearch_fontsize_btn, R.id.websearch_share_btn,
                R.id.websearch_shortcut_btn, R.id.setting, R.id.fuwuhao_icon_layout, R.id.fuwuhao,
                R.id.fuwuhao_point, R.id.refresh}},
        {"getEditPersonItemContainer", new int[]{R.id.item_container}},
        {"getFragmentLiveHometownNavigation", new int[]{R.id.navigation_bar, R.id.frag_tpd_hometown_avatar,
                R.id.host_custom_indicator, R.id.img_video_hot, R.id.fragment_live_hometown_navigation_badge}},
        {"getLayoutTaskCenterVideoView", new int[]{R.id.iv_redPackage, R.id.iv_box_redPackage,
                R.id.task_center_video_view_hint, R.id.task_center_video_view_hint_txt,
                R.id.lv_redPackage_countdown, R.id.tv_count_down, R.id.lv_redPackage_box_countdown,
                R.id.tv_box_count_down}},
        {"getListitemContact", new int[]{R.id.listitem_root, R.id.listitem_header, R.id.listitem_main,
                R.id.photobadge_framelayout, R.id.image, R.id.text, R.id.main, R.id.alt, R.id.corner_icon,
                R.id.time, R.id.check, R.id.long_press_indicator, R.id.listitem_divider}},
        {"getListitemContactDetailOtherInfo", new int[]{R.id.container, R.id.main_text, R.id.alt_text,
                R.id.bottom_margin}},
        {"getListitemContactPick", new int[]{R.id.listitem_header, R.id.main, R.id.checkbox_enable,
                R.id.listitem_divider}},
        {"getScrWebsearchPage", new int[]{R.id.root, R.id.ViewPager}},
    };

    private View build(String name) throws Exception {
        // getMethod finds only public methods, so each builder must be public and take exactly one
        // Context. The null receiver in invoke works only because the builders are static.
        Method builder = NewL.class.getMethod(name, Context.class);
        return (View) builder.invoke(null, app);
    }

    @Test
    public void everyBuilderReturnsItsTreeWithItsIds() throws Exception {
        for (Object[] row : BUILDERS) {
            String name = (String) row[0];
            View root = build(name);
            // The builder name is the failure message, so a failing row is named.
            assertNotNull(name, root);
            for (int id : (int[]) row[1]) {
                // getResourceEntryName turns the id into its resource name, so the message names
                // the missing view rather than a number.
                assertNotNull(name + " lacks " + app.getResources().getResourceEntryName(id), root.findViewById(id));
            }
        }
        // Pins the table at ten rows, so a dropped row fails here rather than passing unnoticed.
        assertEquals(10, BUILDERS.length);
    }

    @Test
    public void lockScreenHintTextIsOpaque() throws Exception {
        View root = build("getActivityFindNewsList2");
        TextView percent = root.findViewById(R.id.txt_dlg_lockscreen_hint_percent);
        TextView unit = root.findViewById(R.id.txt_dlg_lockscreen_hint_symbol);
        // The percent text is checked against one exact colour.
        assertEquals(0xFFF92400, percent.getCurrentTextColor());
        // For the unit only the alpha is checked: 255 means fully opaque, whatever the colour
        // itself is.
        assertEquals(255, Color.alpha(unit.getCurrentTextColor()));
    }

    @Test
    public void handWrittenGifRKeepsTheGeneratedIds() {
        // Fixes the app's gifSource id to one value, so the ids compared below cannot move.
        assertEquals(0x7f010209, R.attr.gifSource);
        // Each library attribute id and styleable array must equal the app's own, so attributes
        // read through the library's R resolve in the app's resources.
        assertEquals(R.attr.gifSource, pl.droidsonroids.gif.R.attr.gifSource);
        assertEquals(R.attr.isOpaque, pl.droidsonroids.gif.R.attr.isOpaque);
        assertEquals(R.attr.freezesAnimation, pl.droidsonroids.gif.R.attr.freezesAnimation);
        assertArrayEquals(R.styleable.GifTextureView, pl.droidsonroids.gif.R.styleable.GifTextureView);
        assertArrayEquals(R.styleable.GifView, pl.droidsonroids.gif.R.styleable.GifView);
        // The library's id must also resolve back to the gifSource entry in the app's resource
        // table.
        assertEquals("gifSource", app.getResources().getResourceEntryName(pl.droidsonroids.gif.R.attr.gifSource));
    }
}
