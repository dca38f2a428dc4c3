/*
 * Checks what the nearby, likers and comment load-more footers show for each HolderLoadMoreStatus.
 * Each footer layout is inflated against a detached FrameLayout, and statuses are bound one after
 * another on a single holder. Because the same holder is rebound, each state must undo the
 * previous one, such as the mark going away after failure. hint reads a text only when both it and
 * its footer are visible, so a hidden footer reads as an empty string.
 */
package com.daltedex.smartdialer.nearby;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.adapter.HometownNearbyAdapter;
import com.daltedex.smartdialer.hometown.adapter.HometownTweetDetailAdapter;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreComment;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreNearby;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreNearbyLike;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The list footers in each load-more state.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyFootersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View inflate(int layout) {
        // Passing a parent with attachToRoot false gives the root its layout params without adding
        // it to that parent.
        return LayoutInflater.from(app).inflate(layout, new FrameLayout(app), false);
    }

    private static String hint(View footer, int id) {
        TextView hint = footer.findViewById(id);
        // Returns an empty string unless both the hint and the whole footer are VISIBLE, so
        // assertions on hint text also check visibility.
        return hint.getVisibility() == View.VISIBLE && footer.getVisibility() == View.VISIBLE ? hint.getText().toString() : "";
    }

    @Test
    public void theNearbyFooterShowsLoadingTheEndWithItsMarkAndFailure() {
        View footer = inflate(R.layout.holder_load_more_nearby);
        HolderLoadMoreNearby holder = new HolderLoadMoreNearby(footer);
        holder.bindHolder(HolderLoadMoreStatus.LOADING);
        assertEquals("加载中...", hint(footer, R.id.holder_load_more_nearby_hint));
        // At NO_MORE the nearby footer shows its closing line and the mark. The FAILED bind that
        // follows must hide the mark again.
        holder.bindHolder(HolderLoadMoreStatus.NO_MORE);
        assertEquals("咫尺不相见，实与千里同", hint(footer, R.id.holder_load_more_nearby_hint));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.holder_load_more_nearby_mark).getVisibility());
        holder.bindHolder(HolderLoadMoreStatus.FAILED);
        assertEquals("加载失败", hint(footer, R.id.holder_load_more_nearby_hint));
        assertEquals(View.GONE, footer.findViewById(R.id.holder_load_more_nearby_mark).getVisibility());
        // HIDDEN and DONE both hide the entire footer, not just the hint.
        holder.bindHolder(HolderLoadMoreStatus.HIDDEN);
        assertEquals(View.GONE, footer.getVisibility());
        holder.bindHolder(HolderLoadMoreStatus.DONE);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void theLikersFooterHidesAtTheEnd() {
        View footer = inflate(R.layout.holder_load_more_nearby_like);
        HolderLoadMoreNearbyLike holder = new HolderLoadMoreNearbyLike(footer);
        holder.bindHolder(HolderLoadMoreStatus.LOADING);
        assertEquals("加载中...", hint(footer, R.id.holder_load_more_nearby_like_hint));
        holder.bindHolder(HolderLoadMoreStatus.FAILED);
        assertEquals("加载失败", hint(footer, R.id.holder_load_more_nearby_like_hint));
        // Unlike the nearby footer, the likers footer hides entirely at NO_MORE.
        holder.bindHolder(HolderLoadMoreStatus.NO_MORE);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void theCommentFooterEndsAsItsListSays() {
        View footer = inflate(R.layout.holder_load_more_comment);
        HolderLoadMoreComment holder = new HolderLoadMoreComment(footer);
        // The second argument is an adapter's simple class name. LOADING and FAILED are bound with
        // null, while NO_MORE depends on it: the nearby adapter gets its text and the tweet-detail
        // adapter hides the footer.
        holder.bindHolder(HolderLoadMoreStatus.LOADING, null);
        assertEquals("加载中...", hint(footer, R.id.holder_load_more_hint));
        holder.bindHolder(HolderLoadMoreStatus.NO_MORE, HometownNearbyAdapter.class.getSimpleName());
        assertEquals("附近没有更多老乡了", hint(footer, R.id.holder_load_more_hint));
        holder.bindHolder(HolderLoadMoreStatus.NO_MORE, HometownTweetDetailAdapter.class.getSimpleName());
        assertEquals(View.GONE, footer.getVisibility());
        holder.bindHolder(HolderLoadMoreStatus.FAILED, null);
        assertEquals("加载失败", hint(footer, R.id.holder_load_more_hint));
    }
}
