/*
 * tryCacheAdsFromNetwork fills the cache that the width, height, path and check methods read, so
 * those report nothing for a slot until caching succeeds.
 */
package com.daltedex.smartdialer.commercial;

/**
 * Ads of the app's own ad server, cached on the device per ad slot ("tu").
 */
public interface CommercialDataManager {

    interface ICacheAdsResourceCallback {
        void onAdsReady();
    }

    void tryCacheAdsFromNetwork(DaltedexAdRequest request, ICacheAdsResourceCallback callback, String statPath);

    int getLocalAdsWidth(int tu);

    int getLocalAdsHeight(int tu);

    String getLocalAdsPath(int tu);

    boolean checkLocalAds(int tu);

    ControlServerData getControlServerData(int tu, int ftu);
}
