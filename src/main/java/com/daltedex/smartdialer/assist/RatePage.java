/*
 * Shows a rate-and-share screen: one button opens an installed app store at the app's details
 * page, and four share icons go through one ShareUtil. The share area is hidden unless the user is
 * logged in. onCreate loads the list of store packages into a static array once per process,
 * builds the views and their listeners, creates the ShareUtil and records an entry statistic.
 * Every click goes to one listener that switches on the view id.
 */
package com.daltedex.smartdialer.assist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.share.ShareUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.utils.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public class RatePage extends TSkinActivity {
    /**
     * Shared by all instances. An empty array means the list has not been loaded yet, so the
     * preference is read at most once per process unless it yields nothing.
     */
    private static String[] sMarketPackage = new String[0];
    private static final String SHARE_FROM = "rate_page";


    private ShareUtil mShareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenvafen.matrix_battery.R.layout.activity_rate_page);
        if(sMarketPackage.length == 0) {
            // Splits the preference on "|", escaped because split takes a regex, so "a|b" gives
            // ["a", "b"]. The array order is the order in which stores are tried.
            sMarketPackage = PrefUtil.getKeyString("rate_app_market_package", "com.tencent.android.qqdownloader|com.baidu.appsearch|com.qihoo.appstore|com.xiaomi.market|com.huawei.appmarket|com.oppo.market|com.meizu.mstore").split("\\|");
        }
        initUI();
        initShareUtil();
        StatRecorder.recordRateData("rate_page_enter");
    }

    private void initShareUtil(){
        // Holds the default share text. The click listener replaces the title, and for some
        // targets the content, before each share.
        mShareUtil = new ShareUtil(this, getString(com.zenvafen.matrix_battery.R.string.rate_share_content_default), "",
                ShareUtil.SHARE_PAGE_URL, "", SHARE_FROM, "");
    }

    private void initUI(){
        FuncBarSecondaryView fbSecondary = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        fbSecondary.findViewById(R.id.funcbar_back).setOnClickListener(mOnClickListener);
        TextView cueHintTip = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.rate_page_share_icon_tips);
        cueHintTip.setTypeface(TouchPalTypeface.ICON3);
        //分享在微信的图标
        TextView wechatShareIcon = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.share_icon_wechat);
        wechatShareIcon.setTypeface(TouchPalTypeface.ICON2);
        wechatShareIcon.setOnClickListener(mOnClickListener);
        //分享在朋友圈的图标
        TextView timelineShareIcon = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.share_icon_timeline);
        timelineShareIcon.setTypeface(TouchPalTypeface.ICON2);
        timelineShareIcon.setOnClickListener(mOnClickListener);
        //分享到QQ的图标
        TextView qqShareIcon = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.share_icon_qq);
        qqShareIcon.setTypeface(TouchPalTypeface.ICON1);
        qqShareIcon.setOnClickListener(mOnClickListener);
        TextView rateIcon = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.rate_icon);
        rateIcon.setTypeface(TouchPalTypeface.ICON2);
        //分享到QQ空间的图标
        TextView qzoneShareIcon = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.share_icon_qzone);
        qzoneShareIcon.setTypeface(TouchPalTypeface.ICON1);
        qzoneShareIcon.setOnClickListener(mOnClickListener);
        //rate OO
        Button rateButton = (Button) findViewById(com.zenvafen.matrix_battery.R.id.rate);
        rateButton.setOnClickListener(mOnClickListener);
        //如果没有登陆，分享区域不显示
        LinearLayout shareArea = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.share_area);
        // Only hidden, not removed, so the icons keep their listeners.
        if (!LoginUtil.isLogged()) {
            shareArea.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Resource ids are compile-time constants, which lets them serve as case labels.
                case com.zenvafen.matrix_battery.R.id.rate:
                    StatRecorder.recordRateData("rate_app_click");
                    startMarketForRate();
                    break;
                case com.zenvafen.matrix_battery.R.id.share_icon_wechat:
                    StatRecorder.recordRateData("rate_share_wechat");
                    mShareUtil.setTitle(getString(com.zenvafen.matrix_battery.R.string.rate_share_title_wechat));
                    mShareUtil.setContent(getString(com.zenvafen.matrix_battery.R.string.rate_share_content_wechat));
                    mShareUtil.doShare("wechat", null, false);
                    break;
                case com.zenvafen.matrix_battery.R.id.share_icon_timeline:
                    StatRecorder.recordRateData("rate_share_timeline");
                    // Only the title is set, so the content is whatever was set last: the default
                    // text, or the text from an earlier WeChat or QQ share.
                    mShareUtil.setTitle(getString(com.zenvafen.matrix_battery.R.string.rate_share_title_timeline));
                    mShareUtil.doShare("timeline", null, false);
                    break;
                case com.zenvafen.matrix_battery.R.id.share_icon_qq:
                    StatRecorder.recordRateData("rate_share_qq");
                    mShareUtil.setTitle(getString(com.zenvafen.matrix_battery.R.string.rate_share_title_qq));
                    mShareUtil.setContent(getString(com.zenvafen.matrix_battery.R.string.rate_share_content_qq));
                    mShareUtil.doShare("qq", null, false);
                    break;
                case com.zenvafen.matrix_battery.R.id.share_icon_qzone:
                    StatRecorder.recordRateData("rate_share_qzone");
                    // QZone reuses the QQ title and content.
                    mShareUtil.setTitle(getString(com.zenvafen.matrix_battery.R.string.rate_share_title_qq));
                    mShareUtil.setContent(getString(com.zenvafen.matrix_battery.R.string.rate_share_content_qq));
                    mShareUtil.doShare("qzone", null, false);
                    break;
                case R.id.funcbar_back:
                    finish();
                    break;
            }
        }
    };

    private String getInstalledMarketPackageName(){
        // Returns the first installed package in array order, or "" when none is installed, which
        // startMarketForRate treats as no store.
        for(String pkgName:sMarketPackage) {
            if (PackageUtil.isPackageInstalled(pkgName)) {
                return pkgName;
            }
        }
        return "";
    }

    private void startMarketForRate(){
        String market_package = getInstalledMarketPackageName();
        if(TextUtils.isEmpty(market_package)){
            //弹出提示，没有检测到应用市场
            ToastUtil.showMessage(RatePage.this, com.zenvafen.matrix_battery.R.string.rate_share_no_market_install_tips, Toast.LENGTH_LONG);
        }else {
            // Create the Intent from our Market-URL.
            final Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // The details URI is fixed. setPackage limits the intent to the chosen store.
            i.setData(Uri.parse("market://details?id=com.daltedex.smartdialer"));
            // This is the Package-Name of the App-Store-Application
            i.setPackage(market_package);
            try {
                startActivity(i);
            } catch (final ActivityNotFoundException e) {
                PackageManager packageManager = ModelManager.getContext().getPackageManager();
                Map<String, Object> map = new HashMap<>();
                map.put("package_name", market_package);
                String version = null;
                try {
                    version = packageManager.getPackageInfo(market_package, PackageManager.GET_ACTIVITIES).versionName;
                } catch (PackageManager.NameNotFoundException e1) {
                    // Stands in for the version when the package cannot be looked up.
                    version = "NameNotFoundException";
                    e1.printStackTrace();
                }
                map.put("package_info", version);
                map.put("dual_sim_model", Build.MODEL);
                map.put("dual_sim_manufacture", Build.MANUFACTURER);
                map.put("dual_sim_host", Build.HOST);
                StatRecorder.record("path_package", map);
                TLog.printStackTrace(e);
                ToastUtil.showMessage(RatePage.this, com.zenvafen.matrix_battery.R.string.rate_share_start_market_failed);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets this preference each time the page comes to the front.
        PrefUtil.setKey("rate_send_sms_clicked", false);
    }
}
