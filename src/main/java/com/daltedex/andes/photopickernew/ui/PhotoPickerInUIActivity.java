/*
 * Loads all picture and video rows from the external media store into mItems at creation, sorts
 * them newest first and shows them in a three-column grid. Taps toggle items in mSelected, capped
 * at mMax, and every change refreshes the done button and the check marks. Done turns the
 * selection, in tap order, into MediaParams, making a cover file for each video, and returns them
 * with RESULT_OK. Pictures are loaded through MainAppTransision, so the grid shows none until the
 * main app sets that interface.
 */
package com.daltedex.andes.photopickernew.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.andes.newchat.imgmsg.compress.event.MainAppTransision;
import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.andes.photopickernew.data.VideoCover;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The photo picker: the device's pictures and videos from its media store, latest first; the user
 * picks up to the maximum and "完成" hands them back as MediaParams under "SELECTED_PHOTOS" (a
 * video with its first frame as cover).
 */
public class PhotoPickerInUIActivity extends TPBaseAppCompatActivity {
    public static final String EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_MAX = "extra_max";

    /**
     * Every media row, newest first; filled once in onCreate, before the adapter is made.
     */
    private final List<MediaItem> mItems = new ArrayList<>();
    /**
     * Items in the order they were tapped; they are the same objects as in mItems, so contains and
     * remove match by identity.
     */
    private final List<MediaItem> mSelected = new ArrayList<>();
    private int mMax;
    private TextView mDone;
    private RecyclerView.Adapter<ItemHolder> mAdapter;

    /**
     * @param userId the signed-in user picking
     * @param max how many may be picked
     */
    public static Intent getStartIntent(String userId, int max) {
        // Built on the application context, so it can be made without an Activity at hand; the
        // user id is only logged.
        return new Intent(TPApplication.getAppContext(), PhotoPickerInUIActivity.class)
                .putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_MAX, max);
    }

    /**
     * A picture or video of the media store.
     */
    static class MediaItem {
        final String path;
        final long dateAdded;
        final boolean video;
        final long durationMillis;

        MediaItem(String path, long dateAdded, boolean video, long durationMillis) {
            this.path = path;
            this.dateAdded = dateAdded;
            this.video = video;
            this.durationMillis = durationMillis;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Clamped to at least 1: a missing extra gives 1, and 0 or -3 also give 1.
        mMax = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
        TLog.i(TAG, "picker for user %s, max %d", getIntent().getStringExtra(EXTRA_USER_ID), mMax);
        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDone = (TextView) findViewById(R.id.picker_done);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // mItems must be filled here, before the empty view is set and before the adapter reads
        // its size.
        loadMedia();
        findViewById(R.id.picker_empty).setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView grid = (RecyclerView) findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_photo_picker, parent, false));
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };
        grid.setAdapter(mAdapter);
        // Sets the starting "(0/max)" text and the disabled state.
        updateDone();
    }

    private void loadMedia() {
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        Collections.sort(mItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                // Comparing b before a sorts descending by DATE_ADDED, which the media store keeps
                // in seconds; the sort is stable, so a picture and a video with the same time keep
                // the picture first.
                return Long.compare(b.dateAdded, a.dateAdded);
            }
        });
    }

    private void query(Uri uri, boolean video) {
        // Column order matters: the loop reads DATA at 0, DATE_ADDED at 1 and, for videos only,
        // DURATION at 2.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // A null cursor adds nothing, and the grid shows whatever the other query found.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                mItems.add(new MediaItem(cursor.getString(0), cursor.getLong(1), video, video ? cursor.getLong(2) : 0));
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
    }

    private void updateDone() {
        // e.g. two picked of nine shows 完成(2/9); Locale.US keeps the digits ASCII.
        mDone.setText(String.format(Locale.US, "完成(%d/%d)", mSelected.size(), mMax));
        // Done is disabled while nothing is picked, so done never returns an empty list.
        mDone.setEnabled(!mSelected.isEmpty());
    }

    private void toggle(MediaItem item) {
        // A tap on a selected item unselects it, even when the maximum has been reached.
        if (mSelected.remove(item)) {
            updateDone();
            mAdapter.notifyDataSetChanged();
            return;
        }
        // At the cap the tap is refused with a toast naming the maximum, and nothing changes.
        if (mSelected.size() >= mMax) {
            ToastUtil.showMessage(this, "最多选择" + mMax + "个");
            return;
        }
        mSelected.add(item);
        updateDone();
        // Every holder is rebound so its check mark follows mSelected.
        mAdapter.notifyDataSetChanged();
    }

    private void done() {
        ArrayList<MediaParam> picked = new ArrayList<>();
        for (MediaItem item : mSelected) {
            // VideoCover.save runs here on the UI thread for each video, and a null result is kept
            // as a missing cover.
            picked.add(item.video ? new MediaParam(1, item.path, VideoCover.save(this, item.path)) : new MediaParam(0, item.path, null));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED_PHOTOS, picked));
        finish();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImage;
        private final TextView mVideo;
        private final View mCheck;
        private MediaItem mItem;

        ItemHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.picker_item_image);
            mVideo = (TextView) itemView.findViewById(R.id.picker_item_video);
            mCheck = itemView.findViewById(R.id.picker_item_check);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem item) {
            mItem = item;
            // With no interface set, no picture is loaded into the view.
            MainAppTransision.MainAppMethodInterface main = MainAppTransision.getInst().getMainAppMethodInterface();
            if (main != null) {
                main.loadImage(mImage, item.path);
            }
            mVideo.setVisibility(item.video ? View.VISIBLE : View.GONE);
            long seconds = item.durationMillis / 1000;
            // Minutes and zero-padded seconds, e.g. 125000 ms gives 125 s and "2:05"; the text is
            // set for pictures too, but stays hidden.
            mVideo.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            mCheck.setVisibility(mSelected.contains(item) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // mItem is the item last bound, so the tap acts on what the holder shows.
            toggle(mItem);
        }
    }
}
