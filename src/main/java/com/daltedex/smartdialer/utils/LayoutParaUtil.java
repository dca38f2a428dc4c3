/*
 * Shorthands for LinearLayout parameters: fullPara fills in both directions, wrapPara fills the
 * width and wraps the height, and wrapVertical wraps both width and height. Each call returns a
 * new object, so callers can adjust margins or weight without affecting others.
 */
package com.daltedex.smartdialer.utils;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutParaUtil {

    public static LinearLayout.LayoutParams fullPara() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static LinearLayout.LayoutParams wrapPara() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout.LayoutParams wrapVertical() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
