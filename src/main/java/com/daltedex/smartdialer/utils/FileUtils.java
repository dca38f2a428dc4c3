/*
 * File helpers that work through the app context: an existence check, a bulk copy of the database
 * folder to external storage, and copying a raw resource into a file. Both copies stream through a
 * 4 KB buffer and log I/O failures rather than throwing them.
 */
package com.daltedex.smartdialer.utils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.model.ModelManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean isFileExists(String path) {
        // A null path is reported as missing rather than throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Copies the app's database files to its external files folder ("databases"), where they can
     * be read off the device for debugging.
     *
     * @return how many files were copied
     */
    public static int copyDatabaseFile() {
        // The database path of a dummy name serves only to find the folder that holds the
        // databases; no file named x needs to exist.
        File source = ModelManager.getContext().getDatabasePath("x").getParentFile();
        File target = ModelManager.getContext().getExternalFilesDir("databases");
        File[] files = source == null ? null : source.listFiles();
        // A missing database folder, an unlistable folder or no external storage each give zero
        // without copying anything.
        if (files == null || target == null) {
            return 0;
        }
        int copied = 0;
        // Each file is copied on its own, so a failure is logged and skipped and only finished
        // copies are counted. Existing copies in the target are overwritten, and subfolders fail
        // to open and are skipped.
        for (File file : files) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(new File(target, file.getName()))) {
                byte[] buffer = new byte[4096];
                int n;
                // Loops until read signals the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                copied++;
            } catch (IOException e) {
                TLog.printStackTrace(e);
            }
        }
        return copied;
    }

    /**
     * Copies a raw resource to the file.
     */
    public static boolean copyRawFile(int rawId, File target) {
        try (InputStream in = ModelManager.getContext().getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The target is overwritten; after a failure a partial file may remain, and both
            // streams are closed either way.
            return true;
        } catch (IOException e) {
            TLog.printStackTrace(e);
            return false;
        }
    }
}
