/*
 * Scans a text file line by line for the first line that begins with a given prefix.
 */
package com.daltedex.battery.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {

    /**
     * @return the file's first line that starts with prefix, or null when none does or the file
     * can't be read
     */
    public static String readLineStartWithSpecialString(String path, String prefix) {
        // try-with-resources closes the reader on every exit, including the early return. A
        // missing file raises FileNotFoundException, which is an IOException, so it also ends in
        // null.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException ignore) {
        }
        return null;
    }
}
