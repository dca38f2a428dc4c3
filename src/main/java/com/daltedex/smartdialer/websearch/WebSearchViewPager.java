/*
 * Adds no behaviour to ViewPager; its two constructors serve creation from code and inflation from
 * XML.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that holds the pages of the web-search screen.
 */
public class WebSearchViewPager extends ViewPager {

    public WebSearchViewPager(Context context) {
        super(context);
    }

    public WebSearchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
