/*
 * Downloads an update file for an activity. download reports the start, runs fetch on a network
 * background thread, then posts exactly one outcome back to the main thread. fetch streams the
 * body into a .part file beside the target and posts percent updates as they rise. It renames the
 * file to its final name only after the length checks out. The activity's finishing state is
 * checked between reads and again before the outcome, so finishing the activity stops the write
 * and turns the result into a cancel.
 */
package com.daltedex.smartdialer.tools;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.zenvafen.matrix_battery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app update over HTTP into the app's download folder on a background thread. The
 * callback hears of the start, the progress in percent, and the success, failure or cancel
 * (the activity finished during the download) on the main thread.
 */
public class AppUpdaterNew {
    private static final String TAG = "AppUpdaterNew";
    private static final String DEFAULT_NAME = "update.apk";

    public interface UpdateCallback {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadSuccess();

        void onDownloadFailed();

        void onDownloadCanceled();
    }

    private final Activity mActivity;

    /**
     * The activity supplies the download folder, the toasts and the finishing check, so it must
     * stay alive for the download or finish to cancel it.
     */
    public AppUpdaterNew(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param silent when false, a toast tells where the file went or that the download failed
     */
    public void download(final String url, final boolean silent, final UpdateCallback callback) {
        // Called synchronously on the caller's thread, before any work is queued.
        callback.onDownloadStart();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File target = null;
                try {
                    // An IOException leaves target null, so network and file errors end as a
                    // failure below.
                    target = fetch(url, callback);
                } catch (IOException e) {
                    TLog.printStackTrace(e);
                }
                final File result = target;
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing is checked first, so a download that completed while the
                        // activity was finishing still reports cancel, not success.
                        if (mActivity.isFinishing()) {
                            callback.onDownloadCanceled();
                        } else if (result == null) {
                            if (!silent) {
                                ToastUtil.showMessage(mActivity, R.string.app_update_download_failed, Toast.LENGTH_SHORT);
                            }
                            callback.onDownloadFailed();
                        } else {
                            if (!silent) {
                                ToastUtil.showMessage(mActivity, mActivity.getString(R.string.app_update_downloaded, result.getAbsolutePath()), Toast.LENGTH_LONG);
                            }
                            callback.onDownloadSuccess();
                        }
                    }
                });
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * @return the downloaded file, or null when the download did not complete
     */
    private File fetch(String url, final UpdateCallback callback) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false for a folder that already exists, so isDirectory decides; with no
        // usable external folder the app's internal files folder is used.
        if (dir == null || !(dir.mkdirs() || dir.isDirectory())) {
            dir = mActivity.getFilesDir();
        }
        URL address = new URL(url);
        // The name is the last path segment: a path ending in app.apk gives app.apk, while a path
        // ending in a slash gives an empty name and falls back to update.apk.
        String name = address.getPath().substring(address.getPath().lastIndexOf('/') + 1);
        File target = new File(dir, TextUtils.isEmpty(name) ? DEFAULT_NAME : name);
        // Writing to a .part file keeps an incomplete download from ever carrying the final name.
        File part = new File(dir, target.getName() + ".part");

        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TLog.e(TAG, "%s answered %d", url, connection.getResponseCode());
                return null;
            }
            // getContentLength is -1 when the server sends no length; then progress stays at 0 and
            // the length check below is skipped.
            long total = connection.getContentLength();
            long done = 0;
            int shown = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (mActivity.isFinishing()) {
                        part.delete();
                        return null;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 50,000 of 200,000 bytes gives 25; the product is computed in long
                    // so large files can't overflow int.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a higher whole percent is posted, so the main thread gets at most about
                    // 100 updates instead of one per buffer.
                    if (percent > shown) {
                        shown = percent;
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadProgress(percent);
                            }
                        });
                    }
                }
            }
            // A stream that ends early yields fewer bytes than announced, so the partial file is
            // removed and the download fails.
            if (total > 0 && done != total) {
                part.delete();
                return null;
            }
            // An older file of the same name is deleted first, because File.renameTo may not
            // replace an existing file.
            if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                return null;
            }
            return target;
        } finally {
            // Runs on every path, including early returns and exceptions, so the connection is
            // always released.
            connection.disconnect();
        }
    }
}
