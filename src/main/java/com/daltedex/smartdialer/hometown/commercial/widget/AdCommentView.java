/*
 * Shows an image ad in the comment bar for the slot TU_HOMETOWN_COMMENT. onDownloadAD asks
 * CommercialDataManagerImpl whether an ad is already kept locally. If one is, it shows the
 * "material" image that sits next to the kept path, makes the view visible and links taps to the
 * ad's click URL. If not, it hides the view and asks the manager to cache one ad from the network
 * for a later call. Either way the listener then hears whether mAdModel holds a path.
 */
package com.daltedex.smartdialer.hometown.commercial.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.DaltedexAdRequest;
import com.daltedex.smartdialer.hometown.commercial.interfaces.IAdCommentListener;

import java.io.File;

/**
 * An ad in a video's comment bar, from the app's own ad server: an ad already kept on the device
 * is shown at once (its listener hears true); otherwise the view stays empty (false) and an ad is
 * fetched for the next video.
 */
public class AdCommentView extends android.support.v7.widget.AppCompatImageView {
    public static final int TU_HOMETOWN_COMMENT = 512;
    private IAdCommentListener mListener;
    private String mAdModel;

    public AdCommentView(Context context) {
        this(context, null);
    }

    public AdCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until onDownloadAD finds a local ad.
        setVisibility(GONE);
    }

    public void setAdCommentListener(IAdCommentListener listener) {
        mListener = listener;
    }

    public void onDownloadAD() {
        CommercialDataManagerImpl ads = CommercialDataManagerImpl.getInst();
        if (ads.checkLocalAds(TU_HOMETOWN_COMMENT)) {
            mAdModel = ads.getLocalAdsPath(TU_HOMETOWN_COMMENT);
            // The image file is named "material" and sits in the same folder as the kept ad path.
            setImageBitmap(BitmapFactory.decodeFile(new File(new File(mAdModel).getParentFile(), "material").getAbsolutePath()));
            setVisibility(VISIBLE);
            final String clickUrl = ads.getLocalAdsClickUrl(mAdModel);
            // Without a click URL the listener is cleared, so taps do nothing.
            setOnClickListener(TextUtils.isEmpty(clickUrl) ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets the view start the activity even when its
                    // context is not an activity.
                    getContext().startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(clickUrl)).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        } else {
            setVisibility(GONE);
            // The requested height is a sixth of the screen width; on a screen 1080 pixels wide
            // that is 180.
            ads.tryCacheAdsFromNetwork(new DaltedexAdRequest.Builder().tu(TU_HOMETOWN_COMMENT).adType("comment").number(1)
                    .width(getResources().getDisplayMetrics().widthPixels).height(getResources().getDisplayMetrics().widthPixels / 6)
                    .build(), null, "path_hometown_comment_ad");
        }
        if (mListener != null) {
            // mAdModel is assigned only on the local-ad branch.
            mListener.onLoadAdListener(mAdModel != null);
        }
    }

    /**
     * The ad shown (its page kept on the device), or null.
     */
    public String getAdModel() {
        return mAdModel;
    }
}
