/*
 * Footer view holder for paged lists that turns a load-more status into the visibility of a root
 * view, a progress bar and a hint text. The extra bind argument is an adapter's simple class name.
 * It matters only for NO_MORE, where it decides whether the footer shows a "nothing more nearby"
 * hint or disappears.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.adapter.HometownNearbyAdapter;
import com.daltedex.smartdialer.hometown.adapter.HometownTweetDetailAdapter;
import com.daltedex.smartdialer.hometown.adapter.VideoCommentAdapter;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.daltedex.walkietalkie.R;

public class HolderLoadMoreComment extends HolderBase<Integer> {
    private final View mRoot;
    private final ContentLoadingProgressBar mProgress;
    private final TextView mHint;

    public HolderLoadMoreComment(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.holder_load_more_root);
        mProgress = (ContentLoadingProgressBar) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_load_more_progress);
        // Tints the spinner's indeterminate drawable with the white colour resource using MULTIPLY
        // mode.
        mProgress.getIndeterminateDrawable()
            .setColorFilter(ContextCompat.getColor(mProgress.getContext(),
                com.daltedex.battery.R.color.white), PorterDuff.Mode.MULTIPLY);
        mHint = (TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_load_more_hint);
    }

    @Override
    public void bindHolder(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec Integer status, Object object) {
        // The status is unboxed by the switch, so it must not be null.
        switch (status) {
            case HolderLoadMoreStatus.HIDDEN:
                mRoot.setVisibility(View.GONE);
                break;
            // DONE hides the footer exactly as HIDDEN does.
            case HolderLoadMoreStatus.DONE:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADING:
                mRoot.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载中...");
                break;
            case HolderLoadMoreStatus.NO_MORE:
                mRoot.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                // The object must be a String or null; null matches none of the names below. For a
                // name other than the three checked, the root stays visible and the hint keeps
                // whatever visibility and text an earlier bind left.
                String adapterName = (String) object;
                if (TextUtils.equals(adapterName, HometownNearbyAdapter.class.getSimpleName())) {
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("附近没有更多老乡了");
                }
                // The tweet-detail and video-comment lists show no footer at all once everything
                // is loaded.
                if (TextUtils.equals(adapterName, HometownTweetDetailAdapter.class.getSimpleName())) {
                    mRoot.setVisibility(View.GONE);
                }
                if (TextUtils.equals(adapterName, VideoCommentAdapter.class.getSimpleName())) {
                    mRoot.setVisibility(View.GONE);
                }
                break;
            // The progress bar is hidden so only the failure text remains.
            case HolderLoadMoreStatus.FAILED:
                mRoot.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载失败");
                mProgress.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void unbindHolder() {
    }

}
