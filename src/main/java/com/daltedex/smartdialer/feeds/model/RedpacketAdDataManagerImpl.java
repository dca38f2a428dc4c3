/*
 * Caches downloaded red-packet ads per tu, picks one in the order the control server gives, and
 * builds the dialog view for it. The download methods save images under the "local_ads" storage
 * directory and put a RedpacketAdData into that tu's AdStore; DAVINCI entries come from addDavicAd
 * after the commercial cache reports ready. isNeedShowRedpacketAd consumes one usable entry into a
 * static selection, so it must run before showRedpacketAdView, which reads that selection to
 * inflate, size and wire a layout per show style. With no selection, showRedpacketAdNormalView
 * builds the plain reward view. updateRedpacketSwitch separately copies slot switches from the
 * server into preferences.
 */
package com.daltedex.smartdialer.feeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.StringUtils;
import com.zenvafen.matrix_battery.R;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.AdNetwork;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.ThreadUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.bean.QueryFeedsBonus;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.commercial.CommercialDataManager;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.ControlServerData;
import com.daltedex.smartdialer.commercial.DaltedexAdRequest;
import com.daltedex.smartdialer.commercial.WebCommercialView;
import com.daltedex.smartdialer.commercial.ads.AdTag;
import com.daltedex.smartdialer.feeds.RedpacketAdDialogActivity;
import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.net.android.DownloadManager;
import com.daltedex.smartdialer.net.android.SingleFileDownloader;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListCell;
import com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListResponse;
import com.daltedex.smartdialer.tools.SSPStat;
import com.daltedex.smartdialer.touchlife.TouchLifeManager;
import com.daltedex.smartdialer.touchlife.element.IndexFeedsItem;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.NetworkLocalImageUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

/**
 * manager all data useful in showing the redpacket ad
 */
public class RedpacketAdDataManagerImpl {
	private static final String TAG = "RedpacketAdDataManagerImpl";
	/**
	 * Reward-type codes compared with the server's reward_type in getBonusString; any other code
	 * gets an empty label.
	 */
	private static final String BONUS_DATA = "TRAFFIC";
	private static final String BONUS_PERMANENT_VOIP = "FOREVER_MINUTES";
	private static final String BONUS_TEMPORARY_VOIP = "TMP_MINUTES";
	private static final String GOLD_COIN = "GOLD_COIN";
	/**
	 * Each entry is created lazily by the download and store methods and is never removed here, so
	 * an AdStore whose lists have all been consumed stays in the map.
	 */
	private HashMap<Integer, AdStore> mRedpacketAdDataMaps = new HashMap<>();//保存 腾讯 百度 Davinci 等广告数据 ;key->tu
	/**
	 * Lazily created by getInst, so every caller shares one map, one selection and one listener.
	 */
	private static RedpacketAdDataManagerImpl mInst;

	//show style
	public static final int REDPACKET_TYPE_BANNER = 1;
	/**
	 * Together with REDPACKET_TYPE_BANNER these are the showStyle values set by generateType and
	 * addDavicAd; showRedpacketAdView draws any other value with the banner layout.
	 */
	public static final int REDPACKET_TYPE_INFORMATIONFLOW = 2;
	public static final int REDPACKET_TYPE_FULLSCREEN = 3;
	public static final int REDPACKET_TYPE_MULTI = 4;
	public static final int REDPACKET_TYPE_MULTI_NO_TXT = 5;
	/**
	 * Set by showRedpacketAdDialogActivity and cleared by clearRedpacketShowListener; only the
	 * normal (no-ad) view calls it, on show and when its OK button is pressed.
	 */
	private OnNormalRedpacketShowListener mOnNormalRedpacketShowListener;

	/**
	 * Private so the only instance comes from getInst.
	 */
	private RedpacketAdDataManagerImpl() {
	}

	/**
	 * No locking is done here; the first call creates the instance and later calls return that
	 * same object.
	 */
	public static RedpacketAdDataManagerImpl getInst() {
		if (mInst == null) {
			mInst = new RedpacketAdDataManagerImpl();
		}
		return mInst;
	}

	/**
	 * @return number of platforms that have cached ads for the tu
	 */
	public int getAdCount(int tu) {
		AdStore adStore = mRedpacketAdDataMaps.get(tu);
		// AdStore.size counts platform keys, not ads, and a key keeps its list after get has
		// emptied it, so this can be above zero while nothing is left to show.
		return adStore != null ? adStore.size() : 0;
	}

	/**
	 * Invoked by the ad view when the dialog should close: cancel, the OK button outside
	 * "view_detail_9", and the banner layout's click-through targets.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * Lets the opener of the dialog learn when the fallback reward view without an ad appears and
	 * when its OK button is pressed.
	 */
	public interface OnNormalRedpacketShowListener {
		void onNormalShow();
		void onNormalDismiss();
	}

