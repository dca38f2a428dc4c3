/*
 * A lazily made singleton holds the current skin, chosen at start from the saved preference. Each
 * getter maps the requested id through skinned, which for a prefixed skin looks up the prefixed
 * resource once and caches the answer in mReplacements. setSkin swaps the skin and empties that
 * cache under the same lock, so no lookup mixes two skins. Skin listeners hear of saved changes on
 * the caller's thread.
 */
package com.daltedex.smartdialer.attached;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.ModelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the app's resources through the chosen skin and keeps the list of skins. The default skin
 * is the app's own resources; a built-in skin replaces each resource for which the app holds one
 * of the same type named with the skin's prefix (the dark skin's colour
 * {@code skin_dark_phonepad_alt_textcolor} stands for {@code phonepad_alt_textcolor}).
 */
public class SkinManager {
    public static final String DEFAULT_SKIN = "com.daltedex.smartdialer";
    public static final String DARK_SKIN = "com.daltedex.smartdialer.skin.dark";
    private static final String PREF_SKIN = "skin";

    /**
     * volatile so that the double-checked getInst never hands out a half-built instance.
     */
    private static volatile SkinManager sInstance;

    private final List<ISkinListener> mSkinListeners = new ArrayList<ISkinListener>();
    private final List<ISkinListListener> mSkinListListeners = new ArrayList<ISkinListListener>();
    /** Resource id to the current skin's replacement id; 0 when the skin has none. */
    private final SparseIntArray mReplacements = new SparseIntArray();
    /**
     * Built on first use by loadSkinPacks; null after unloadSkinPacks.
     */
    private List<AttachedPackageInfo> mSkinPacks;
    private SkinInfo mCurrentSkin;

    public interface ISkinListListener {
        void onSkinListChanged();
    }

    public interface ISkinListener {
        void onSkinChanged(String identifier);
    }

    public static SkinManager getInst() {
        if (sInstance == null) {
            synchronized (SkinManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinManager();
                }
            }
        }
        return sInstance;
    }

    private SkinManager() {
        // An unknown saved id falls back to the default skin, which loadSkinPacks always lists, so
        // mCurrentSkin is never null afterwards.
        mCurrentSkin = findSkin(PrefUtil.getKeyString(PREF_SKIN, DEFAULT_SKIN));
        if (mCurrentSkin == null) {
            mCurrentSkin = findSkin(DEFAULT_SKIN);
        }
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(skinned(id));
    }

    public int getColor(int id) {
        return getResources().getColor(skinned(id));
    }

    public ColorStateList getColorStateList(int id) {
        return getResources().getColorStateList(skinned(id));
    }

    public View inflate(Context context, int layoutId) {
        // The layout id is not passed through skinned, and with no parent the root's XML layout
        // params are not applied.
        return View.inflate(context, layoutId, null);
    }

    /**
     * The skins the app has: the built-in ones.
     */
    public synchronized List<AttachedPackageInfo> loadSkinPacks() {
        // Synchronized, so threads racing here build the list only once.
        if (mSkinPacks == null) {
            mSkinPacks = new ArrayList<AttachedPackageInfo>();
            mSkinPacks.add(new SkinInfo(DEFAULT_SKIN, "默认", null));
            mSkinPacks.add(new SkinInfo(DARK_SKIN, "经典酷黑", "skin_dark_"));
        }
        return mSkinPacks;
    }

    /**
     * Drops the loaded list, so the next {@link #loadSkinPacks()} builds it again.
     */
    public synchronized void unloadSkinPacks() {
        mSkinPacks = null;
    }

    /**
     * The skins that do not fit this version of the app: none, as the app has only its built-in
     * skins.
     */
    public List<AttachedPackageInfo> getIncompatibleSkinList() {
        // A fresh empty list on each call.
        return new ArrayList<AttachedPackageInfo>();
    }

    /**
     * Applies the skin. With save, it is stored as the user's choice and the skin listeners hear
     * of a change.
     *
     * @return false when there is no such skin
     */
    public boolean setSkin(String identifier, boolean save) {
        SkinInfo skin = findSkin(identifier);
        if (skin == null) {
            return false;
        }
        // Compared before the swap so listeners hear only of a real change; saving the same skin
        // again still writes the preference.
        boolean changed = !skin.packageName.equals(mCurrentSkin.packageName);
        synchronized (mReplacements) {
            mCurrentSkin = skin;
            // Cached ids belong to the old prefix, so they must go with it.
            mReplacements.clear();
        }
        if (save) {
            PrefUtil.setKey(PREF_SKIN, identifier);
            if (changed) {
                // A copy is walked so that a listener may unregister itself while being told.
                for (ISkinListener listener : new ArrayList<ISkinListener>(mSkinListeners)) {
                    listener.onSkinChanged(identifier);
                }
            }
        }
        return true;
    }

    public void setSkinToDefault() {
        setSkin(DEFAULT_SKIN, true);
    }

    /**
     * Whether the hidden skin is still to be offered; the user can turn it off for good.
     */
    public boolean shouldApplyEasterEgg() {
        // Defaults to false when the key was never written.
        return PrefUtil.getKeyBoolean("apply_skin_easter_egg", false);
    }

    public void registerSkinListener(ISkinListener listener) {
        // Duplicate registrations are ignored, so each listener hears once per change.
        if (!mSkinListeners.contains(listener)) {
            mSkinListeners.add(listener);
        }
    }

    public void unregisterSkinListener(ISkinListener listener) {
        mSkinListeners.remove(listener);
    }

    public void registerSkinListListener(ISkinListListener listener) {
        if (!mSkinListListeners.contains(listener)) {
            mSkinListListeners.add(listener);
        }
    }

    public void unregisterSkinListListener(ISkinListListener listener) {
        mSkinListListeners.remove(listener);
    }

    private SkinInfo findSkin(String identifier) {
        for (AttachedPackageInfo info : loadSkinPacks()) {
            // Both built-in entries are SkinInfo, so only the package name decides; a null
            // identifier matches nothing.
            if (info.packageName.equals(identifier) && info instanceof SkinInfo) {
                return (SkinInfo) info;
            }
        }
        return null;
    }

    private Resources getResources() {
        // Both skins resolve against these same resources, the dark one by name prefix.
        return ModelManager.getContext().getResources();
    }

    /**
     * The id the current skin puts in place of the resource id.
     */
    private int skinned(int id) {
        synchronized (mReplacements) {
            String prefix = mCurrentSkin.resPrefix;
            if (prefix == null) {
                // The default skin needs no lookup and leaves the cache empty.
                return id;
            }
            int index = mReplacements.indexOfKey(id);
            if (index >= 0) {
                int replacement = mReplacements.valueAt(index);
                // A cached 0 means the skin has no replacement, so the original id is used without
                // a second lookup.
                return replacement == 0 ? id : replacement;
            }
            int replacement = 0;
            Resources res = getResources();
            try {
                // For colour phonepad_alt_textcolor in the dark skin, this asks for colour
                // skin_dark_phonepad_alt_textcolor in the same package; getIdentifier gives 0 when
                // that is absent.
                replacement = res.getIdentifier(prefix + res.getResourceEntryName(id), res.getResourceTypeName(id),
                        res.getResourcePackageName(id));
            } catch (Resources.NotFoundException e) {
                // not a resource of ours: it stays as it is
            }
            // Misses are cached as 0 too, so each id is looked up at most once per skin.
            mReplacements.put(id, replacement);
            return replacement == 0 ? id : replacement;
        }
    }
}
