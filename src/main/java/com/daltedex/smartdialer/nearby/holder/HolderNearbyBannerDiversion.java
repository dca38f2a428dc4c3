/*
 * Binds a nearby-list module named "banner_diversion", showing its title, its icon and up to two
 * banner images. Each banner is sized to half the screen width while keeping its aspect ratio.
 * bindHolder stores the module and the owning adapter in fields that the click handlers rely on
 * later. Tapping a banner opens its diversion URL in a web page. Tapping either refresh control
 * fetches a fresh module from the network on the IO scheduler and hands it to the adapter's
 * refreshModule on the main thread.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.nearby.GlideRoundTransform;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.Banner;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.daltedex.smartdialer.widget.ColorFilterImageView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HolderNearbyBannerDiversion extends HolderBase<NearbyModule> implements View.OnClickListener {

    /**
     * Exactly two image slots exist; banner i is shown in slot i, and any later banners are
     * ignored.
     */
    private final ColorFilterImageView[] mBanners = new ColorFilterImageView[2];
    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mRefreshIcon;
    private final TextView mRefreshText;
    private final Resources mResources;

    /**
     * Set only by a bind that passes the name check. onClick and onclickBanners read it.
     */
    private NearbyModule mModule;
    /**
     * Receives the refreshed module when a refresh succeeds.
     */
    private NearbyPersonAdapter mAdapter;

    public HolderNearbyBannerDiversion(View itemView) {
        super(itemView);

        mResources = itemView.getResources();
        mBanners[0] = (ColorFilterImageView) itemView.findViewById(R.id.holder_nearby_banner_diversion_image1);
        mBanners[1] = (ColorFilterImageView) itemView.findViewById(R.id.holder_nearby_banner_diversion_image2);
        mIcon = (ImageView) itemView.findViewById(R.id.holder_nearby_banner_diversion_icon);
        mName = (TextView) itemView.findViewById(R.id.holder_nearby_banner_diversion_name);
        mRefreshIcon = (TextView) itemView.findViewById(R.id.holder_nearby_banner_diversion_refresh_icon);
        mRefreshText = (TextView) itemView.findViewById(R.id.holder_nearby_banner_diversion_refresh_text);

        mRefreshIcon.setTypeface(TouchPalTypeface.ICON1_V6);
        mRefreshIcon.setOnClickListener(this);
        mRefreshText.setOnClickListener(this);
    }

    @Override
    public void bindHolder(NearbyModule module, Object object) {
        super.bindHolder(module, object);

        // A null module or one with another name is logged and left unbound, and the fields keep
        // whatever an earlier bind stored.
        if (module == null || !TextUtils.equals(module.name, "banner_diversion")) {
            TLog.e(TAG, "bindHolder : param error, module=[%s]", module);
            return;
        }

        mModule = module;
        // The extra bind argument must be the NearbyPersonAdapter that owns this holder.
        mAdapter = (NearbyPersonAdapter) object;

        mName.setText(module.title);
        Glide.with(TPApplication.getAppContext())
                .load(module.iconUrl)
                .into(mIcon);

        // Only the value 1 hides both refresh controls; any other value shows them tinted light
        // blue.
        if (module.changeDisable == 1) {
            mRefreshIcon.setVisibility(View.GONE);
            mRefreshText.setVisibility(View.GONE);
        } else {
            mRefreshIcon.setVisibility(View.VISIBLE);
            mRefreshText.setVisibility(View.VISIBLE);
            mRefreshIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
            mRefreshText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
        }

        TLog.d(TAG, "bindHolder : module=[%s]", module);

        // The banner list must be non-null, because its size drives both loops below.
        List<Banner> banners = module.banners;
        // A slot with no banner this time is hidden, so a rebind with fewer banners leaves no
        // stale picture behind.
        for (int i = banners.size(); i < 2; ++i) {
            mBanners[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < banners.size() && i < 2; ++i) {

            mBanners[i].setOnClickListener(this);
            mBanners[i].setVisibility(View.VISIBLE);

            Banner b = banners.get(i);


            // Each image takes half of the screen width less 30dp, and its height follows the
            // banner's own ratio. For example, a 1080px screen at density 3 gives (1080 - 90) / 2
            // = 495px. A 600x300 banner then gets 0.5 * 495 = 247.5, which is truncated to 247px.
            int imageWidth = (ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.dp2px(30)) / 2;
            int imageHeight = (int) (((float) b.imageHeight / (float) b.imageWidth) * imageWidth);

            ViewGroup.LayoutParams lp = mBanners[i].getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageHeight;
            mBanners[i].setLayoutParams(lp);

            TLog.d(TAG, "bindHolder : imageWidth=[%d], imageHeight=[%d], screenWidth=[%d]", imageWidth, imageHeight,
                    ScreenSizeUtil.getScreenSize().widthPixels);


            // The image is centre-cropped, then rounded by GlideRoundTransform.
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
            Glide.with(itemView.getContext())
                    .load(b.imageUrl)
                    .centerCrop()
                    .bitmapTransform(new GlideRoundTransform(mBanners[i].getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mBanners[i]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The two image ids map to slot indices 0 and 1, which match the banner list positions
            // used at bind time.
            case R.id.holder_nearby_banner_diversion_image1:
                onclickBanners(0, v);
                break;

            case R.id.holder_nearby_banner_diversion_image2:
                onclickBanners(1, v);
                break;

            case R.id.holder_nearby_banner_diversion_refresh_icon:
            case R.id.holder_nearby_banner_diversion_refresh_text:

                // Uses the stored module's name, which the bind guard has already checked to be
                // "banner_diversion".
                refresh(mModule.name);
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_banner_diversion_refresh");
                break;

            default:
                break;
        }
    }

    private void onclickBanners(int index, View v) {
        List<Banner> banners = mModule.banners;
        // Guards against a tap on a slot whose banner is no longer in the stored module's list.
        if (index >= banners.size()) {
            TLog.e(TAG, "onclickBanners : position error, position=[%d]", index);
            return;
        }
        Banner banner = banners.get(index);
        Intent intent = IntentUtil.viewLinkInOurWebPage(banner.diversionUrl, null,
                false, false, false);
        intent.putExtra("EXTRA_HARDWARE_ACCELERATED", true);
        v.getContext().startActivity(intent);
        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_banner_diversion");
        StatRecorder.realTimeSend();
    }

    /**
     * A map on the main thread starts the icon spin, then the network call runs on the IO
     * scheduler. The filter passes only an OK response that carries at least one banner; anything
     * else produces no onNext, so the adapter is not touched. Each tap starts a new, independent
     * request.
     */
    private void refresh(String name) {
        Observable.just(name)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {

                        // The icon turns 0 to 360 degrees once over 600ms. No repeat count is set,
                        // so the default of zero repeats applies.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mRefreshIcon, "rotation", 0, 360);
                        animator.setDuration(600);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator.start();
                        return s;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<NearbyModuleRefreshResponse>>() {
                    @Override
                    public Observable<NearbyModuleRefreshResponse> call(String s) {
                        return NetHandler.getInst().refreshNearbyModuleUsers(s, null);
                    }
                })
                .filter(new Func1<NearbyModuleRefreshResponse, Boolean>() {
                    @Override
                    public Boolean call(NearbyModuleRefreshResponse response) {

                        TLog.d(TAG, "refresh : filter response=[%s]", response);
                        // A response is dropped when it is null, its result code is not RESULT_OK,
                        // it has no result, or the result's banner list is null or empty.
                        return response != null && response.resultCode == NetHandler.RESULT_OK && response.result != null &&
                                response.result.banners != null && response.result.banners.size() > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyModuleRefreshResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshIcon.clearAnimation();
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(NearbyModuleRefreshResponse response) {
                        mRefreshIcon.clearAnimation();
                        // Delivered on the main thread, so the adapter can update its list
                        // directly.
                        mAdapter.refreshModule(response.result);
                    }
                });
    }
}
