/*
 * Sets up the service file for a test: it deletes the file at PATH_LOCAL and writes the given
 * content as UTF-8. It then clears sInstance through reflection, so the next getInst() builds a
 * manager that reads the new file.
 */
package com.daltedex.smartdialer.voip;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: puts the service file in place (or removes it, for null) and drops the
 * ServicePrefManager that read the old one.
 */
public class ServiceFile {

    public static File use(String content) throws IOException {
        File file = new File(ServicePrefManager.PATH_LOCAL);
        file.getParentFile().mkdirs();
        file.delete();
        if (content != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes("UTF-8"));
            }
        }
        ReflectionHelpers.setStaticField(ServicePrefManager.class, "sInstance", null);
        return file;
    }
}
