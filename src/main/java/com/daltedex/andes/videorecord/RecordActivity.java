/*
 * Launches the system video-capture intent with a 15-second limit as soon as it is created, and
 * otherwise only relays the result. onActivityResult turns the returned content URI into a file
 * path through the media store. It wraps that path with a saved cover in a one-item list, sets the
 * list as this activity's result and finishes. A cancel, a missing URI or a path that cannot be
 * found all end with RESULT_CANCELED.
 */
package com.daltedex.andes.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.andes.photopickernew.data.VideoCover;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;

import java.util.ArrayList;

/**
 * Records a short video with the device's camera (its camera app, up to 15 s) and hands it back
 * as a MediaParam under "SELECTED_PHOTOS", with its first frame as cover.
 */
public class RecordActivity extends Activity {
    private static final String TAG = "RecordActivity";
    private static final int REQUEST_CAPTURE = 1;
    private static final int MAX_SECONDS = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture is already running, so it is not started a second time, and
        // its result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        // With no app to handle the intent, a toast is shown and the activity closes with the
        // default cancelled result.
        if (capture.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showMessage(this, "没有可用的相机");
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // path is null when the user cancelled, when no intent or URI came back, or when pathOf
        // found no row.
        String path = resultCode == RESULT_OK && data != null && data.getData() != null ? pathOf(data.getData()) : null;
        TLog.i(TAG, "recorded %s", path);
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<MediaParam> recorded = new ArrayList<>();
            recorded.add(new MediaParam(1, path, VideoCover.save(this, path)));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", recorded));
        }
        finish();
    }

    /**
     * The file of a recorded video's media-store entry.
     */
    private String pathOf(Uri video) {
        // Reads the DATA column, the file path the media store keeps for the entry. A null cursor
        // or an empty result gives null, and the cursor is closed in every case.
        Cursor cursor = getContentResolver().query(video, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
