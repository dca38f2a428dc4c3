/*
 * A plain LinearLayout subclass with no behavior of its own, giving the tab row its own type in
 * layouts and code.
 */
package com.daltedex.smartdialer.touchlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of tab titles in the middle of the discover navigation bar.
 */
public class DiscoverTabsView extends LinearLayout {

    public DiscoverTabsView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor when the view is declared in XML.
     */
    public DiscoverTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
