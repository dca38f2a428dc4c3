/*
 * Parses the pushed JSON on every call and never returns null: a missing preference, bad JSON or a
 * config without the entrance object all give a fresh default config.
 */
package com.daltedex.smartdialer.feeds.model;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The feeds settings: the ones the server pushed (pref "feeds_dialer_config", JSON), or the
 * defaults.
 */
public class FeedsConfigManager {
    private static final FeedsConfigManager sInstance = new FeedsConfigManager();

    public static FeedsConfigManager getInstance() {
        return sInstance;
    }

    /**
     * A missing preference gives null text, which Gson parses to null, so the defaults apply.
     */
    public FeedsDialerConfig getData() {
        FeedsDialerConfig config = null;
        try {
            config = new Gson().fromJson(PrefUtil.getKeyString("feeds_dialer_config", null), FeedsDialerConfig.class);
        } catch (JsonSyntaxException e) {
            // a bad push: the defaults stand
        }
        return config == null || config.getCalllogEnterConfig() == null ? new FeedsDialerConfig() : config;
    }
}
