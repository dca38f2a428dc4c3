/*
 * Resolves named subfolders of the app's external files directory, creating them on demand.
 */
package com.daltedex.smartdialer.utils;

import com.daltedex.smartdialer.model.ModelManager;

import java.io.File;

public class ExternalStorage {

    /**
     * The app's folder of that name on external storage, made when missing; null when there is no
     * external storage.
     */
    public static File getDirectory(String name) {
        File base = ModelManager.getContext().getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        File dir = new File(base, name);
        // mkdirs returns false when the folder already exists, so isDirectory keeps that case. The
        // result is null when creation fails or a plain file holds the name.
        return dir.mkdirs() || dir.isDirectory() ? dir : null;
    }
}
