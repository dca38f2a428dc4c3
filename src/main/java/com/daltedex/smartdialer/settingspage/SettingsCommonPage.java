/*
 * Builds a scrolling settings page from the layout resource the config names, then makes this page
 * the change listener of every cell found in it. Cell events come back through onStateChange,
 * which returns the config's answer, and through onSettingsChange, which passes the change to the
 * config. findCellByKey searches the same view tree by preference key.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A settings page: the cells of a res/xml page, one under another, and the views its config adds
 * below them. Cell changes go to the config.
 */
public class SettingsCommonPage extends ScrollView implements SettingsCommonCell.OnSettingsChangeListener {
    /**
     * A ScrollView takes only one direct child, so the cells and any extra views all go into this
     * vertical container.
     */
    private final LinearLayout mContainer;
    private final ICustomConfig mConfig;

    public SettingsCommonPage(Context context, ICustomConfig config) {
        super(context);
        mConfig = config;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        LayoutInflater.from(context).inflate(getResources().getXml(config.getPageResourceId()), mContainer, true);
        // This runs after the inflate, so the inflated cells already exist. Views added later
        // through addExtraView are not walked, so a cell among them gets no listener from here.
        listenTo(mContainer);
    }

    private void listenTo(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SettingsCommonCell) {
                ((SettingsCommonCell) child).setOnSettingsChangeListener(this);
            } else if (child instanceof ViewGroup) {
                // The walk goes down through plain layouts, so nested cells are reached too. A
                // cell's own children are never searched.
                listenTo((ViewGroup) child);
            }
        }
    }

    /**
     * The cell of that key, or null.
     */
    public View findCellByKey(String key) {
        return findCell(mContainer, key);
    }

    private static View findCell(ViewGroup group, String key) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SettingsCommonCell && key.equals(((SettingsCommonCell) child).getPreferenceKey())) {
                return child;
            }
            // The search is depth-first in child order and returns the first match. It never
            // descends into a cell, even when the cell is a ViewGroup.
            if (child instanceof ViewGroup && !(child instanceof SettingsCommonCell)) {
                View found = findCell((ViewGroup) child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void addExtraView(View view) {
        mContainer.addView(view);
    }

    @Override
    public boolean onStateChange(String key) {
        // Each state change is put to the config by key, and its answer is returned to the cell
        // unchanged.
        return mConfig.getShouldInterceptStateChange(key);
    }

    @Override
    public void onSettingsChange(String key, Object value) {
        // The config gets the click change with its value first, then the key-only settings
        // change.
        mConfig.onClickChange(key, value);
        mConfig.onSettingsChange(key);
    }
}
