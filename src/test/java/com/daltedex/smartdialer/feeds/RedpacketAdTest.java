/*
 * Tests RedpacketAdDataManagerImpl, a singleton that fetches ad pictures on an IO thread, caches
 * them under the "local_ads" storage folder, queues ads per slot (tu) and builds red-packet views
 * from them. setUp starts a local ApiServer, routes the API domain to it and sets a SIM number.
 * order stores a slot's control-server data, and putMulti and downloadRedpacketAdImg queue
 * pictures. Tests then use waitFor on file and ad counts before calling isNeedShowRedpacketAd and
 * showRedpacketAdView, and each call to showRedpacketAdView takes the next ad from the slot. Since
 * the manager and storage outlive a test, each test uses its own slot number and counts files
 * relative to what was already there.
 */
package com.daltedex.smartdialer.feeds;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.AdNetwork;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.thread.ThreadUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.bean.QueryFeedsBonus;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.ControlServerData;
import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;
import com.daltedex.smartdialer.feeds.model.RedpacketControlserverDataManager.AD_PLATFORM;
import com.daltedex.smartdialer.touchlife.element.IndexFeedsItem;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.google.gson.Gson;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class RedpacketAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from getInst, so ads queued in one test's slot can remain for later tests.
     */
    private final RedpacketAdDataManagerImpl mManager = RedpacketAdDataManagerImpl.getInst();
    private ApiServer server;
    /**
     * Counts every closing action of the views built with mDismiss; tests assert the running total
     * after each close.
     */
    private int mDismissed;
    private final RedpacketAdDataManagerImpl.OnDismissListener mDismiss = () -> mDismissed++;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.simNumber(app, "+8613800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True once the IO thread, which fetches the three-picture ads one at a time in call order,
     * has done what was asked of it so far, and the main thread has stored what it handed on.
     */
    private static BooleanSupplier stored() {
        AtomicBoolean done = new AtomicBoolean();
        // The runnable is queued behind earlier IO work, and its main-thread post behind whatever
        // that work posted, so done flips only after both have run.
        ThreadUtil.runInNonUIThread(() -> new Handler(Looper.getMainLooper()).post(() -> done.set(true)));
        return done::get;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int fileCount(String folder) {
        // Files ending in ".part" are skipped, so half-written downloads are not counted; a
        // missing folder lists as null and counts 0.
        String[] names = new File(ExternalStorage.getDirectory("local_ads"), folder).list((dir, name) -> !name.endsWith(".part"));
        return names == null ? 0 : names.length;
    }

    /** The control server's order for a slot, as the app keeps it. */
    private static void order(int tu, String json) {
        // Parses lenient JSON with Gson and stores the result as the slot's control-server data in
        // the CommercialDataManagerImpl singleton.
        CommercialDataManagerImpl.getInst().setControlServerData(tu, 0, new Gson().fromJson(json, ControlServerData.class));
    }

    private static IndexFeedsItem item(int type, AD ad, String style, String title) {
        IndexFeedsItem item = new IndexFeedsItem(type);
        item.setAdItem(ad);
        item.setStyle(style);
        item.setTitle(title);
        return item;
    }

    /** A Baidu three-picture ad of that title, stored once its pictures are (one at a time, in call order). */
    private void putMulti(int tu, String title) {
        // Asks the local server, through AdNetwork.BAIDU, for a "multi" ad whose three picture
        // URLs are then fetched.
        AD ad = AdNetwork.request(AdNetwork.BAIDU, "rules", "multi", ServicePrefManager.getInst().getApiDomain());
        mManager.downloadBaiduMutilRedpacketAdImg(ad.getMultiPicUrls(), tu, item(IndexFeedsItem.TYPE_BAIDU, ad, "multi", title), AD_PLATFORM.BAIDU,
                640, 200, 1, 0, "s", "");
    }

    private String nextTitle(int tu) {
        // Asserts that an ad is queued, so the view built is an ad view and not the plain packet,
        // then reads its title; each call uses up one ad.
        assertTrue(mManager.isNeedShowRedpacketAd(tu));
        return text(mManager.showRedpacketAdView(app, tu, null, "1金币", mDismiss), R.id.redpacket_ad_title);
    }

    @Test
    public void signInRewardOpensTheRedPacketWithTheWalletSlotsFirstAd() throws Exception {
        AccountUtil.login(app, "test");
        Screens.signIn(null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TPDTabActivity tabs = Robolectric.buildActivity(TPDTabActivity.class, launcher).setup().get();
        // Opening the personal tab shows the sign-in dialog, which starts filling the wallet
        // slot's cache.
        tabs.findViewById(R.id.tab_personal).performClick();

        // the sign-in dialog's showing fills the wallet slot's cache in the control server's
        // order: Baidu's and GDT's pictures under img/redpacket, the own server's page
        waitFor(() -> fileCount("img/redpacket") == 2 && fileCount(String.valueOf(AdsConstant.TYPE_WALLET_ADS)) == 2
                && mManager.getAdCount(AdsConstant.TYPE_WALLET_ADS) == 3);
        assertEquals(3, mManager.getAdCount(AdsConstant.TYPE_WALLET_ADS));
        // Cached picture names are lowercase letters and digits, a dash, then hex digits.
        assertTrue(new File(ExternalStorage.getDirectory("local_ads"), "img/redpacket").list()[0].matches("[0-9a-z]+-[0-9a-f]+"));

        // its button opens the red packet with the reward
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts RedpacketAdDialogActivity with the wallet slot as its tu
        // extra.
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = Screens.started(RedpacketAdDialogActivity.class);
        assertEquals(AdsConstant.TYPE_WALLET_ADS, intent.getIntExtra(RedpacketAdDialogActivity.EXTRA_RED_PACKET_TU, 0));
        // The started intent is replayed into a real activity to inspect the dialog it shows.
        RedpacketAdDialogActivity dialog = Robolectric.buildActivity(RedpacketAdDialogActivity.class, intent).setup().get();

        // Baidu's small ad comes first: the banner, with its picture and the split bonus
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.redpacket_ad_webcommercialview).getVisibility());
        assertTrue(((ImageView) dialog.findViewById(R.id.redpacket_ad_imageview)).getDrawable() instanceof BitmapDrawable);
        assertEquals("百度广告", text(dialog.getWindow().getDecorView(), R.id.redpacket_ad_tag));
        // The bonus is split into a number line and a unit line, here 10 and 金币.
        assertEquals("10", text(dialog.getWindow().getDecorView(), R.id.feeds_red_packet_second_line_number));
        assertEquals("金币", text(dialog.getWindow().getDecorView(), R.id.feeds_red_packet_second_line_content));
        assertTrue(dialog.findViewById(R.id.redpacket_ad_view_detail).isShown()); // the slot's view_detail_2
        dialog.findViewById(R.id.redpacket_ad_ok).performClick();
        // The ok button finishes the dialog activity.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void eachStyleBuildsItsView() throws Exception {
        String host = ServicePrefManager.getInst().getApiDomain();
        int tu = 9101;
        // The slot's order lists two platforms, and its s value "k" is the same one passed to the
        // two downloads.
        order(tu, "{expid:3,s:'k',dataId:[{adPlatformId:100},{adPlatformId:101}]}");
        AD baidu = AdNetwork.request(AdNetwork.BAIDU, "styles", "small", host);
        AD gdt = AdNetwork.request(AdNetwork.GDT, "styles", "large", host);
        // The first ad's item has style "small" and the second's "large", and the style picks
        // which view each one gets below.
        mManager.downloadRedpacketAdImg(baidu.getImageUrl(), tu, item(IndexFeedsItem.TYPE_BAIDU, baidu, "small", baidu.getTitle()), AD_PLATFORM.BAIDU,
                640, 200, 3, 0, "k", "view_detail_3");
        mManager.downloadRedpacketAdImg(gdt.getImageUrl(), tu, item(IndexFeedsItem.TYPE_GDT, gdt, "large", gdt.getTitle()), AD_PLATFORM.GDT,
                640, 200, 3, 1, "k", null);
        // the pictures' ads are stored first, then the three-picture ones
        waitFor(() -> mManager.getAdCount(tu) == 2);
        mManager.requestRedpacketAd(app, AdsConstant.TYPE_LIVING_RED_PACKET); // Baidu multi, then the own server's
        mManager.requestRedpacketAd(app, AdsConstant.TYPE_HEADLINE_ATTEND_ADS); // Baidu multinotxt, view_detail_4
        // Two three-picture ads of three files each make six files under img/red_packet; the
        // living slot also gets two files of its own and two ads, and the headline slot gets one
        // ad.
        waitFor(() -> mManager.getAdCount(tu) == 2 && fileCount("img/red_packet") == 6
                && fileCount(String.valueOf(AdsConstant.TYPE_LIVING_RED_PACKET)) == 2
                && mManager.getAdCount(AdsConstant.TYPE_LIVING_RED_PACKET) == 2 && mManager.getAdCount(AdsConstant.TYPE_HEADLINE_ATTEND_ADS) == 1);

        // 1 banner: the picture counts as shown; view detail opens the ad and closes the dialog
        assertTrue(mManager.isNeedShowRedpacketAd(tu));
        // Showing the banner counts one exposure for its ad.
        View banner = mManager.showRedpacketAdView(app, tu, null, "+100MB", mDismiss);
        assertNotNull(banner.findViewById(R.id.redpacket_ad_webcommercialview));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.txt_cancel_layout).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.redpacket_ad_ok).getVisibility());
        assertEquals(1, baidu.getExposureCount());
        // View detail counts one click on the ad and dismisses once.
        banner.findViewById(R.id.redpacket_ad_view_detail).performClick();
        assertEquals(1, baidu.getClickCount());
        assertEquals(1, mDismissed);

        // 2 information flow with the ad's title; the ok button closes
        assertTrue(mManager.isNeedShowRedpacketAd(tu));
        // The slot's second ad gives an information-flow view without a web view, tagged for its
        // platform.
        View flow = mManager.showRedpacketAdView(app, tu, null, "+100MB", mDismiss);
        assertNull(flow.findViewById(R.id.redpacket_ad_webcommercialview));
        assertEquals(gdt.getTitle(), text(flow, R.id.redpacket_ad_title));
        assertEquals("广点通广告", text(flow, R.id.redpacket_ad_tag));
        flow.findViewById(R.id.redpacket_ad_ok).performClick();
        assertEquals(2, mDismissed);

        // no ad left: the plain red packet
        assertFalse(mManager.isNeedShowRedpacketAd(tu));
        // The third call for the slot finds nothing queued and builds the plain packet with the
        // feeds_red_packet_get_content_detail text.
        View normal = mManager.showRedpacketAdView(app, tu, null, "+100MB", mDismiss);
        assertEquals(app.getString(R.string.feeds_red_packet_get_content_detail), text(normal, R.id.redpacket_ad_news_text));

        // 4 three pictures joined side by side, with the title
        assertTrue(mManager.isNeedShowRedpacketAd(AdsConstant.TYPE_LIVING_RED_PACKET));
        View multi = mManager.showRedpacketAdView(app, AdsConstant.TYPE_LIVING_RED_PACKET, null, "5金币", mDismiss);
        Drawable joined = ((ImageView) multi.findViewById(R.id.redpacket_ad_imageview)).getDrawable();
        // The three pictures are joined into one drawable whose width is three times its height.
        assertEquals(3 * joined.getIntrinsicHeight(), joined.getIntrinsicWidth());
        assertEquals(View.VISIBLE, multi.findViewById(R.id.redpacket_ad_title).getVisibility());

        // 3 the own server's ad of a portrait size: full screen, its cached page in the web view
        assertTrue(mManager.isNeedShowRedpacketAd(AdsConstant.TYPE_LIVING_RED_PACKET));
        // The living slot's second ad loads its cached page at local_ads/<slot>/ad.html into the
        // web view.
        View full = mManager.showRedpacketAdView(app, AdsConstant.TYPE_LIVING_RED_PACKET, null, "5金币", mDismiss);
        assertNotNull(full.findViewById(R.id.redpacket_ad_davic_layout));
        assertTrue(shadowOf((android.webkit.WebView) full.findViewById(R.id.redpacket_ad_webcommercialview)).getLastLoadedUrl()
                .endsWith("/local_ads/" + AdsConstant.TYPE_LIVING_RED_PACKET + "/ad.html"));

        // 5 the same without the title; view_detail_4 leaves only the close button
        assertTrue(mManager.isNeedShowRedpacketAd(AdsConstant.TYPE_HEADLINE_ATTEND_ADS));
        View noText = mManager.showRedpacketAdView(app, AdsConstant.TYPE_HEADLINE_ATTEND_ADS, null, "5金币", mDismiss);
        assertEquals(View.GONE, noText.findViewById(R.id.redpacket_ad_title).getVisibility());
        assertEquals(View.GONE, noText.findViewById(R.id.redpacket_ad_ok).getVisibility());
        // With ok hidden, the cancel layout is the way out, and it makes the third dismiss.
        noText.findViewById(R.id.txt_cancel_layout).performClick();
        assertEquals(3, mDismissed);
    }

    @Test
    public void switchesAreStoredFromTheServersAnswer() throws Exception {
        PrefUtil.setKey("lockscreen_switch", true);
        // Fetches the switches from the server. lockscreen_switch is preset to true so that the
        // false read below shows the answer was stored, and each default given to getKeyBoolean is
        // the opposite of the expected value.
        mManager.updateRedpacketSwitch();
        waitFor(() -> PrefUtil.getKeyBoolean("feeds_bottom_switch", false) && !PrefUtil.getKeyBoolean("lockscreen_switch", true)
                && PrefUtil.getKeyBoolean("ots_switch", false) && !PrefUtil.getKeyBoolean("float_switch", true));
        assertTrue(PrefUtil.getKeyBoolean("feeds_bottom_switch", false));
        assertFalse(PrefUtil.getKeyBoolean("lockscreen_switch", true));
        assertTrue(PrefUtil.getKeyBoolean("ots_switch", false));
        assertFalse(PrefUtil.getKeyBoolean("float_switch", true));
    }

    @Test
    public void storeGivesTheTenNewestAdsOfAPlatformNewestFirst() throws Exception {
        int tu = 9102;
        order(tu, "{dataId:[{adPlatformId:100}]}");
        // Eleven three-picture ads of three files each make the 33 picture files waited for below.
        for (int i = 1; i <= 11; i++) {
            putMulti(tu, "ad " + i);
        }
        // Made after all eleven puts, so it completes only once every fetch has been stored.
        BooleanSupplier stored = stored();
        waitFor(() -> fileCount("img/red_packet") == 33 && stored.getAsBoolean());
        // Only the ten newest come back, newest first: "ad 11" down to "ad 2"; "ad 1" is dropped.
        for (int i = 11; i >= 2; i--) {
            assertEquals("ad " + i, nextTitle(tu));
        }
        assertFalse(mManager.isNeedShowRedpacketAd(tu));
    }

    @Test
    public void adsLastThirtyMinutes() throws Exception {
        int tu = 9103;
        int before = fileCount("img/red_packet"); // what earlier tests left in the device's storage
        order(tu, "{dataId:[{adPlatformId:100}]}");
        putMulti(tu, "kept");
        BooleanSupplier kept = stored();
        waitFor(() -> fileCount("img/red_packet") == before + 3 && kept.getAsBoolean());
        // At 29 minutes 59 seconds the ad is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29).plusSeconds(59));
        assertEquals("kept", nextTitle(tu));

        putMulti(tu, "old");
        BooleanSupplier old = stored();
        waitFor(() -> fileCount("img/red_packet") == before + 6 && old.getAsBoolean());
        // "old" is 29 minutes old when "new" is added; one more minute makes it 30, old enough to
        // be gone, while "new" is one minute old.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        putMulti(tu, "new");
        BooleanSupplier added = stored();
        waitFor(() -> fileCount("img/red_packet") == before + 9 && added.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("new", nextTitle(tu));
        assertFalse(mManager.isNeedShowRedpacketAd(tu)); // "old" is 30 minutes old
    }

    @Test
    public void bonusShowsAsBoldAmountAndItsUnit() {
        // From " +100MB " the digits become the bold number "100" and the other characters, minus
        // spaces, become the unit "+MB".
        View view = mManager.showRedpacketAdNormalView(app, AdsConstant.TYPE_NEWS_LIST_ADS, null, " +100MB ", mDismiss);
        assertEquals(app.getString(R.string.feeds_red_packet_get_content_list), text(view, R.id.redpacket_ad_news_text));
        assertEquals("100", text(view, R.id.feeds_red_packet_second_line_number));
        assertEquals("+MB", text(view, R.id.feeds_red_packet_second_line_content));
        assertTrue(((TextView) view.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().isFakeBoldText());

        view = mManager.showRedpacketAdNormalView(app, AdsConstant.TYPE_WALLET_ADS, null, "1.5GB", mDismiss);
        assertEquals(app.getString(R.string.feeds_red_packet_get_content_wallet), text(view, R.id.redpacket_ad_news_text));
        // Only digits go to the number, so "1.5GB" splits into "15" and ".GB".
        assertEquals("15", text(view, R.id.feeds_red_packet_second_line_number));
        assertEquals(".GB", text(view, R.id.feeds_red_packet_second_line_content));

        // Each reward_type maps to its unit text, and POINTS maps to an empty unit.
        String[][] kinds = {{"FOREVER_MINUTES", app.getString(R.string.feeds_bonus_permanent_voip)},
                {"TRAFFIC", app.getString(R.string.feeds_bonus_data)}, {"GOLD_COIN", "金币"}, {"POINTS", ""}};
        for (String[] kind : kinds) {
            QueryFeedsBonus bonus = new Gson().fromJson("{result:{reward_info:[{amount:'30',reward_type:'" + kind[0] + "'}]}}",
                    QueryFeedsBonus.class);
            // When a bonus is given, its amount of 30 and its unit replace the "+1MB" text.
            view = mManager.showRedpacketAdNormalView(app, 0, bonus, "+1MB", mDismiss);
            assertEquals("30", text(view, R.id.feeds_red_packet_second_line_number));
            assertEquals(kind[1], text(view, R.id.feeds_red_packet_second_line_content));
        }
        // Only the last view's ok is clicked, so exactly one dismiss is counted.
        view.findViewById(R.id.redpacket_ad_ok).performClick();
        assertEquals(1, mDismissed);
    }
}
