/*
 * Reads a frame at or near the start of a video with MediaMetadataRetriever, writes it as a JPEG
 * into the cache directory and returns the file's path. Every failure ends in null, and the
 * retriever is released on all paths.
 */
package com.daltedex.andes.photopickernew.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.daltedex.base.tplog.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A video's cover: its first frame, kept as a JPEG in the app's cache.
 */
public class VideoCover {
    private static final String TAG = "VideoCover";

    /**
     * @return the cover's path, or null when no frame could be read
     */
    public static String save(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // The name comes from the video's file name, e.g. /sdcard/DCIM/a.mp4 gives
            // cover_a.mp4.jpg in the cache directory; an earlier file with that name is
            // overwritten.
            File cover = new File(context.getCacheDir(), "cover_" + new File(videoPath).getName() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return cover.getAbsolutePath();
        } catch (RuntimeException | IOException e) {
            TLog.e(TAG, "cover of %s: %s", videoPath, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
