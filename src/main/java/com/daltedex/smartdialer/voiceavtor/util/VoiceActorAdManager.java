/*
 * A singleton that asks the commercial data manager to fetch one banner sized to the screen and
 * cache it under its own path. A video page can then show the banner without waiting for the
 * network.
 */
package com.daltedex.smartdialer.voiceavtor.util;

import com.daltedex.smartdialer.commercial.CommercialDataManager;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.DaltedexAdRequest;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;

/**
 * The ads of the video pages: their banner is fetched from the app's own ad server ahead of
 * showing and kept on the device.
 */
public class VoiceActorAdManager {
    public static final int TU_BANNER = 511;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final VoiceActorAdManager sInstance = new VoiceActorAdManager();

    public static VoiceActorAdManager getInstance() {
        return sInstance;
    }

    /**
     * Fetches and keeps a banner ad; the callback (may be null) hears when it is ready.
     */
    public void requestBanner(CommercialDataManager.ICacheAdsResourceCallback callback) {
        int width = ScreenSizeUtil.getScreenSize().widthPixels;
        // The banner is as wide as the screen and a quarter as high: a 1080-pixel screen asks for
        // 1080 by 270.
        CommercialDataManagerImpl.getInst().tryCacheAdsFromNetwork(new DaltedexAdRequest.Builder().tu(TU_BANNER).adType("banner")
                .number(1).width(width).height(width / 4).build(), callback, "path_voice_actor_ad");
    }
}
