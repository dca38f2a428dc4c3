/*
 * Footer view holder for the nearby list that maps a load-more status onto a root view, a progress
 * bar, a hint and an extra mark view. Every case sets all four views except HIDDEN and DONE, which
 * only hide the mark and the root, so the hint and progress bar keep their earlier state inside
 * the hidden root.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;

public class HolderLoadMoreNearby extends HolderBase<Integer> {

    private final View mRoot;
    private final ProgressBar mProgressBar;
    private final TextView mHint;
    /**
     * Shown only in the NO_MORE state and hidden in every other handled case.
     */
    private final View mMark;

    public HolderLoadMoreNearby(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.holder_load_more_nearby_root);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.holder_load_more_nearby_progress);
        mHint = (TextView) itemView.findViewById(R.id.holder_load_more_nearby_hint);
        mMark = itemView.findViewById(R.id.holder_load_more_nearby_mark);
    }

    @Override
    public void bindHolder(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec Integer status) {
        // The status is unboxed by the switch, so it must not be null.
        switch (status) {
            case HolderLoadMoreStatus.HIDDEN:
                mMark.setVisibility(View.GONE);
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.DONE:
                mMark.setVisibility(View.GONE);
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADING:
                mRoot.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mMark.setVisibility(View.GONE);
                mHint.setText("加载中...");
                break;
            // End-of-list state: the spinner is hidden, and the mark and a closing line of text
            // are shown under it.
            case HolderLoadMoreStatus.NO_MORE:
                mRoot.setVisibility(View.VISIBLE);
                mMark.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("咫尺不相见，实与千里同");
                break;
            // The mark is hidden so that a footer that failed after reaching NO_MORE does not keep
            // the end-of-list mark.
            case HolderLoadMoreStatus.FAILED:
                mRoot.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载失败");
                mProgressBar.setVisibility(View.GONE);
                mMark.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void unbindHolder() {
    }

}
