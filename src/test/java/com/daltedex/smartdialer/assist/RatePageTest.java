/*
 * Drives the rate-and-share screen under Robolectric. install registers bare packages with the
 * shadow package manager, and open builds the activity and drains the main looper. Each test then
 * clicks a view and reads the next started intent or the latest toast. The rating tests check
 * which installed market gets the details link, and the toast shown when none is installed. The
 * share tests store an "auth_token" before opening, since the share area is only shown then, and
 * check either the direct send intent or the chooser that wraps it.
 */
package com.daltedex.smartdialer.assist;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.share.ShareUtil;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatePageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a PackageInfo holding only a name, which is enough for later lookups of that
     * package name to find it installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private RatePage open() {
        // setup runs the activity through create, start and resume; the idle then runs whatever
        // startup posted, so views show their final state before the test reads them.
        RatePage activity = Robolectric.buildActivity(RatePage.class, new Intent(app, RatePage.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rateOpensTheFirstInstalledMarketOfTheList() {
        // Both markets are installed, yet the second one is expected, so the choice follows
        // RatePage's own list order rather than install order.
        install("com.huawei.appmarket");
        install("com.xiaomi.market");
        RatePage activity = open();

        activity.findViewById(R.id.rate).performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.daltedex.smartdialer", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());
    }

    @Test
    public void rateWithoutAMarketSaysSo() {
        RatePage activity = open();

        activity.findViewById(R.id.rate).performClick();
        // Lets a toast posted by the click appear before ShadowToast is read.
        shadowOf(Looper.getMainLooper()).idle();

        // With no market package installed, nothing is started and only the toast reports it.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.rate_share_no_market_install_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareAreaShowsOnlyWhenSignedIn() {
        // Visibility is decided when the page opens, so after storing the token a fresh activity
        // is opened rather than re-reading the old one.
        assertEquals(View.GONE, open().findViewById(R.id.share_area).getVisibility());

        PrefUtil.setKey("auth_token", "token");
        assertEquals(View.VISIBLE, open().findViewById(R.id.share_area).getVisibility());
    }

    @Test
    public void qqShareHandsThePageToQq() {
        PrefUtil.setKey("auth_token", "token");
        // With the target package installed, the send intent names it directly; the qzone test
        // below, without an install, gets a chooser instead.
        install("com.tencent.mobileqq");
        RatePage activity = open();

        activity.findViewById(R.id.share_icon_qq).performClick();

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(activity.getString(R.string.rate_share_title_qq)));
        // The shared text is the title string followed by the page address, so the test checks
        // both ends of it.
        assertTrue(text, text.endsWith("http://cdn.dialer.example/web/external/dec2/index.html"));
    }

    @Test
    public void qzoneShareWithoutTheAppGoesToTheChooser() {
        PrefUtil.setKey("auth_token", "token");
        RatePage activity = open();

        activity.findViewById(R.id.share_icon_qzone).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ShareUtil.SHARE_PAGE_URL));
    }
}
