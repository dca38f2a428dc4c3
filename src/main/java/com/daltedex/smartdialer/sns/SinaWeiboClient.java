/*
 * Shares a text and an optional picture through a send intent. The bitmap is first saved into the
 * media store so its address can go as the stream. The intent then targets the Weibo app, unless a
 * chooser is asked for or the app can't take the intent.
 */
package com.daltedex.smartdialer.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.daltedex.smartdialer.utils.PackageUtil;

/**
 * Shares to Sina Weibo. There is no Weibo SDK: the picture goes to the media store and the
 * picture and text are handed to the Weibo app, or to the system's share chooser.
 */
public class SinaWeiboClient {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * @param chooser true always asks the user which app to share with
     * @param onShared run once the share is handed on, or null
     */
    public static void shareImageByBitmap(Activity activity, String text, Bitmap bitmap, boolean chooser, Runnable onShared) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A null bitmap or a failed insert leaves stored null, and the share goes as text only.
        // Each call adds a new picture to the media store.
        String stored = bitmap == null ? null
                : MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "weibo_share", text);
        if (stored != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
        } else {
            send.setType("text/plain");
        }
        boolean sent = false;
        if (!chooser && PackageUtil.isPackageInstalled(WEIBO_PACKAGE)) {
            send.setPackage(WEIBO_PACKAGE);
            try {
                activity.startActivity(send);
                sent = true;
            } catch (ActivityNotFoundException e) {
                // The package is cleared so the chooser offers every app that can take the intent.
                send.setPackage(null);
            }
        }
        if (!sent) {
            activity.startActivity(Intent.createChooser(send, null));
        }
        // This runs once the intent is started, whether to the Weibo app or to the chooser, and
        // not when the user finishes sharing.
        if (onShared != null) {
            onShared.run();
        }
    }
}
