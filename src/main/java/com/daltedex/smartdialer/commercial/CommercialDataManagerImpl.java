/*
 * Keeps one downloaded ad per slot. tryCacheAdsFromNetwork asks the ad server and takes the first
 * ad. It writes that ad's picture and a small HTML page showing it full size into the slot's
 * directory. Only after both files are written are the slot's size and landing page put into an
 * in-memory map, so a slot counts as cached only within this process, even if its files remain.
 * Control-server answers are kept in a separate map keyed by slot and sub-slot.
 */
package com.daltedex.smartdialer.commercial;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.NetworkLocalImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscriber;

/**
 * Caches the app's own ad server's ad of each slot ("tu") on the device: its picture and a small
 * page showing it, under {@code local_ads/<tu>/}, with its size and landing page; and keeps the
 * control server's answer of each slot.
 */
public class CommercialDataManagerImpl implements CommercialDataManager {
    private static final String TAG = "CommercialDataManager";
    private static final String PAGE = "ad.html";
    private static final String PICTURE = "material";
    private static CommercialDataManagerImpl sInst;

    /**
     * Written from the thread that delivers the server answer while getters may run on other
     * threads, hence concurrent maps; caching a slot again replaces its entry.
     */
    private final Map<Integer, LocalAd> mLocalAds = new ConcurrentHashMap<>();
    /**
     * Keyed by the text tu_ftu; for example, slot 506 with ftu 2 gives 506_2.
     */
    private final Map<String, ControlServerData> mControlServerData = new ConcurrentHashMap<>();

    private static class LocalAd {
        int width;
        int height;
        String clickUrl;
    }

    /**
     * Synchronized so that two first calls cannot each create an instance.
     */
    public static synchronized CommercialDataManagerImpl getInst() {
        if (sInst == null) {
            sInst = new CommercialDataManagerImpl();
        }
        return sInst;
    }

    /**
     * Asks the server for the slot's ad, caches its picture and page, and then tells the callback
     * on the main thread. Nothing is told when no ad could be cached.
     */
    @Override
    public void tryCacheAdsFromNetwork(final DaltedexAdRequest request, final ICacheAdsResourceCallback callback, final String statPath) {
        // No observeOn is applied, so onNext, including the picture download in cache, runs on the
        // thread that delivers the answer; only the callback is moved to the main looper.
        NetHandler.getInst().fetchCommercialAds(request.toQuery())
                .subscribeOn(BackgroundExecutor.network())
                .subscribe(new Subscriber<BaseResponse<CommercialAdResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "ads of tu %d: %s", request.getTu(), e);
                    }

                    @Override
                    public void onNext(BaseResponse<CommercialAdResult> response) {
                        // A failed code or an empty ad list counts as no ad: nothing is recorded
                        // or cached.
                        if (response.resultCode != NetHandler.RESULT_OK || response.result == null
                                || response.result.ads == null || response.result.ads.isEmpty()) {
                            return;
                        }
                        // Recorded before caching, so the stat counts answers with ads even when
                        // the download or a write then fails.
                        StatRecorder.record(statPath, "tu", request.getTu());
                        // Only the first ad of the list is cached; any further ads are ignored.
                        if (cache(request.getTu(), response.result.ads.get(0)) && callback != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAdsReady();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Returns true only after both files are written and the entry is stored; false leaves any
     * earlier entry for the slot in the map.
     */
    private boolean cache(int tu, CommercialAdResult.Ad ad) {
        File dir = ExternalStorage.getDirectory("local_ads/" + tu);
        // A null material URL or a failed download gives null, and the slot is then not cached.
        byte[] picture = ad.material == null ? null : NetworkLocalImageUtil.getImageFromNetwork(ad.material);
        if (dir == null || picture == null) {
            return false;
        }
        // The page refers to the picture by its bare file name, so both files must sit in the same
        // directory; the title is HTML-escaped into alt, with null taken as empty.
        String page = "<html><body style=\"margin:0\"><img src=\"" + PICTURE + "\" style=\"width:100%;height:100%\" alt=\""
                + TextUtils.htmlEncode(ad.title == null ? "" : ad.title) + "\"/></body></html>";
        try {
            // The picture is written first, then the page; an IO failure in either returns false
            // before the map is touched.
            write(new File(dir, PICTURE), picture);
            write(new File(dir, PAGE), page.getBytes("UTF-8"));
        } catch (IOException e) {
            TLog.printStackTrace(e);
            return false;
        }
        LocalAd local = new LocalAd();
        local.width = ad.w;
        local.height = ad.h;
        local.clickUrl = ad.curl;
        mLocalAds.put(tu, local);
        return true;
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Override
    public int getLocalAdsWidth(int tu) {
        LocalAd ad = mLocalAds.get(tu);
        return ad == null ? 0 : ad.width;
    }

    @Override
    public int getLocalAdsHeight(int tu) {
        LocalAd ad = mLocalAds.get(tu);
        return ad == null ? 0 : ad.height;
    }

    /**
     * The cached page of the slot's ad, or null.
     */
    @Override
    public String getLocalAdsPath(int tu) {
        File dir = ExternalStorage.getDirectory("local_ads/" + tu);
        // Null when the slot has no entry in this process or the storage directory is unavailable;
        // the file itself is not checked here.
        return mLocalAds.containsKey(tu) && dir != null ? new File(dir, PAGE).getAbsolutePath() : null;
    }

    /**
     * Whether the slot's ad is cached with its page and picture still on the device.
     */
    @Override
    public boolean checkLocalAds(int tu) {
        String page = getLocalAdsPath(tu);
        // The map alone does not show the files are present, so the page and the picture beside it
        // are both checked.
        return page != null && FileUtils.isFileExists(page)
                && FileUtils.isFileExists(new File(new File(page).getParentFile(), PICTURE).getAbsolutePath());
    }

    /**
     * The landing page of the cached ad whose page is at that path, or null.
     */
    public String getLocalAdsClickUrl(String path) {
        // Each slot's path is rebuilt and compared as exact text, so path must be the absolute
        // path that getLocalAdsPath returned.
        for (Map.Entry<Integer, LocalAd> entry : mLocalAds.entrySet()) {
            if (TextUtils.equals(path, getLocalAdsPath(entry.getKey()))) {
                return entry.getValue().clickUrl;
            }
        }
        return null;
    }

    public void setControlServerData(int tu, int ftu, ControlServerData data) {
        mControlServerData.put(tu + "_" + ftu, data);
    }

    @Override
    public ControlServerData getControlServerData(int tu, int ftu) {
        return mControlServerData.get(tu + "_" + ftu);
    }
}
