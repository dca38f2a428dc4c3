package stub.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media store, over the one the Android host keeps (one table of files):
 * as the system's does, the images collection answers only pictures and the video collection only
 * videos (by their MIME type); all else is the host's.
 */
public class MediaStoreProvider extends ContentProvider {
    private ContentProvider mFiles;

    @Override
    public boolean onCreate() {
        mFiles = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Only paths with an images or video segment get the MIME filter; other collections pass
        // through unchanged, whereas the system's audio collection answers only audio.
        String kind = path.contains("images") ? "image/%" : path.contains("video") ? "video/%" : null;
        if (kind != null) {
            List<String> args = new ArrayList<>();
            args.add(kind);
            args.addAll(selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs));
            selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args.toArray(new String[0]);
        }
        return mFiles.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return mFiles.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mFiles.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mFiles.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mFiles.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mFiles.openFile(uri, mode);
    }
}
