/*
 * Footer view holder for the nearby-like list that maps a load-more status onto a root view, a
 * progress bar and a hint text. Only LOADING and FAILED leave the footer visible; HIDDEN, DONE and
 * NO_MORE all end with the root gone.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;

public class HolderLoadMoreNearbyLike extends HolderBase<Integer> {

    private final View mRoot;
    private final ProgressBar mProgressBar;
    private final TextView mHint;

    public HolderLoadMoreNearbyLike(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.holder_load_more_nearby_like_root);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.holder_load_more_nearby_like_progress);
        mHint = (TextView) itemView.findViewById(R.id.holder_load_more_nearby_like_hint);
    }

    @Override
    public void bindHolder(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec Integer status) {
        // The status is unboxed by the switch, so it must not be null.
        switch (status) {
            case HolderLoadMoreStatus.HIDDEN:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.DONE:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADING:
                mRoot.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载中...");
                break;
            // The spinner and hint are set to the "all loaded" state, but the root is then hidden.
            // For visibility this case ends the same as HIDDEN.
            case HolderLoadMoreStatus.NO_MORE:
                mProgressBar.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("已经全部加载完毕");
                mRoot.setVisibility(View.GONE);
                break;
            // The spinner is hidden and a failure text is shown while the footer stays visible.
            case HolderLoadMoreStatus.FAILED:
                mRoot.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载失败");
                break;
            default:
                break;
        }
    }

    @Override
    public void unbindHolder() {
    }

}
