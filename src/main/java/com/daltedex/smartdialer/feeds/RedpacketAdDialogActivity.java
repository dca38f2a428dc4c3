/*
 * Builds the dialog's content from the red-packet manager. The ad version is used when the manager
 * says the slot needs it and returns a view; otherwise the plain version is used. Either version
 * gets a listener that finishes the activity, and the view fills a dimmed full-screen frame. The
 * manager's show listener is cleared when the activity is destroyed.
 */
package com.daltedex.smartdialer.feeds;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltedex.feedsnews.bean.QueryFeedsBonus;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;

/**
 * The red-packet dialog: the bonus the extras name, shown with the slot's cached ad when one is
 * usable, else plainly; its buttons close it.
 */
public class RedpacketAdDialogActivity extends TPBaseActivity {
    public static final String EXTRA_RED_PACKET_BONUS = "EXTRA_RED_PACKET_BONUS";
    public static final String EXTRA_RED_PACKET_TU = "EXTRA_RED_PACKET_TU";
    public static final String EXTRA_RED_PACKET_BONUS_STRING = "EXTRA_RED_PACKET_BONUS_STRING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing slot extra gives 0.
        int tu = getIntent().getIntExtra(EXTRA_RED_PACKET_TU, 0);
        // Null when the extra is absent; passed on as is.
        QueryFeedsBonus bonus = (QueryFeedsBonus) getIntent().getSerializableExtra(EXTRA_RED_PACKET_BONUS);
        String bonusString = getIntent().getStringExtra(EXTRA_RED_PACKET_BONUS_STRING);
        RedpacketAdDataManagerImpl.OnDismissListener dismiss = new RedpacketAdDataManagerImpl.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        };

        RedpacketAdDataManagerImpl manager = RedpacketAdDataManagerImpl.getInst();
        View content = null;
        if (manager.isNeedShowRedpacketAd(tu)) {
            content = manager.showRedpacketAdView(this, tu, bonus, bonusString, dismiss);
        }
        // Also catches showRedpacketAdView returning null, so an ad view that could not be built
        // falls back to the plain one.
        if (content == null) {
            content = manager.showRedpacketAdNormalView(this, tu, bonus, bonusString, dismiss);
        }
        FrameLayout root = new FrameLayout(this);
        // Alpha 0x99 is 153 of 255, about 60 percent black behind the content.
        root.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        // The listener given with this dialog is done with once it closes.
        RedpacketAdDataManagerImpl.getInst().clearRedpacketShowListener();
        super.onDestroy();
    }
}
