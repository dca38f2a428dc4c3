/*
 * Names and locates photo files in the camera and temp folders of the app's external storage,
 * turns a picked image URI into a file path, and copies image content between URIs. The path
 * helpers go through ExternalStorage.getDirectory, so they return null without external storage.
 * The URI helpers log failures and return null or false rather than throwing.
 */
package com.daltedex.smartdialer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.model.ModelManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where photos taken or picked for the app go, and copying them.
 */
public class PhotoUtil {
    private static final String TAG = "PhotoUtil";
    private static final String CAMERA_DIR = "camera";
    private static final String TEMP_DIR = "temp";

    /**
     * A new file name for a camera photo, from the time.
     */
    public static String generateNewPhotoName() {
        // Names have one-second resolution in the default time zone, so two photos taken in the
        // same second get the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * The path of the camera photo of that name; null without external storage.
     */
    public static String pathForCameraPhoto(String name) {
        return pathIn(CAMERA_DIR, name);
    }

    /**
     * The path of the temporary photo of that name; null without external storage.
     */
    public static String pathForTempPhoto(String name) {
        return pathIn(TEMP_DIR, name);
    }

    /**
     * Creates the folder when it is missing; the file itself is not created.
     */
    private static String pathIn(String dirName, String name) {
        File dir = ExternalStorage.getDirectory(dirName);
        return dir == null ? null : new File(dir, name).getAbsolutePath();
    }

    /**
     * The file path of a picked photo: the file itself, or the media store's record of it; null
     * when it has none.
     */
    public static String getPhotoPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI carries the path directly; any other URI is asked of the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Reads the DATA column. A provider without that column or a missing row gives null,
            // and query errors raised as runtime exceptions are logged.
            cursor = ModelManager.getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            TLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the photo at one URI to another.
     *
     * @return whether the whole photo was copied
     */
    public static boolean savePhotoFromUriToUri(Context context, Uri from, Uri to) {
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        OutputStream out = null;
        // A missing source or an unwritable target throws FileNotFoundException, which is an
        // IOException, and so gives false.
        try {
            in = resolver.openInputStream(from);
            out = resolver.openOutputStream(to);
            // A null stream from the resolver is treated as failure.
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until the end of the stream. A failure midway leaves a partial
            // target and returns false.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            TLog.e(TAG, "copy %s to %s failed: %s", from, to, e);
            return false;
        } finally {
            // Both streams are closed even after a failure, each separately, so a close error on
            // one never skips the other.
            close(in);
            close(out);
        }
    }

    /**
     * An IOException from close is logged, not thrown, so it never changes the copy's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                TLog.printStackTrace(e);
            }
        }
    }
}
