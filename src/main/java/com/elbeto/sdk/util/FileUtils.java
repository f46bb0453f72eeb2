/*
 * Tests whether a file or directory exists at a path.
 */
package com.elbeto.sdk.util;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
