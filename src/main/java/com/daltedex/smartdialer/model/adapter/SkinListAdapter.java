/*
 * A single-choice list adapter over the skins it is given. Each row takes its label from the skin,
 * with a downloading or needs-update mark added, and is checked when its package name equals
 * mCurrentId. A tap either hands the package to SkinUpdateListener for an update or asks
 * SkinManager to apply the skin. After a successful apply, mCurrentId moves and the list redraws,
 * so exactly the new skin shows checked.
 */
package com.daltedex.smartdialer.model.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.daltedex.smartdialer.attached.AttachedPackageInfo;
import com.daltedex.smartdialer.attached.SkinInfo;
import com.daltedex.smartdialer.attached.SkinManager;

import java.util.List;

/**
 * The list of skins: one checkable row per skin, the current one checked. A tap on a skin applies
 * and stores it; a tap on a skin that needs an update asks the listener for the update.
 */
public class SkinListAdapter extends BaseAdapter {
    private final List<AttachedPackageInfo> mSkins;
    /**
     * May be null, and then no row is marked as needing an update; membership is tested with
     * contains, so it depends on the entries' equals.
     */
    private final List<AttachedPackageInfo> mIncompatible;
    private final String mDownloadingName;
    /**
     * Not final: a successful tap replaces it, and that is how the check mark moves between rows.
     */
    private String mCurrentId;
    private SkinUpdateListener mListener;

    public interface SkinUpdateListener {
        void onSkinUpdateRequest(String packageName);
    }

    public SkinListAdapter(List<AttachedPackageInfo> skins, List<AttachedPackageInfo> incompatible,
                           String downloadingName, String currentId) {
        mSkins = skins;
        mIncompatible = incompatible;
        mDownloadingName = downloadingName;
        mCurrentId = currentId;
    }

    public void setOnSkinUpdateListener(SkinUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mSkins.size();
    }

    @Override
    public AttachedPackageInfo getItem(int position) {
        return mSkins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below (text, check state, click
        // listener) is set again on each call to avoid showing a previous skin's state.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : View.inflate(parent.getContext(), android.R.layout.simple_list_item_single_choice, null));
        final AttachedPackageInfo skin = getItem(position);
        final boolean needsUpdate = mIncompatible != null && mIncompatible.contains(skin);
        // SkinInfo rows show their name; any other package shows its bare package name. Either can
        // be compared with mDownloadingName.
        String name = skin instanceof SkinInfo ? ((SkinInfo) skin).name : skin.packageName;
        // The downloading mark wins: a skin that is both downloading and incompatible gets only
        // the downloading suffix.
        if (name.equals(mDownloadingName)) {
            name += "（下载中）";
        } else if (needsUpdate) {
            name += "（需更新）";
        }
        row.setText(name);
        row.setChecked(skin.packageName.equals(mCurrentId));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A skin needing an update is never applied from here; without a listener the tap
                // does nothing.
                if (needsUpdate) {
                    if (mListener != null) {
                        mListener.onSkinUpdateRequest(skin.packageName);
                    }
                } else if (!skin.packageName.equals(mCurrentId) && SkinManager.getInst().setSkin(skin.packageName, true)) {
                    mCurrentId = skin.packageName;
                    notifyDataSetChanged();
                }
            }
        });
        return row;
    }
}