	/**
	 * Builds a three-image ad on a worker thread: each of the first three URLs is served from the
	 * disk cache or downloaded, decoded and saved, and only when all three files are ready is the
	 * entry stored for the tu on the main thread. Any missing image drops the whole ad silently.
	 */
	public void downloadBaiduMutilRedpacketAdImg(final List<String> imageUrlList , final int tu, final IndexFeedsItem item, final RedpacketControlserverDataManager.AD_PLATFORM platform,final int width, final int height, final int expid, final int rank, final String skey, final String buttonStyle) {
		ThreadUtil.runInNonUIThread(new Runnable() {
			@Override
			public void run() {
				// Fewer than three URLs cannot fill the combined image that setThreeImage needs;
				// extra URLs beyond the third are ignored.
				if (imageUrlList == null || imageUrlList.size() < 3) {
					return;
				}
				List<String> paths = new ArrayList<>();
				// i runs 1..3 and indexes i-1, so exactly list positions 0, 1 and 2 are read.
				for (int i = 1; i < 4 ; i++) {
					String netUrl = imageUrlList.get(i-1);
					// The file name is derived from the URL by toFileName, so the same URL maps to
					// the same cached file on every run; a null URL or no storage directory yields
					// a null path and that image is skipped.
					String path = netUrl == null ? null : generateResourceAbsolutePath("img/red_packet/" + toFileName(netUrl));
					if (!TextUtils.isEmpty(path)) {
						File cachedFile = new File(path);
						// A file already saved for this URL is reused without a network request.
						if (cachedFile.exists()) {
							paths.add(path);
						} else {
							// Runs synchronously on this worker thread; decoding before saving
							// ensures only bytes that form a bitmap are written to the cache.
							byte[] imgData = NetworkLocalImageUtil.getImageFromNetwork(netUrl);
							if (imgData != null) {
								Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
								if (bitmap != null) {
									try {
										if (NetworkLocalImageUtil.saveFile(bitmap, cachedFile)) {
											paths.add(path);
										}
									} catch (IOException e) {
										// Removes a partly written file so a later run does not
										// treat it as a valid cache hit.
										new File(path).delete();
									}
								}
							}
						}
					}
				}
				// One failed image leaves fewer than three paths, and the ad is dropped rather
				// than stored incomplete.
				if (paths.size() < 3) {
					return;
				}
				// For multi ads the item's style decides the layout, for example "multi" gives
				// REDPACKET_TYPE_MULTI and "multinotxt" gives REDPACKET_TYPE_MULTI_NO_TXT.
				int showStyle = generateType(item, platform, width, height);
				RedpacketAdData redpacketAdData = new RedpacketAdData();
				redpacketAdData.platform = platform;
				redpacketAdData.informationText = item.getTitle();
				redpacketAdData.showStyle = showStyle;
				redpacketAdData.width = width;
				redpacketAdData.height = height;
				// Left empty because this ad is shown from mutilImagePathList; isNeedShowAd checks
				// the three paths before it looks at imagePath.
				redpacketAdData.imagePath = "";
				redpacketAdData.item = item;
				redpacketAdData.expid = expid;
				redpacketAdData.rank = rank;
				redpacketAdData.skey = skey;
				redpacketAdData.buttonStyle = buttonStyle;
				redpacketAdData.mutilImagePathList = paths;
				// Stored on the main thread, which picks the ads and stores the others.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Get-or-create then put back, so the first ad for a tu creates its store;
						// doing this on the main thread keeps it alongside the readers of the map
						// that run there.
						AdStore adStore = mRedpacketAdDataMaps.get(tu);
						if (adStore == null) {
							adStore = new AdStore();
						}
						adStore.put(platform, redpacketAdData);
						mRedpacketAdDataMaps.put(tu, adStore);
					}
				});
			}
		});
	}

	/**
	 * Starts a control-server request for this tu with the application context; the request object
	 * is created fresh on each call.
	 */
	public void requestRedpacketAd(Context context, int tu) {
		RedpacketControlserverDataManager redpacketControlserverDataManager = new RedpacketControlserverDataManager(tu, 0);
		redpacketControlserverDataManager.request(TPApplication.getAppContext());
	}

	/**
	 * Downloads a single ad image into the cache, or reuses it if present, and then stores the ad
	 * for the tu through ProgressHandler.onFinished. Nothing happens when the URL is null or no
	 * storage directory exists.
	 */
	public void downloadRedpacketAdImg(final String url, final int tu, final IndexFeedsItem item, final RedpacketControlserverDataManager.AD_PLATFORM platform, final int width, final int height, final int expid, final int rank, final String skey, final String buttonStyle) {
		// Note the directory differs from the multi-image path ("img/redpacket/" here,
		// "img/red_packet/" there), so the two caches do not share files.
		final String path = url == null ? null : generateResourceAbsolutePath("img/redpacket/" + toFileName(url));
		if (!TextUtils.isEmpty(path)) {
			// SingleFileDownloader depends on DownloadManager, so it is initialised once before
			// the first download.
			if (!DownloadManager.isInitialized()) {
				DownloadManager.init(ModelManager.getContext());
			}
			// ProgressHandler is a Handler created inside this main-thread runnable, so it binds
			// to the main looper and its onFinished runs on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ProgressHandler progressHandler = new ProgressHandler(path, tu, item, platform, width, height, expid, rank, skey, buttonStyle);
					File cachedFile = new File(path);
					// A cache hit skips the network and stores the ad immediately with the
					// existing file.
					if (cachedFile.exists()) {
						progressHandler.onFinished();
					} else {
						// The handler receives the downloader's messages; only
						// SingleFileDownloader.MSG_DONE leads to storing the ad.
						SingleFileDownloader downloader = new SingleFileDownloader(
								url,
								new File(path),
								0,
								progressHandler
						);
						downloader.download();
					}
				}
			});
		}

	}

	/**
	 * Requests one embedded HTML image ad sized to the full screen for this tu and caches it
	 * through CommercialDataManagerImpl; when the resources are ready, AdsReadyCallback adds a
	 * DAVINCI entry with the given reporting values.
	 */
	public void downloadRedpacketAdForDavic(int tu, int expid, int rank, String skey, String buttonStyle) {
		ScreenSizeUtil.ScreenSize screenSize = ScreenSizeUtil.getScreenSize();
		DaltedexAdRequest.Builder builder = new DaltedexAdRequest.Builder();
		builder.tu(tu)
				.adType("IMG")
				.number(1)
				.adClass("EMBEDDED")
				.requestType("HTML")
				.width(screenSize.widthPixels)
				.height(screenSize.heightPixels)
				.otherPhone("")
				.callType("")
				.voipType("")
				.ito(0)
				.et(0)
				.contactName("");
		// The callback carries expid, rank, skey and buttonStyle because the cache API returns no
		// ad data, only a ready signal.
		CommercialDataManagerImpl.getInst().tryCacheAdsFromNetwork(builder.build(), new AdsReadyCallback(tu, expid, rank, skey, buttonStyle), "path_feeds_startup_commercial");
	}

	/**
	 * Holds the reporting values of one request so addDavicAd can attach them once the cached ads
	 * are ready.
	 */
	private class AdsReadyCallback implements CommercialDataManager.ICacheAdsResourceCallback {

		private int mTu;
		private int mExpid;
		private int mRank;
		private String mSkey;
		private String mButtonStyle;

		public AdsReadyCallback(int tu, int expid, int rank, String skey, String buttonStyle) {
			mTu = tu;
			mExpid = expid;
			mRank = rank;
			mSkey = skey;
			mButtonStyle = buttonStyle;
		}

		@Override
		public void onAdsReady() {
			addDavicAd(mTu, mExpid, mRank, mSkey, mButtonStyle);
		}
	}

	/**
	 * Stores a DAVINCI entry whose size comes from the locally cached commercial ad; the HTML path
	 * itself is looked up later in isNeedShowAd. The item exists only so startAdActivity has a
	 * type to branch on.
	 */
	public void addDavicAd(int tu, int expid, int rank, String skey, String buttonStyle) {
		RedpacketAdData redpacketAdData = new RedpacketAdData();
		redpacketAdData.width = CommercialDataManagerImpl.getInst().getLocalAdsWidth(tu);
		redpacketAdData.height = CommercialDataManagerImpl.getInst().getLocalAdsHeight(tu);
		// Same rule as generateType for DAVINCI: 640x100 is wider than tall and gives banner,
		// while 720x1280 or a square 500x500 gives fullscreen.
		redpacketAdData.showStyle = redpacketAdData.width > redpacketAdData.height ? REDPACKET_TYPE_BANNER : REDPACKET_TYPE_FULLSCREEN;
		redpacketAdData.platform = RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI;
		redpacketAdData.expid = expid;
		redpacketAdData.rank = rank;
		redpacketAdData.skey = skey;
		redpacketAdData.buttonStyle = buttonStyle;
		// TYPE_LINK is the type startAdActivity sends to the in-app browser, which is how Davinci
		// clicks are handled.
		redpacketAdData.item = new IndexFeedsItem(IndexFeedsItem.TYPE_LINK);
		TLog.i("Davinci", "GetDavinciAd: width=" + redpacketAdData.width);
		// Same get-or-create as the download paths; put also drops expired entries and keeps at
		// most ten per platform.
		AdStore adStore = mRedpacketAdDataMaps.get(tu);
		if (adStore == null) {
			adStore = new AdStore();
		}
		adStore.put(RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI, redpacketAdData);
		mRedpacketAdDataMaps.put(tu, adStore);
	}

	public static final int[] SUPPORT_PLATFORM_IDS = new int[] {1, 100, 101};

	/**
	 * Public check before opening the ad dialog. It consumes ads from the store and sets the
	 * selection that showRedpacketAdView will draw.
	 */
	public boolean isNeedShowRedpacketAd(int tu) {
		return isNeedShowAd(tu);
	}

	/**
	 * Static handoff between isNeedShowAd and showRedpacketAdView; it is overwritten on each check
	 * and read, not cleared, when a view is built.
	 */
	private static RedpacketAdData mNeedShowRedpacketAdData;

	/**
	 * Walks the control server's platform list in order and returns true for the first platform
	 * holding a usable ad, saving it in mNeedShowRedpacketAdData. Each AdStore.get removes the
	 * entry it returns, so every call uses up ads even if the dialog is never shown.
	 */
	private boolean isNeedShowAd(int tu) {
		// With no stored ads at all the method returns false without touching the current
		// selection.
		if (mRedpacketAdDataMaps == null || mRedpacketAdDataMaps.size() <= 0) {
			return false;
		}
		AdStore adStore = mRedpacketAdDataMaps.get(tu);
		// No store for this tu clears the selection so a stale ad from an earlier check is not
		// shown.
		if (adStore == null || adStore.size() <= 0) {
			mNeedShowRedpacketAdData = null;
			return false;
		}

		ControlServerData serverData = CommercialDataManagerImpl.getInst().getControlServerData(tu, 0);

		if (serverData == null || serverData.dataId == null || serverData.dataId.length <= 0) {
			// no platform order from the control server: only davinci
			RedpacketAdData redpacketAdData = adStore.get(RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI);
			String path = CommercialDataManagerImpl.getInst().getLocalAdsPath(tu);
			// A DAVINCI entry is usable only with positive width and height and a cached HTML
			// path; the path is copied into adUrlPath for the web view to load.
			if (redpacketAdData != null && path != null && redpacketAdData.width > 0 && redpacketAdData.height > 0) {
				redpacketAdData.adUrlPath = path;
				mNeedShowRedpacketAdData = redpacketAdData;
				return true;
			} else {
				mNeedShowRedpacketAdData = null;
				return false;
			}
		}

		//data id from control server 顺序 传递过来
		int length = serverData.dataId.length;

		// The first platform id in server order with a usable ad wins; ids other than the three
		// handled below are passed over.
		for (int i = 0; i < length; i++) {
			int platformId = serverData.dataId[i].adPlatformId;

			if (platformId == AdNetwork.BAIDU) {
				// unusable ads are dropped until a usable one is found
				while (true) {
					RedpacketAdData redpacketAdData = adStore.get(RedpacketControlserverDataManager.AD_PLATFORM.BAIDU);
					if (redpacketAdData == null) {
						break;
					}
					// All three cached files must still exist on disk, since entries can outlive
					// the files they point to under external storage.
					if (redpacketAdData.mutilImagePathList != null && redpacketAdData.mutilImagePathList.size() >= 3 && FileUtils.isFileExists(redpacketAdData.mutilImagePathList.get(0)) && FileUtils.isFileExists(redpacketAdData.mutilImagePathList.get(1)) && FileUtils.isFileExists(redpacketAdData.mutilImagePathList.get(2))) {
						mNeedShowRedpacketAdData = redpacketAdData;
						return true;
					}
					// Single-image ads need a file on disk and a positive size, which banner
					// layout divides by when scaling.
					if (redpacketAdData.imagePath != null && FileUtils.isFileExists(redpacketAdData.imagePath) && redpacketAdData.width > 0 && redpacketAdData.height > 0) {
						mNeedShowRedpacketAdData = redpacketAdData;
						return true;
					}
				}
			} else if (platformId == AdNetwork.GDT) {
				// Same draining loop as the branch above but for single-image ads only; get
				// removes each failed entry, so the loop ends when the list is empty.
				while (true) {
					RedpacketAdData redpacketAdData = adStore.get(RedpacketControlserverDataManager.AD_PLATFORM.GDT);
					if (redpacketAdData == null) {
						break;
					}
					if (redpacketAdData.imagePath != null && FileUtils.isFileExists(redpacketAdData.imagePath) && redpacketAdData.width > 0 && redpacketAdData.height > 0) {
						mNeedShowRedpacketAdData = redpacketAdData;
						return true;
					}
				}
			} else if (platformId == 1) {
				RedpacketAdData redpacketAdData = adStore.get(RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI);
				String path = CommercialDataManagerImpl.getInst().getLocalAdsPath(tu);
				if (redpacketAdData != null && path != null && redpacketAdData.width > 0 && redpacketAdData.height > 0) {
					redpacketAdData.adUrlPath = path;
					mNeedShowRedpacketAdData = redpacketAdData;
					return true;
				}
			}
		}
		// No platform in the list had a usable ad, so the selection is cleared.
		mNeedShowRedpacketAdData = null;
		return false;
	}

	/**
	 * Builds the dialog content for the ad chosen by the last isNeedShowAd call, or the plain
	 * reward view when there is none. It inflates the layout for the ad's show style, sizes the
	 * image, web view and button areas from dimensions and screen size, wires clicks and exposure
	 * reporting, fills the reward line from queryFeedsBonus or bonusStr, and returns the view for
	 * the caller to display.
	 */
	public View showRedpacketAdView(final Context context, final int tu, QueryFeedsBonus queryFeedsBonus, String bonusStr, final OnDismissListener onDismissListener) {
		// With no ads stored at all the plain reward view is used even if a selection is still
		// set.
		if (mRedpacketAdDataMaps == null || mRedpacketAdDataMaps.size() <= 0) {
			return showRedpacketAdNormalView(context, tu, queryFeedsBonus, bonusStr, onDismissListener);
		}
		// Read once into a final local so the click listeners below keep this ad even if a later
		// check replaces the static field.
		final RedpacketAdData redpacketAdData = mNeedShowRedpacketAdData;

		if (redpacketAdData == null) {
			return showRedpacketAdNormalView(context, tu, queryFeedsBonus, bonusStr, onDismissListener);
		}

		final int width = redpacketAdData.width;
		final int height = redpacketAdData.height;
		final int showStyle = redpacketAdData.showStyle;

		// The cached HTML may have been removed since isNeedShowAd ran, so DAVINCI ads are checked
		// again before the web view is used.
		if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI && !CommercialDataManagerImpl.getInst().checkLocalAds(tu)) {
			return showRedpacketAdNormalView(context, tu, queryFeedsBonus, bonusStr, onDismissListener);
		}

		// Reports one exposure for the shown ad; called only after the content is in place, so an
		// image that fails to decode is not counted.
		Runnable exposeRunnable = new Runnable() {
			@Override public void run() {
				if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI) {
					SSPStat.getInst().ed(1, tu, redpacketAdData.rank, redpacketAdData.expid, "", "", "", redpacketAdData.skey);
				} else if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.BAIDU) {
					// Depends on the item carrying the platform's ad object for BAIDU and GDT
					// entries, as the download callers provide it.
					AD baiduData = redpacketAdData.item.getBaiduAdItem();
					SSPStat.getInst().ed(AdNetwork.BAIDU, tu, redpacketAdData.rank, redpacketAdData.expid, baiduData.getTitle(), baiduData.getDesc(), baiduData.getImageUrl(), redpacketAdData.skey);
				} else if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.GDT) {
					AD nativeAdData = redpacketAdData.item.getGdtAdItem();
					SSPStat.getInst().ed(AdNetwork.GDT, tu, redpacketAdData.rank, redpacketAdData.expid, nativeAdData.getTitle(), nativeAdData.getDesc(), nativeAdData.getImageUrl());
				}
			}
		};
		TLog.i(TAG, "showRedpacketAdView: " + redpacketAdData);
		View adView;
		// Banner shares its branch with default, so an unexpected showStyle still gets the banner
		// layout.
		switch (showStyle) {
			case REDPACKET_TYPE_BANNER:
			default:
				// The container is the smaller of screen width minus margin and the banner design
				// width; for example with screen 1080, margin 60 and design width 900 it is
				// min(1020, 900) = 900, and the image width below becomes 840.
				int containerWidth_banner = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) < DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width) ? ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) : DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width);
				int width_banner = containerWidth_banner - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
				// Keeps the ad's own aspect ratio: an 840 wide slot for a 640x320 ad gives 840 *
				// 320 / 640 = 420.
				int height_banner = (int) ((float) width_banner * (float) (height) / (float) width);
				// Vertical space added to the top area above the image height, made of the center
				// hide height plus four OK-margins.
				int hideHeight_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) * 4;
				try {
					// Only this layout's inflate is guarded; a failure returns null to the caller
					// instead of throwing.
					adView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_banner);
				} catch (Throwable throwable) {
					return null;
				}
				int okLayoutHeight_banner = 0;
				int bottomHeight_banner = 0;
				// A switch on a null String throws NullPointerException, so a missing style
				// becomes "" and takes the default case.
				if (redpacketAdData.buttonStyle == null) {
					redpacketAdData.buttonStyle = "";
				}
				// Each style shows a different mix of OK, detail, OK-text and cancel views, and
				// sets the height of the button area and of the bottom decoration to match.
				switch (redpacketAdData.buttonStyle) {
					case "view_detail_1":
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);

						// Style 1 shows the detail button with text under it, so the button area
						// uses one banner OK height plus the information-flow OK height.
						okLayoutHeight_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
						// The bottom image keeps its design proportion: the banner bottom height
						// scaled by the image width over the banner design width.
						bottomHeight_banner = (int) ((float) width_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));

						break;
					case "view_detail_2":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						// Style 2 stacks detail and OK buttons, so two OK heights plus the OK and
						// detail margins are reserved.
						okLayoutHeight_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
						bottomHeight_banner = (int) ((float) width_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));

						break;
					case "view_detail_3":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						TextView cancelView = (TextView) adView.findViewById(R.id.txt_cancel);
						// The cancel control is the character "S" drawn in a font from the app's
						// assets rather than an image.
						Typeface fontFace1 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView.setText("S");
						cancelView.setTypeface(fontFace1);

						okLayoutHeight_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_banner = (int) ((float) width_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));

						break;
					case "view_detail_4":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						cancelView = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView.setText("S");
						cancelView.setTypeface(fontFace4);

						// Style 4 has only the cancel control, so the button area shrinks to one
						// margin and the bottom image uses the cancel-specific height.
						okLayoutHeight_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
						bottomHeight_banner = (int) ((float) width_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_cancel_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));

						break;
					// Covers "", "view_detail_9" and any unknown style: only the OK button is
					// visible.
					default:
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						okLayoutHeight_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_banner = (int) ((float) width_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));

						break;
				}
				// The image area gets the computed width and ratio-based height from above.
				FrameLayout.LayoutParams imageLayoutParams_banner = new FrameLayout.LayoutParams(width_banner, height_banner);
				adView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(imageLayoutParams_banner);

				// The outer container stacks the image, the button area and the hidden space,
				// centered in the dialog.
				FrameLayout.LayoutParams adContainerParams_banner = new FrameLayout.LayoutParams(containerWidth_banner, height_banner + okLayoutHeight_banner + hideHeight_banner);
				adContainerParams_banner.gravity = Gravity.CENTER;
				adView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(adContainerParams_banner);

				RelativeLayout.LayoutParams topContainerParams_banner = new RelativeLayout.LayoutParams(width_banner, height_banner + hideHeight_banner);
				topContainerParams_banner.addRule(RelativeLayout.RIGHT_OF);
				adView.findViewById(R.id.redpacket_top_layout).setLayoutParams(topContainerParams_banner);

				// The bottom decoration spans the full container width and is pinned to its
				// bottom.
				FrameLayout.LayoutParams bottomImageLayoutParams_banner = new FrameLayout.LayoutParams(containerWidth_banner, bottomHeight_banner);
				bottomImageLayoutParams_banner.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottomImageLayoutParams_banner);

				ImageView imageView_banner = (ImageView) adView.findViewById(R.id.redpacket_ad_imageview);
				WebCommercialView webCommercialView_banner = (WebCommercialView) adView.findViewById(R.id.redpacket_ad_webcommercialview);
				View adTagView_banner = adView.findViewById(R.id.redpacket_ad_tag);
				// DAVINCI ads are HTML, so the web view shows the cached page and the image view
				// and platform tag are hidden but keep their space.
				if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI) {
					webCommercialView_banner.setWebViewHiddenCallBack(null);
					webCommercialView_banner.mIsRedpacketAd = true;
					webCommercialView_banner.show(redpacketAdData.adUrlPath, null);
					webCommercialView_banner.setVisibility(View.VISIBLE);
					imageView_banner.setVisibility(View.INVISIBLE);
					adTagView_banner.setVisibility(View.INVISIBLE);
					exposeRunnable.run();
				} else {
					// setImage leaves the view untouched when the file is missing or fails to
					// decode, so exposure is reported only when a BitmapDrawable was set.
					setImage(redpacketAdData, imageView_banner);
					if (imageView_banner.getDrawable() instanceof BitmapDrawable) {
						exposeRunnable.run();
					}
					imageView_banner.setVisibility(View.VISIBLE);
					webCommercialView_banner.setVisibility(View.INVISIBLE);
					adTagView_banner.setVisibility(View.VISIBLE);
				}
				// A click on the banner image records the click, opens the ad and closes the
				// dialog.
				imageView_banner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLog.i("BaiduAd:", "BaiduAdClicked");
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
						onDismissListener.onDismiss();
					}
				});
				// In the banner layout the detail button is wired for every style; DAVINCI routes
				// it to the web view's own detail action instead of startAdActivity.
				adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI) {
							webCommercialView_banner.view_detail();
						} else {
							TLog.i("BaiduAd:", "BaiduAdClicked");
							startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
						}
						onDismissListener.onDismiss();
					}
				});

				// Only "view_detail_9" turns OK into a click-through; for other styles the OK
				// listener set near the end of this method closes the dialog instead.
				if ("view_detail_9".equals(redpacketAdData.buttonStyle)) {
					adView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI) {
								webCommercialView_banner.view_detail();
							} else {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
							onDismissListener.onDismiss();
						}
					});
				}

				// queryFeedsBonus wins over bonusStr and only its first reward entry is shown;
				// with neither, the layout's default text stays.
				if (queryFeedsBonus != null ) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(queryFeedsBonus.getResult().getReward_info().get(0).getAmount());
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(queryFeedsBonus.getResult().getReward_info().get(0).getReward_type()));
				} else if (bonusStr != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(bonusStr));
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(bonusStr));
				}

				break;
			// Information flow has a fixed image ratio from dimensions rather than the ad's own
			// size, and its detail clicks open the ad without closing the dialog.
			case REDPACKET_TYPE_INFORMATIONFLOW:
				int containerWidth_informationflow = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) < DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width) ? ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) : DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
				int width_informationflow = containerWidth_informationflow - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
				// For example a 840 wide image with design banner height 400 and top width 800
				// gets 840 * 400 / 800 = 420.
				int height_informationflow = (int) ((float) width_informationflow * (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_banner_height) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_top_width));
				int hideHeight_informationflow = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 4;
				// Unlike banner, this inflate is not wrapped, so a failure propagates to the
				// caller.
				adView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_informationflow);
				if (redpacketAdData.buttonStyle == null) {
					redpacketAdData.buttonStyle = "";
				}
				int totalLength = 0;
				int bottomHeight_informationflow = 0;
				switch (redpacketAdData.buttonStyle) {
					case "view_detail_1":
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
						// Styles 1 to 3 wire the detail button here; style 4 and the default hide
						// it and leave it unwired.
						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});

						totalLength = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
						bottomHeight_informationflow = (int) ((float) width_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					case "view_detail_2":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						totalLength = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
						bottomHeight_informationflow = (int) ((float) width_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});
						break;
					case "view_detail_3":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						TextView cancelView = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace1 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView.setText("S");
						cancelView.setTypeface(fontFace1);

						// Style 3 shows detail plus cancel, so the button area is one OK height
						// and one OK margin.
						totalLength = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_informationflow = (int) ((float) width_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
						break;
					case "view_detail_4":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						cancelView = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView.setText("S");
						cancelView.setTypeface(fontFace4);

						totalLength = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
						// Style 4 uses the information-flow cancel variant of the bottom height.
						bottomHeight_informationflow = (int) ((float) width_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_cancel_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
						break;
					default:
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						totalLength = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_informationflow = (int) ((float) width_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
						break;
				}

				// Image, container and top area are sized the same way as in banner, with the
				// information-flow dimensions.
				FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(width_informationflow, height_informationflow);
				adView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(imageLayoutParams);

				FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(containerWidth_informationflow, totalLength + height_informationflow + hideHeight_informationflow);
				adContainerParams.gravity = Gravity.CENTER;
				adView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(adContainerParams);

				RelativeLayout.LayoutParams topContainerParams = new RelativeLayout.LayoutParams(width_informationflow, height_informationflow + hideHeight_informationflow);
				topContainerParams.addRule(RelativeLayout.RIGHT_OF);
				adView.findViewById(R.id.redpacket_top_layout).setLayoutParams(topContainerParams);

				FrameLayout.LayoutParams bottomImageLayoutParams = new FrameLayout.LayoutParams(containerWidth_informationflow, bottomHeight_informationflow);
				bottomImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottomImageLayoutParams);

				ImageView imageView_informationflow = (ImageView) adView.findViewById(R.id.redpacket_ad_imageview);
				// Exposure here follows the same rule as banner: reported only when a decoded
				// bitmap was placed.
				setImage(redpacketAdData, imageView_informationflow);
				if (imageView_informationflow.getDrawable() instanceof BitmapDrawable) {
					exposeRunnable.run();
				}
				imageView_informationflow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLog.i("BaiduAd:", "BaiduAdClicked");
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
					}
				});

				if ("view_detail_9".equals(redpacketAdData.buttonStyle)) {
					adView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TLog.i("BaiduAd:", "BaiduAdClicked");
							startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
						}
					});
				}

				if (queryFeedsBonus != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(queryFeedsBonus.getResult().getReward_info().get(0).getAmount());
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(queryFeedsBonus.getResult().getReward_info().get(0).getReward_type()));
				} else if (bonusStr != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(bonusStr));
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(bonusStr));
				}

				// Information-flow ads show the item title, taken from IndexFeedsItem.getTitle
				// when the ad was stored; an empty title leaves the layout text.
				String title = redpacketAdData.informationText;
				if (!TextUtils.isEmpty(title)) {
					TextView textView = (TextView)adView.findViewById(R.id.redpacket_ad_title);
					textView.setText(title);
				}

				break;
			// Only DAVINCI entries get this style (generateType and addDavicAd return it only for
			// them), so the content is always the web view.
			case REDPACKET_TYPE_FULLSCREEN:
				int containerWidth_fullscreen = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen);
				int width_fullscreen = containerWidth_fullscreen - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen);
				int bottomLength = DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin);
				// Image height fills the usable screen: with avail height 1920, OK height 120, OK
				// margin 30 and full-screen margin 40, bottomLength is 150 and height is 1920 -
				// 150 - 80 - 30 = 1660.
				int height_fullscreen = ScreenSizeUtil.getAvailScreenHeight() - bottomLength - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen) * 2 - DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin);
				adView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_fullscreen);

				// The DAVINCI holder and the image holder share the same size and are pinned to
				// the top center.
				FrameLayout.LayoutParams davicLayoutParams_fullscreen = new FrameLayout.LayoutParams(width_fullscreen, height_fullscreen);
				davicLayoutParams_fullscreen.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				adView.findViewById(R.id.redpacket_ad_davic_layout).setLayoutParams(davicLayoutParams_fullscreen);
				FrameLayout.LayoutParams imageLayoutParams_fullscreen = new FrameLayout.LayoutParams(width_fullscreen, height_fullscreen);
				imageLayoutParams_fullscreen.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				adView.findViewById(R.id.redpacket_ad_fullscreen_image_layout).setLayoutParams(imageLayoutParams_fullscreen);

				WebCommercialView webCommercialView_fullscreen = (WebCommercialView) adView.findViewById(R.id.redpacket_ad_webcommercialview);
				webCommercialView_fullscreen.setWebViewHiddenCallBack(null);
				webCommercialView_fullscreen.mIsRedpacketAd = true;
				webCommercialView_fullscreen.show(redpacketAdData.adUrlPath, null);
				// Reported right after show is called, since the page load itself is not observed
				// here.
				exposeRunnable.run();
				webCommercialView_fullscreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
					}
				});

				// The top layout height adds the top margin, the content, the button area and one
				// more OK margin so the buttons fit below the content.
				RelativeLayout.LayoutParams topContainerLayoutParams = new RelativeLayout.LayoutParams(width_fullscreen, DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen) + height_fullscreen + bottomLength + DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin));
				adView.findViewById(R.id.redpacket_top_layout).setLayoutParams(topContainerLayoutParams);

				// Bottom decoration height is the design bottom height scaled by container width
				// over the design bottom width.
				int bottomHeight_fullscreen = (int) ((float) containerWidth_fullscreen * DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_bottom_width));
				FrameLayout.LayoutParams bottomImageLayoutParams_fullscreen = new FrameLayout.LayoutParams(containerWidth_fullscreen, bottomHeight_fullscreen);
				bottomImageLayoutParams_fullscreen.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottomImageLayoutParams_fullscreen);

				FrameLayout.LayoutParams adTopContainerParams = new FrameLayout.LayoutParams(width_fullscreen, height_fullscreen + DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin));
				adTopContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
				adView.findViewById(R.id.redpacket_ad_top_layout).setLayoutParams(adTopContainerParams);

				// The outer container wraps its content and keeps one full-screen margin below it.
				FrameLayout.LayoutParams adContainerParams_fullscreen = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adContainerParams_fullscreen.gravity = Gravity.CENTER_HORIZONTAL;
				adContainerParams_fullscreen.bottomMargin = DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen);
				adView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(adContainerParams_fullscreen);

				LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				frameLayoutParams.gravity = Gravity.CENTER;
				adView.findViewById(R.id.redpacket_ad_framelayout).setLayoutParams(frameLayoutParams);

				if (queryFeedsBonus != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(queryFeedsBonus.getResult().getReward_info().get(0).getAmount());
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(queryFeedsBonus.getResult().getReward_info().get(0).getReward_type()));
				} else if (bonusStr != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(bonusStr));
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(bonusStr));
				}

				break;
			// Three-image ad: the images are joined into one bitmap whose aspect ratio decides the
			// image height, and the rest follows the information-flow layout.
			case REDPACKET_TYPE_MULTI:
				int containerWidth_multi = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) < DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width) ? ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) : DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
				int width_multi = containerWidth_multi - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
				int height_multi = (int) ((float) width_multi * (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_banner_height) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_top_width));
				int hideHeight_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 4;
				adView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_informationflow);

				ImageView imageView_multi = (ImageView) adView.findViewById(R.id.redpacket_ad_imageview);
				// FIT_XY fills the view exactly, since the height below is computed from the
				// combined bitmap's own ratio.
				imageView_multi.setScaleType(ImageView.ScaleType.FIT_XY);
				// Returns width divided by height of the combined bitmap, or 0 when any image
				// fails, in which case the fixed information-flow ratio from above is kept and no
				// exposure is reported.
				double setScale = setThreeImage(redpacketAdData, imageView_multi);
				if (setScale != 0) {
					exposeRunnable.run();
					width_multi = containerWidth_multi - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
					// For example three 300x200 images join to 900x200, a ratio of 4.5; an 840
					// wide image then gets (int) (840 / 4.5) = 186.
					height_multi = (int) (width_multi / setScale);

					FrameLayout.LayoutParams imageLayoutParams_multi = new FrameLayout.LayoutParams(width_multi, height_multi);
					adView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(imageLayoutParams_multi);

					ViewGroup.LayoutParams imageViewLayoutParams_multi = imageView_multi.getLayoutParams();
					imageViewLayoutParams_multi.height = height_multi;
					imageView_multi.setLayoutParams(imageViewLayoutParams_multi);

					// With the combined image shown the hidden space grows to five OK margins
					// instead of four.
					hideHeight_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 5;

					RelativeLayout.LayoutParams topContainerParams_multi = new RelativeLayout.LayoutParams(width_multi, height_multi + hideHeight_multi);
					topContainerParams_multi.addRule(RelativeLayout.RIGHT_OF);
					adView.findViewById(R.id.redpacket_top_layout).setLayoutParams(topContainerParams_multi);
				}

				imageView_multi.setVisibility(View.VISIBLE);
				imageView_multi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLog.i("BaiduAd:", "BaiduAdClicked");
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
					}
				});

				int totalLength_multi = 0;
				int bottomHeight_multi = 0;
				if (redpacketAdData.buttonStyle == null) {
					redpacketAdData.buttonStyle = "";
				}
				// Same button styles as information flow; the bottom height uses width_multi,
				// which equals the width before the image was placed.
				switch (redpacketAdData.buttonStyle) {
					case "view_detail_1":
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});

						totalLength_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
						bottomHeight_multi = (int) ((float) width_multi * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					case "view_detail_2":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						totalLength_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
						bottomHeight_multi = (int) ((float) width_multi * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});
						break;
					case "view_detail_3":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						TextView cancelView = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace1 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView.setText("S");
						cancelView.setTypeface(fontFace1);

						totalLength_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_multi = (int) ((float) width_multi * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					case "view_detail_4":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						cancelView = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView.setText("S");
						cancelView.setTypeface(fontFace4);

						totalLength_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
						bottomHeight_multi = (int) ((float) width_multi * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_cancel_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					default:
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						totalLength_multi = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_multi = (int) ((float) width_multi * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
						break;
				}

				// The container height adds the button area to the image height and hidden space,
				// both possibly updated above from the combined image.
				FrameLayout.LayoutParams adContainerParams_multi = new FrameLayout.LayoutParams(containerWidth_multi, totalLength_multi + height_multi + hideHeight_multi);
				adContainerParams_multi.gravity = Gravity.CENTER;
				adView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(adContainerParams_multi);

				FrameLayout.LayoutParams bottomImageLayoutParams_multi = new FrameLayout.LayoutParams(containerWidth_multi, bottomHeight_multi);
				bottomImageLayoutParams_multi.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottomImageLayoutParams_multi);

				adView.findViewById(R.id.redpacket_ad_imageview).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLog.i("BaiduAd:", "BaiduAdClicked");
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
					}
				});

				// As in the other layouts, "view_detail_9" makes OK a click-through and every
				// other style has OK close the dialog.
				if ("view_detail_9".equals(redpacketAdData.buttonStyle)) {
					adView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TLog.i("BaiduAd:", "BaiduAdClicked");
							startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
						}
					});
				}

				if (queryFeedsBonus != null ) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(queryFeedsBonus.getResult().getReward_info().get(0).getAmount());
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(queryFeedsBonus.getResult().getReward_info().get(0).getReward_type()));
				} else if (bonusStr != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(bonusStr));
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(bonusStr));
				}

				String title_multi = redpacketAdData.informationText;
				if (!TextUtils.isEmpty(title_multi)) {
					TextView textView = (TextView)adView.findViewById(R.id.redpacket_ad_title);
					textView.setText(title_multi);
				}

				break;
			// Same flow as REDPACKET_TYPE_MULTI; the difference is that the title view is hidden
			// at the end.
			case REDPACKET_TYPE_MULTI_NO_TXT:
				int containerWidth_multi_no_txt = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) < DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width) ? ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin) : DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
				int width_multi_no_txt = containerWidth_multi_no_txt - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
				int height_multi_no_txt = (int) ((float) width_multi_no_txt * (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_banner_height) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_top_width));
				int hideHeight_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 4;
				adView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_informationflow);

				ImageView imageView_multi_no_txt = (ImageView) adView.findViewById(R.id.redpacket_ad_imageview);
				imageView_multi_no_txt.setScaleType(ImageView.ScaleType.FIT_XY);
				double setScale_no_txt = setThreeImage(redpacketAdData, imageView_multi_no_txt);
				// Zero means the combined image could not be built, so the fixed ratio and the
				// default hidden space stay.
				if (setScale_no_txt != 0) {
					exposeRunnable.run();
					width_multi_no_txt = containerWidth_multi_no_txt - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
					height_multi_no_txt = (int) (width_multi_no_txt / setScale_no_txt);

					FrameLayout.LayoutParams imageLayoutParams_no_txt = new FrameLayout.LayoutParams(width_multi_no_txt, height_multi_no_txt);
					adView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(imageLayoutParams_no_txt);

					ViewGroup.LayoutParams imageViewLayoutParams_no_txt = imageView_multi_no_txt.getLayoutParams();
					imageViewLayoutParams_no_txt.height = height_multi_no_txt;
					imageView_multi_no_txt.setLayoutParams(imageViewLayoutParams_no_txt);

					hideHeight_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 5;

					RelativeLayout.LayoutParams topContainerParams_no_txt = new RelativeLayout.LayoutParams(width_multi_no_txt, height_multi_no_txt + hideHeight_multi_no_txt);
					topContainerParams_no_txt.addRule(RelativeLayout.RIGHT_OF);
					adView.findViewById(R.id.redpacket_top_layout).setLayoutParams(topContainerParams_no_txt);
				}

				imageView_multi_no_txt.setVisibility(View.VISIBLE);
				imageView_multi_no_txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLog.i("BaiduAd:", "BaiduAdClicked");
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
					}
				});

				int totalLength_multi_no_txt = 0;
				int bottomHeight_multi_no_txt = 0;
				if (redpacketAdData.buttonStyle == null) {
					redpacketAdData.buttonStyle = "";
				}
				switch (redpacketAdData.buttonStyle) {
					case "view_detail_1":
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});

						totalLength_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
						bottomHeight_multi_no_txt = (int) ((float) width_multi_no_txt * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					case "view_detail_2":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						totalLength_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
						bottomHeight_multi_no_txt = (int) ((float) width_multi_no_txt * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});
						break;
					case "view_detail_3":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TLog.i("BaiduAd:", "BaiduAdClicked");
								startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
							}
						});
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						TextView cancelView_multi_no_txt = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace1_multi_no_txt = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView_multi_no_txt.setText("S");
						cancelView_multi_no_txt.setTypeface(fontFace1_multi_no_txt);

						totalLength_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_multi_no_txt = (int) ((float) width_multi_no_txt * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					case "view_detail_4":
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
						cancelView_multi_no_txt = (TextView) adView.findViewById(R.id.txt_cancel);
						Typeface fontFace4_multi_no_txt = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
						cancelView_multi_no_txt.setText("S");
						cancelView_multi_no_txt.setTypeface(fontFace4_multi_no_txt);

						totalLength_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
						bottomHeight_multi_no_txt = (int) ((float) width_multi_no_txt * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_cancel_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));

						break;
					default:
						adView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
						adView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
						adView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);

						totalLength_multi_no_txt = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
						bottomHeight_multi_no_txt = (int) ((float) width_multi_no_txt * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / (float) DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
						break;
				}

				FrameLayout.LayoutParams adContainerParams_multi_no_txt = new FrameLayout.LayoutParams(containerWidth_multi_no_txt, totalLength_multi_no_txt + height_multi_no_txt + hideHeight_multi_no_txt);
				adContainerParams_multi_no_txt.gravity = Gravity.CENTER;
				adView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(adContainerParams_multi_no_txt);

				FrameLayout.LayoutParams bottomImageLayoutParams_multi_no_txt = new FrameLayout.LayoutParams(containerWidth_multi_no_txt, bottomHeight_multi_no_txt);
				bottomImageLayoutParams_multi_no_txt.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottomImageLayoutParams_multi_no_txt);

				adView.findViewById(R.id.redpacket_ad_imageview).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLog.i("BaiduAd:", "BaiduAdClicked");
						startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
					}
				});

				if ("view_detail_9".equals(redpacketAdData.buttonStyle)) {
					adView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TLog.i("BaiduAd:", "BaiduAdClicked");
							startAdActivity(context, redpacketAdData.item, v, tu, redpacketAdData.rank, redpacketAdData.skey);
						}
					});
				}

				if (queryFeedsBonus != null ) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(queryFeedsBonus.getResult().getReward_info().get(0).getAmount());
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(queryFeedsBonus.getResult().getReward_info().get(0).getReward_type()));
				} else if (bonusStr != null) {
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(bonusStr));
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
					((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(bonusStr));
				}

				// This style hides the title view even when the item has a title.
				adView.findViewById(R.id.redpacket_ad_title).setVisibility(View.GONE);
				break;
		}

		// The platform tag gets the network id for BAIDU or GDT and 0 for DAVINCI; layouts without
		// the tag view skip this.
		View adTag = adView.findViewById(R.id.redpacket_ad_tag);
		if (null != adTag) {
			AdTag redpacketAdTag = new AdTag(adTag);
			int platformId = 0;
			if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.BAIDU) {
				platformId = AdNetwork.BAIDU;
			} else if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.GDT) {
				platformId = AdNetwork.GDT;
			}
			redpacketAdTag.setPlatform(platformId);
		}
		// Where the layout has a cancel area it always closes the dialog, whatever the style.
		View cancelBtn = adView.findViewById(R.id.txt_cancel_layout);
		if (null != cancelBtn) {
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDismissListener.onDismiss();
				}
			});
		}

		// For every style except "view_detail_9" OK just closes the dialog, replacing nothing
		// since no other OK listener was set for those styles.
		if (!"view_detail_9".equals(redpacketAdData.buttonStyle)) {
			adView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDismissListener.onDismiss();
				}
			});
		}

		// The returned view is unattached; showing and dismissing it is up to the caller through
		// onDismissListener.
		return adView;
	}

	/**
	 * show normal ok layout
	 */
	public View showRedpacketAdNormalView(final Context context, int tu, QueryFeedsBonus queryFeedsBonus, String bonusStr, final OnDismissListener onDismissListener) {
		// Plain reward view used when no ad is selected: it picks a message by tu, fills the
		// reward line and reports show and dismiss to the registered listener.
		View adView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_normal);
		//set title
		TextView contentTextView = (TextView) adView.findViewById(R.id.redpacket_ad_news_text);
		String newsTextString;
		// List, lockscreen and headline slots share one message, wallet, landing page and live
		// red-packet slots another, and any other tu gets the detail-page message.
		if (tu == AdsConstant.TYPE_NEWS_LIST_ADS || tu == AdsConstant.TYPE_LOCKSCREEN_LIST_ADS || tu == AdsConstant.TYPE_HEADLINE_ATTEND_ADS) {
			newsTextString = context.getResources().getString(R.string.feeds_red_packet_get_content_list);
		} else if (tu == AdsConstant.TYPE_WALLET_ADS || tu == AdsConstant.TYPE_LANDINGPAGE_ADS || tu == AdsConstant.TYPE_LIVING_RED_PACKET) {
			newsTextString = context.getResources().getString(R.string.feeds_red_packet_get_content_wallet);
		} else {
			newsTextString = context.getResources().getString(R.string.feeds_red_packet_get_content_detail); //dialog detail
		}
		contentTextView.setText(newsTextString);
		if (queryFeedsBonus != null) {
			((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(queryFeedsBonus.getResult().getReward_info().get(0).getAmount());
			((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
			((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(queryFeedsBonus.getResult().getReward_info().get(0).getReward_type()));
		} else if (bonusStr != null) {
			((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(bonusStr));
			((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
			((TextView)adView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(bonusStr));
		}

		// Tells the opener that the fallback view, not an ad, is being shown.
		if (mOnNormalRedpacketShowListener != null) {
			mOnNormalRedpacketShowListener.onNormalShow();
		}

		// OK closes the dialog first and then notifies the listener, which may have been cleared
		// by then.
		adView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDismissListener.onDismiss();
				if (mOnNormalRedpacketShowListener != null) {
					mOnNormalRedpacketShowListener.onNormalDismiss();
				}
			}
		});

		return adView;
	}

	/**
	 * Records the click and opens the ad by item type: link items go to the in-app browser and GDT
	 * and BAIDU items hand the click to their own ad object. Items of any other type do nothing.
	 */
	private void startAdActivity(Context context, IndexFeedsItem item, View v, int tu, int rank, String skey) {
		if (item.getType() == IndexFeedsItem.TYPE_LINK) {
			// Link clicks are reported with platform id 1, the id used for DAVINCI exposure.
			SSPStat.getInst().click(1, tu, rank, skey);
			Intent intent = new Intent(context, FindNewsBrowserActivity.class);
			// The link is passed through TouchLifeManager.parseUrl before loading; the extras hide
			// the title and share and mark the page as opened from a feeds ad.
			intent.putExtra("EXTRA_URL_STRING", TouchLifeManager.parseUrl(item.getLink()));
			intent.putExtra("EXTRA_SHOW_TITLE", false);
			intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
			intent.putExtra("EXTAR_HAS_SHARE", false);
			intent.putExtra("extra_from_davinci_click", true);
			intent.putExtra("from", "from_feeds_ad");
			context.startActivity(intent);
		} else if (item.getType() == IndexFeedsItem.TYPE_GDT) {
			SSPStat.getInst().click(AdNetwork.GDT, tu, rank, skey);
			// The platform ad object gets the clicked view, so the click is also counted by that
			// platform.
			item.getGdtAdItem().onClicked(v);
		} else if (item.getType() == IndexFeedsItem.TYPE_BAIDU) {
			SSPStat.getInst().click(AdNetwork.BAIDU, tu, rank, skey);
			item.getBaiduAdItem().onClicked(v);
		}
	}

	/**
	 * Loads the cached single image into the view and tells the platform ad object it was exposed.
	 * A missing file, an out-of-memory decode or a null bitmap leaves the view as it was, which
	 * the callers detect by checking the drawable type.
	 */
	private void setImage(RedpacketAdData redpacketAdData, ImageView imageView) {
		if (TextUtils.isEmpty(redpacketAdData.imagePath) || !FileUtils.isFileExists(redpacketAdData.imagePath)) {
			TLog.e(TAG, "setImage -> path: " + redpacketAdData.imagePath);
			return;
		}

		Bitmap bitmap;
		// Only OutOfMemoryError is caught; a full-size decode of a large image can run out of
		// memory.
		try {
			bitmap = BitmapFactory.decodeFile(redpacketAdData.imagePath);
		}catch (OutOfMemoryError e){
			return;
		}
		if (bitmap != null) {
			imageView.setImageDrawable(new BitmapDrawable(bitmap));
			// Exposure is sent to BAIDU and GDT ad objects only after the bitmap is in the view;
			// DAVINCI never reaches this method from the web-view branches.
			if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.BAIDU) {
				redpacketAdData.item.getBaiduAdItem().onExposed(imageView);
			} else if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.GDT) {
				redpacketAdData.item.getGdtAdItem().onExposed(imageView);
			}
		} else {
			TLog.e(TAG, "setImage -> bitmap: " + bitmap);
		}
	}

	/**
	 * Decodes the first three cached paths, joins them side by side and puts the result in the
	 * view. Returns the combined width-to-height ratio, or 0 if fewer than three paths exist, any
	 * file fails to decode or the result has no height.
	 */
	private double setThreeImage(RedpacketAdData redpacketAdData, ImageView imageView) {
		if (redpacketAdData.mutilImagePathList == null || redpacketAdData.mutilImagePathList.size() < 3) {
			TLog.e(TAG, "setThreeImage -> path: " + redpacketAdData.mutilImagePathList);
			return 0;
		}
		Bitmap bitmap1 = getLoacalBitmap(redpacketAdData.mutilImagePathList.get(0));
		Bitmap bitmap2 = getLoacalBitmap(redpacketAdData.mutilImagePathList.get(1));
		Bitmap bitmap3 = getLoacalBitmap(redpacketAdData.mutilImagePathList.get(2));
		if (bitmap1 == null || bitmap2 == null || bitmap3 == null) {
			TLog.e(TAG, "setThreeImage -> bitmaps: " + (bitmap1 != null) + ", " + (bitmap2 != null) + ", " + (bitmap3 != null));
			return 0;
		}

		// Joins at the tallest height so the three images line up in one row.
		Bitmap bitmap = toConformBitmap(bitmap1, bitmap2, bitmap3);
		if (bitmap == null || bitmap.getHeight() <= 0) {
			TLog.e(TAG, "setThreeImage -> bitmap: " + bitmap);
			return 0;
		}
		imageView.setImageBitmap(bitmap);
		if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.BAIDU) {
			redpacketAdData.item.getBaiduAdItem().onExposed(imageView);
		} else if (redpacketAdData.platform == RedpacketControlserverDataManager.AD_PLATFORM.GDT) {
			redpacketAdData.item.getGdtAdItem().onExposed(imageView);
		}
		// The caller turns this ratio into a height; 0 is reserved for failure since a real ratio
		// is always positive.
		return (double) bitmap.getWidth() / bitmap.getHeight();
	}

	// joins the bitmaps side by side, scaled to the tallest height
	private Bitmap toConformBitmap(Bitmap...bitmaps ) {
		// An empty or null argument or any null bitmap yields null, which setThreeImage treats as
		// failure.
		if (bitmaps == null || bitmaps.length == 0) {
			return null;
		}
		int totalLength = bitmaps.length;
		int maxHeight = 0;
		// First pass only finds the tallest height; widths are summed after scaling in the next
		// pass.
		for (int i = 0; i < totalLength; i++) {
			if (bitmaps[i] == null) {
				return null;
			}
			if (bitmaps[i].getHeight() > maxHeight) {
				maxHeight = bitmaps[i].getHeight();
			}
		}
		int totalWidth = 0;
		// Bitmaps shorter than maxHeight are replaced in the array with scaled copies, so the
		// drawing loop uses the scaled widths.
		for (int i = 0; i < totalLength; i++) {
			if (bitmaps[i].getHeight() == maxHeight) {
				totalWidth = totalWidth + bitmaps[i].getWidth();
			} else {
				// For example a 150x100 image next to 200 tall ones has scale 2.0 and becomes
				// 300x200, adding 300 to the total width.
				double scale = (double) maxHeight / bitmaps[i].getHeight();
				totalWidth = totalWidth + (int)(bitmaps[i].getWidth() * scale);
				// The target width is truncated with the same (int) cast as the total, so drawn
				// widths add up to the canvas width.
				bitmaps[i] = resizeImage(bitmaps[i], (int)(bitmaps[i].getWidth() * scale), maxHeight);
			}
		}

		// ARGB_8888 keeps transparency from the sources in the joined image.
		Bitmap resultBitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		int left = 0;
		// Each bitmap starts where the previous one ended, so left is the sum of earlier widths.
		for (int i = 0; i < totalLength; i++) {
			if (i > 0) {
				left = left + bitmaps[i-1].getWidth();
			}
			canvas.drawBitmap(bitmaps[i], left, 0, null);
		}
		return resultBitmap;
	}

	/**
	 * 缩放图片
	 */
	public Bitmap resizeImage(Bitmap bitmap,int newWidth, int newHeight) {
		// Scales by separate x and y factors, so the result has exactly newWidth by newHeight
		// pixels whatever the source ratio.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The final true turns on filtering for smoother scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}


	/**
	 * Reads a bitmap from a local file path; a missing or unreadable file logs and returns null,
	 * and decodeStream itself may return null for data that is not an image.
	 */
	public Bitmap getLoacalBitmap(String url) {
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis);

		} catch (IOException e) {
			TLog.e(TAG, "getLocalBitmap -> " + e);
			TLog.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Maps a reward type code to its label: three come from string resources and GOLD_COIN uses a
	 * literal; any other code, including null, yields "".
	 */
	private String getBonusString(String reward_type_value) {
		String bonusStr = "";
		Context context = ModelManager.getContext();

		if(BONUS_DATA.equals(reward_type_value)) {
			bonusStr = context.getString(R.string.feeds_bonus_data);
		} else if(BONUS_PERMANENT_VOIP.equals(reward_type_value)) {
			bonusStr = context.getString(R.string.feeds_bonus_permanent_voip);
		} else if(BONUS_TEMPORARY_VOIP.equals(reward_type_value)) {
			bonusStr = context.getString(R.string.feeds_bonus_temporary_voip);
		} else if(GOLD_COIN.equals(reward_type_value)) {
			bonusStr = "金币";
		}

		return bonusStr;
	}

	/**
	 * Keeps only ASCII digits in order, so "Get 30MB" gives "30"; the caller must pass a non-null
	 * string because trim is called before the empty check.
	 */
	private String getStringNum(String str) {
		String num = "";
		str = str.trim();
		if (!StringUtils.isEmpty(str)) {
			for(int i = 0; i<str.length();i++) {
				if(str.charAt(i) >= '0' && str.charAt(i) <= '9') {
					num+= str.charAt(i);
				}
			}
		}
		return num;
	}

	/**
	 * Complement of getStringNum: every non-digit is kept, so "Get 30MB" gives "Get MB", including
	 * inner spaces.
	 */
	private String getStringNotNum(String str) {
		String content = "";
		str = str.trim();
		if (!StringUtils.isEmpty(str)) {
			for(int i = 0; i < str.length(); i++) {
				if(str.charAt(i) < '0' || str.charAt(i) > '9') {
					content+= str.charAt(i);
				}
			}
		}
		return content;
	}

	/**
	 * Resolves a path under the "local_ads" storage directory; null input or no directory returns
	 * null, and the download methods then skip the ad.
	 */
	private String generateResourceAbsolutePath(String relativePath) {
		if (StringUtils.isEmpty(relativePath)) {
			return null;
		}
		File dir = ExternalStorage.getDirectory("local_ads");
		if (dir == null) {
			return null;
		}
		return new File(dir, relativePath).getAbsolutePath();
	}

	/**
	 * Builds a cache file name from the URL: the MD5 digest read as a non-negative BigInteger in
	 * base 36, a dash, then the hex String.hashCode. The same URL always gives the same name,
	 * which makes the exists checks work as cache hits.
	 */
	private String toFileName(String path) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(path.getBytes());
			// The digest is read as signed, so abs keeps the base-36 text free of a minus sign.
			sb.append(new BigInteger(md.digest()).abs().toString(36));
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the name is just "-" plus the hash code, still the same for the same
			// URL.
			sb = new StringBuilder();
		}
		sb.append('-');
		sb.append(Integer.toHexString(path.hashCode()));
		return sb.toString();
	}

	/**
	 * show style depends on the platform and the item style
	 */
	private int generateType(IndexFeedsItem item, RedpacketControlserverDataManager.AD_PLATFORM platform, int adWidth, int adHeight) {
		// DAVINCI ads choose by aspect ratio; other platforms choose by the item's style string,
		// and unknown or null styles fall back to banner.
		String style = item.getStyle();
		if (RedpacketControlserverDataManager.AD_PLATFORM.DAVINCI == platform) {
			if (adWidth > adHeight) {
				return REDPACKET_TYPE_BANNER;
			} else {
				return REDPACKET_TYPE_FULLSCREEN;
			}
		}

		// "small", "single", "banner" and anything unknown all map to banner; only "large",
		// "multi" and "multinotxt" get their own layouts.
		if ("small".equals(style)) {
			return REDPACKET_TYPE_BANNER;
		} else if ("large".equals(style)) {
			return REDPACKET_TYPE_INFORMATIONFLOW;
		} else if ("multi".equals(style)) {
			return REDPACKET_TYPE_MULTI;
		} else if ("multinotxt".equals(style)) {
			return REDPACKET_TYPE_MULTI_NO_TXT;
		} else if ("single".equals(style)) {
			return REDPACKET_TYPE_BANNER;
		} else if ("banner".equals(style)) {
			return REDPACKET_TYPE_BANNER;
		} else {
			return REDPACKET_TYPE_BANNER;
		}
	}

	/**
	 * Receives download messages for one single-image ad and, when the file is complete, stores
	 * the ad for its tu. It carries every value needed to build the RedpacketAdData because the
	 * downloader only reports progress.
	 */
	private class ProgressHandler extends Handler {
		private String mPath;
		private int mTu;
		private IndexFeedsItem mItem;
		private RedpacketControlserverDataManager.AD_PLATFORM mPlatform;
		private int mWidth;
		private int mHeight;
		private int mExpid;
		private int mRank;
		private String mSkey;
		private String mButtonStyle;

		/**
		 * This form leaves mButtonStyle null, which showRedpacketAdView turns into "" and the
		 * default button style.
		 */
		public ProgressHandler(String path, int tu, IndexFeedsItem item, RedpacketControlserverDataManager.AD_PLATFORM platform, int width, int height, int expid, int rank, String skey) {
			mPath = path;
			mTu = tu;
			mItem = item;
			mPlatform = platform;
			mWidth = width;
			mHeight = height;
			mExpid = expid;
			mRank = rank;
			mSkey = skey;
		}

		public ProgressHandler(String path, int tu, IndexFeedsItem item, RedpacketControlserverDataManager.AD_PLATFORM platform, int width, int height, int expid, int rank, String skey, String  buttonStyle) {
			mPath = path;
			mTu = tu;
			mItem = item;
			mPlatform = platform;
			mWidth = width;
			mHeight = height;
			mExpid = expid;
			mRank = rank;
			mSkey = skey;
			mButtonStyle = buttonStyle;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SingleFileDownloader.MSG_DONE) {
				onFinished();
			}
		}

		/**
		 * Builds the stored entry from the saved file path and the request values; also called
		 * directly on a cache hit.
		 */
		private void onFinished() {
			int type = generateType(mItem, mPlatform, mWidth, mHeight);
			RedpacketAdData redpacketAdData = new RedpacketAdData();
			redpacketAdData.platform = mPlatform;
			redpacketAdData.informationText = mItem.getTitle();
			redpacketAdData.showStyle = type;
			redpacketAdData.width = mWidth;
			redpacketAdData.height = mHeight;
			redpacketAdData.imagePath = mPath;
			redpacketAdData.item = mItem;
			redpacketAdData.expid = mExpid;
			redpacketAdData.rank = mRank;
			redpacketAdData.skey = mSkey;
			redpacketAdData.buttonStyle = mButtonStyle;
			AdStore adStore = mRedpacketAdDataMaps.get(mTu);
			if (adStore == null) {
				adStore = new AdStore();
			}
			adStore.put(mPlatform, redpacketAdData);
			mRedpacketAdDataMaps.put(mTu, adStore);
		}
	}


	/**
	 * include all data about redpacket ad
	 */
	public class RedpacketAdData implements Serializable {
		/**
		 * One cached ad with everything needed to pick, draw and report it: platform, layout
		 * style, button style, image or HTML source, size and reporting values.
		 */
		public RedpacketControlserverDataManager.AD_PLATFORM platform;
		public int showStyle;
		public String buttonStyle;
		public String imagePath;
		public List<String> mutilImagePathList;
		public String adUrlPath;
		public int width;
		public int height;
		public IndexFeedsItem item;
		public int expid;
		public int rank;
		public String skey;
		public String informationText;
		/**
		 * elapsedRealtime is not affected by wall-clock changes, so the age check below stays
		 * correct if the user sets the time.
		 */
		private final long createTime;
		public RedpacketAdData() {
			createTime = SystemClock.elapsedRealtime();
		}

		/**
		 * Whole minutes since creation must be under 30: an age of 1,799,999 ms is 29 minutes and
		 * passes, while 1,800,000 ms is 30 and fails.
		 */
		public boolean isAvailable() {
			// < 30min
			return (SystemClock.elapsedRealtime() - createTime) / 60000L < 30L;
		}

		@Override
		public String toString() {
			return "RedpacketAdData@{" +
				"platform=" + platform +
				", showStyle=" + showStyle +
				", buttonStyle=" + buttonStyle +
				", imagePath=" + imagePath +
				", mutilImagePathList=" + mutilImagePathList +
				", adUrlPath=" + adUrlPath +
				'}';
		}
	}

	/**
	 * Per-tu store holding, for each platform, a list of ads with the newest first; put trims it
	 * and get hands out and removes ads in newest-first order.
	 */
	private static class AdStore {

		/**
		 * Cap on ads kept per platform list, enforced by put.
		 */
		private static final int MAX_LENGTH = 10;

		/**
		 * A platform key keeps its list even after every ad is taken, which is why size counts
		 * platforms that once had ads.
		 */
		private HashMap<RedpacketControlserverDataManager.AD_PLATFORM, List<RedpacketAdData>> data = new HashMap<>();

		public AdStore() {
		}

		public int size() {
			return data.size();
		}

		/**
		 * Removes entries from the front until it finds one that is non-null and under 30 minutes
		 * old, so expired ads are dropped along the way; returns null when the list runs out.
		 */
		public RedpacketAdData get(RedpacketControlserverDataManager.AD_PLATFORM platform) {
			List<RedpacketAdData> adDataList = data.get(platform);
			if (adDataList != null) {
				while (adDataList.size() > 0) {
					RedpacketAdData adData = adDataList.remove(0);
					if (adData != null && adData.isAvailable()) {
						return adData;
					}
				}
			}
			return null;
		}

		/**
		 * Adds the new ad at the front, so get returns the latest one first; for example puts of
		 * A, B and C give the order C, B, A. A null ad only creates the list and trims it.
		 */
		public void put(RedpacketControlserverDataManager.AD_PLATFORM platform, RedpacketAdData redpacketAdData) {
			List<RedpacketAdData> adDataList = data.get(platform);
			if (adDataList == null) {
				adDataList = new LinkedList<>();
				data.put(platform, adDataList);
			}
			if (redpacketAdData != null) {
				adDataList.add(0, redpacketAdData);
			}
			// Starts at 1 so the ad just added is never removed; later entries go when expired,
			// null or at index 10 or beyond, leaving at most ten.
			int i = 1;
			while (i < adDataList.size()) {
				RedpacketAdData adData = adDataList.get(i);
				// 过期 或 超长
				if (i >= MAX_LENGTH || adData == null || !adData.isAvailable()) {
					adDataList.remove(i);
				} else {
					i++;
				}
			}
		}

	}

	/**
	 * 清除监听
	 */
	public void clearRedpacketShowListener() {
		// Lets the opener stop receiving normal-view callbacks, since the singleton would
		// otherwise keep the listener.
		mOnNormalRedpacketShowListener = null;
	}

	/**
	 * 显示红包弹窗
	 */
	public void showRedpacketAdDialogActivity(Activity activity, int tu, QueryFeedsBonus queryFeedsBonus, String bonusStr, OnNormalRedpacketShowListener onNormalRedpacketShowListener) {
		// The listener is stored on the shared instance before the activity starts, and the normal
		// view reads it from there; the tu, bonus object and bonus text go to the activity as
		// extras.
		mOnNormalRedpacketShowListener = onNormalRedpacketShowListener;
		Intent intent = new Intent(activity, RedpacketAdDialogActivity.class);
		intent.putExtra("EXTRA_RED_PACKET_BONUS", queryFeedsBonus);
		intent.putExtra("EXTRA_RED_PACKET_TU", tu);
		intent.putExtra("EXTRA_RED_PACKET_BONUS_STRING", bonusStr);
		activity.startActivity(intent);
	}


	/**
	 * 拉取广告位的开关并保存
	 */
	public void updateRedpacketSwitch() {
		// Fetches slot switches from the server and saves them to preferences. defer creates the
		// request only on subscribe, it runs on the network scheduler with no switch back to the
		// main thread, and errors are ignored so the saved values stay as they were.
		Observable.defer(new Func0<Observable<RoiControlListResponse>>() {
			@Override
			public Observable<RoiControlListResponse> call() {
				return NetHandler.getInst().roiControlList("upgrade_show_list");
			}
		}).subscribeOn(BackgroundExecutor.network())
				.subscribe(new Subscriber<RoiControlListResponse>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(RoiControlListResponse roiControlListResponse) {
						// Only a successful result code with a non-null result updates the
						// switches.
						if (roiControlListResponse != null && roiControlListResponse.resultCode == NetHandler.RESULT_OK && roiControlListResponse.result != null) {
							processResult(roiControlListResponse.result.roiControlListCell);
						}
					}
				});
	}

	/**
	 * Each switch is true only when its server field equals 1; any other value, including 0,
	 * stores false.
	 */
	private void processResult(RoiControlListCell roiControlListCell) {
		if (roiControlListCell != null) {
			// 同步 广告位的开关
			PrefUtil.setKey("feeds_bottom_switch", roiControlListCell.feedsBottom == 1);
			PrefUtil.setKey("lockscreen_switch", roiControlListCell.lockscreen == 1);
			PrefUtil.setKey("ots_switch", roiControlListCell.ots == 1);
			PrefUtil.setKey("float_switch", roiControlListCell.floatWindow == 1);
		}
	}
}
