/*
 * Reads the page URL afresh on each getData: the pushed gold_egg_url preference if set, or else
 * the web base with goldegg.html appended as is, with no separator added.
 */
package com.daltedex.smartdialer.feeds.model;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.voip.ServicePrefManager;

/**
 * The gold-egg game's settings: the page it opens, the one the server pushed or the web base's.
 */
public class GoldEggConfigManager {
    private static final GoldEggConfigManager sInstance = new GoldEggConfigManager();

    public static class Data {
        private final String mUrl;

        Data(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static GoldEggConfigManager getInstance() {
        return sInstance;
    }

    public Data getData() {
        // The default URL is built even when the preference is set, since it is passed as the
        // fallback argument.
        return new Data(PrefUtil.getKeyString("gold_egg_url", ServicePrefManager.getInst().getWebBase() + "goldegg.html"));
    }
}
