/*
 * Lets SettingsBooleanCell use any view as its toggle; the cell sets and reads the element's state
 * and adds the element's view.
 */
package com.daltedex.smartdialer.settingspage;

import android.view.View;

/**
 * The on/off element a boolean cell shows.
 */
public interface IBooleanChangeInterface {
    void setChecked(boolean checked);

    View getView();

    boolean getChecked();
}
