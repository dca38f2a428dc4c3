/*
 * For one slot and sub-slot, requests the control server's platform list and stores it in the
 * commercial cache, where it can be read back by slot and sub-slot. It then walks the list once.
 * Each entry's index becomes its rank and is passed, with expid, s and buttonStyle, to the
 * red-packet manager's download methods. Platform 1 goes to the manager's own ad-server download.
 * Any other id is requested through AdNetwork, and its picture or pictures are handed to the
 * manager.
 */
package com.daltedex.smartdialer.feeds.model;

import android.content.Context;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.AdNetwork;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.ControlServerData;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.touchlife.element.IndexFeedsItem;
import com.daltedex.smartdialer.voip.ServicePrefManager;

import rx.Subscriber;

/**
 * Fills the red-packet ad cache of a slot: asks the control server which ad platforms to use and in
 * what order, keeps that answer, and fetches one ad of each platform, in that order: the app's own
 * ad server's (1) through the commercial cache, Baidu's (100) and GDT's (101) through their SDKs,
 * whose pictures go to the red-packet cache.
 */
public class RedpacketControlserverDataManager {
    private static final String TAG = "RedpacketControlserver";

    public enum AD_PLATFORM {
        DAVINCI, BAIDU, GDT
    }

    private final int mTu;
    private final int mFtu;

    public RedpacketControlserverDataManager(int tu, int ftu) {
        mTu = tu;
        mFtu = ftu;
    }

    public void request(Context context) {
        NetHandler.getInst().fetchControlServerData(mTu, mFtu)
                .subscribeOn(BackgroundExecutor.network())
                .subscribe(new Subscriber<BaseResponse<ControlServerData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "control server of tu %d: %s", mTu, e);
                    }

                    @Override
                    public void onNext(BaseResponse<ControlServerData> response) {
                        // The answer is stored before the ads are fetched, so the platform list
                        // can be read even when every fetch fails; a failed code stores and
                        // fetches nothing.
                        if (response.resultCode == NetHandler.RESULT_OK && response.result != null) {
                            CommercialDataManagerImpl.getInst().setControlServerData(mTu, mFtu, response.result);
                            fetchAds(response.result);
                        }
                    }
                });
    }

    private void fetchAds(ControlServerData data) {
        // No dataId means no platforms, so nothing is fetched, though the answer stays stored.
        if (data.dataId == null) {
            return;
        }
        RedpacketAdDataManagerImpl manager = RedpacketAdDataManagerImpl.getInst();
        // rank is the position in dataId, so the first platform has rank 0 whether or not its ad
        // arrives.
        for (int rank = 0; rank < data.dataId.length; rank++) {
            ControlServerData.DataId platform = data.dataId[rank];
            if (platform.adPlatformId == 1) {
                manager.downloadRedpacketAdForDavic(mTu, data.expid, rank, data.s, data.buttonStyle);
                continue;
            }
            AD ad = AdNetwork.request(platform.adPlatformId, platform.placementId, platform.style,
                    ServicePrefManager.getInst().getApiDomain());
            // A null ad skips this entry; the remaining entries still run and keep their own
            // ranks.
            if (ad == null) {
                continue;
            }
            // Any id other than 1 and AdNetwork.BAIDU is treated as GDT for both the item type and
            // the platform tag.
            boolean baidu = platform.adPlatformId == AdNetwork.BAIDU;
            IndexFeedsItem item = new IndexFeedsItem(baidu ? IndexFeedsItem.TYPE_BAIDU : IndexFeedsItem.TYPE_GDT);
            item.setTitle(ad.getTitle());
            item.setStyle(platform.style);
            item.setAdItem(ad);
            AD_PLATFORM adPlatform = baidu ? AD_PLATFORM.BAIDU : AD_PLATFORM.GDT;
            // A Baidu ad with three or more pictures uses the multi-picture download; a Baidu ad
            // with fewer, or a GDT ad, sends only the main image URL.
            if (baidu && ad.getMultiPicUrls().size() >= 3) {
                manager.downloadBaiduMutilRedpacketAdImg(ad.getMultiPicUrls(), mTu, item, adPlatform, ad.getMainPicWidth(),
                        ad.getMainPicHeight(), data.expid, rank, data.s, data.buttonStyle);
            } else {
                manager.downloadRedpacketAdImg(ad.getImageUrl(), mTu, item, adPlatform, ad.getMainPicWidth(),
                        ad.getMainPicHeight(), data.expid, rank, data.s, data.buttonStyle);
            }
        }
    }
}
