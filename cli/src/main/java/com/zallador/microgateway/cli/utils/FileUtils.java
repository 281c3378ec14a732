/*
 * Appends a default extension to a file name that has none, judging only the last path element; a
 * null name is returned unchanged.
 */
package com.zallador.microgateway.cli.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileUtils {

    private FileUtils() {
    }

    public static String getZipFilename(String filename) {
        return getExtensionFilename(filename, ".zip");
    }

    public static String getYmlFilename(String filename) {
        return getExtensionFilename(filename, ".yml");
    }

    public static String getExtensionFilename(String filename, String extension) {
        if (filename != null) {
            Path path = Paths.get(filename);
            String fileName = path.getFileName().toString();
            // Only the final element is checked for a dot, so "conf.d/app" becomes
            // "conf.d/app.yml" while "app.json" stays as it is.
            if (fileName.indexOf('.') < 0) {
                filename = filename + extension;
            }
        }
        return filename;
    }
}
