/*
 * Hosts two fragments in one container and switches between them by showing one and hiding the
 * other, so both keep their state across switches. onCreate wires up the drawer, the drawer button
 * and the tab buttons, adds both fragments at once, then shows the start tab and publishes it on
 * startingTabSignal. Later switches go through switchTab, which ignores the current tab and
 * publishes on tabSwitchSignal. A new intent asking for a red packet switches to the personal tab.
 */
package com.daltedex.smartdialer.v6;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.daltedex.battery.ui.MainBatteryFragment;
import com.daltedex.smartdialer.tools.PersonLeftDrawer;
import com.zenvafen.matrix_battery.R;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The main tab screen, the app's launcher: the battery tab and the personal tab with a tab bar to
 * switch them, and the left drawer that the menu button opens. It opens on the battery tab, or on
 * the personal tab when asked to open a red packet.
 */
public class TPDTabActivity extends FragmentActivity {
    public static final int FRAGMENT_BATTERY = 0;
    public static final int FRAGMENT_PERSONAL = 1;
    public static final String EXTRA_OPEN_RED_PACKET = "OPEN_RED_PACKET";

    /**
     * One instance per activity, handed out by getSignalCenter to whoever subscribes.
     */
    private final SignalCenter mSignalCenter = new SignalCenter();
    /**
     * Indexed by the FRAGMENT_ constants; the 1 - tab in showTab relies on there being exactly
     * two.
     */
    private final Fragment[] mFragments = new Fragment[2];
    private final View[] mTabButtons = new View[2];
    /**
     * Starts at -1, before the first showTab, so no real tab is ever treated as already current.
     */
    private int mCurrentTab = -1;
    private DrawerLayout mDrawerLayout;
    private PersonLeftDrawer mLeftDrawer;

    /**
     * The signals the tab screen's parts subscribe to.
     */
    public static class SignalCenter {
        /** Fires when the left drawer is opened. */
        public final PublishSubject<Object> initLeftDrawerSignal = PublishSubject.create();
        /** Set true by the personal tab once its views are set up. */
        public final BehaviorSubject<Boolean> profitFragmentInitFinishedSignal = BehaviorSubject.create(false);
        /** True each time the personal tab resumes. */
        public final BehaviorSubject<Boolean> profitFragmentResumeSignal = BehaviorSubject.create();
        /** The tab the screen started on. */
        public final BehaviorSubject<Integer> startingTabSignal = BehaviorSubject.create();
        /** Each tab switched to after the start. */
        public final PublishSubject<Integer> tabSwitchSignal = PublishSubject.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpd_tab);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawer = (PersonLeftDrawer) findViewById(R.id.left_drawer);
        mLeftDrawer.setParentActivity(this);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening by swipe also fires this signal. Opening through the button fires it
                // twice, once on the click and once when the drawer finishes opening, so
                // subscribers must tolerate repeats.
                mSignalCenter.initLeftDrawerSignal.onNext(true);
            }
        });
        findViewById(R.id.tab_drawer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
                mSignalCenter.initLeftDrawerSignal.onNext(true);
            }
        });
        mTabButtons[FRAGMENT_BATTERY] = findViewById(R.id.tab_battery);
        mTabButtons[FRAGMENT_PERSONAL] = findViewById(R.id.tab_personal);
        for (int i = 0; i < mTabButtons.length; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int tab = i;
            mTabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab);
                }
            });
        }
        mFragments[FRAGMENT_BATTERY] = new MainBatteryFragment();
        mFragments[FRAGMENT_PERSONAL] = new TPDProfitFragment();
        // Both fragments are added up front and committed synchronously, so showTab can show and
        // hide them straight away.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.tab_container, mFragments[FRAGMENT_BATTERY])
                .add(R.id.tab_container, mFragments[FRAGMENT_PERSONAL])
                .commitNow();
        // A red-packet request starts on the personal tab; any other launch starts on the battery
        // tab.
        int startTab = getIntent().getBooleanExtra(EXTRA_OPEN_RED_PACKET, false) ? FRAGMENT_PERSONAL : FRAGMENT_BATTERY;
        showTab(startTab);
        // Published after showTab. Because startingTabSignal is a BehaviorSubject, a part that
        // subscribes later still receives it.
        mSignalCenter.startingTabSignal.onNext(startTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the red-packet flag causes a switch; other new intents leave the tab as it is, and
        // getIntent keeps returning the original intent.
        if (intent.getBooleanExtra(EXTRA_OPEN_RED_PACKET, false)) {
            switchTab(FRAGMENT_PERSONAL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the drawer catches login changes made while the screen was
        // in the background.
        mLeftDrawer.checkLoginStateChanged();
    }

    @Override
    protected void onDestroy() {
        // The drawer is released before the activity's own teardown.
        mLeftDrawer.destroy();
        super.onDestroy();
    }

    public SignalCenter getSignalCenter() {
        return mSignalCenter;
    }

    public void switchTab(int tab) {
        // Tapping the current tab's button does nothing and publishes nothing.
        if (tab == mCurrentTab) {
            return;
        }
        showTab(tab);
        // Published after the fragments have switched, so subscribers find the new tab already
        // visible.
        mSignalCenter.tabSwitchSignal.onNext(tab);
    }

    private void showTab(int tab) {
        mCurrentTab = tab;
        // tab must be 0 or 1. commitNow applies at once, so the fragments are shown and hidden
        // before the buttons and onShown are updated.
        getSupportFragmentManager().beginTransaction()
                .show(mFragments[tab])
                .hide(mFragments[1 - tab])
                .commitNow();
        for (int i = 0; i < mTabButtons.length; i++) {
            mTabButtons[i].setSelected(i == tab);
        }
        // Only fragments that implement TPDTabFragment are told they are shown, and this includes
        // the very first show from onCreate.
        if (mFragments[tab] instanceof TPDTabFragment) {
            ((TPDTabFragment) mFragments[tab]).onShown();
        }
    }

    public void closeLeftLayout() {
        // Closes the left drawer with its default animation.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}
