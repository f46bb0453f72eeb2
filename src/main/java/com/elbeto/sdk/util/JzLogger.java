/*
 * Writes to the Android log only when the static debug flag is set or a marker file exists. The
 * file is checked on each call, but only after the flag is found false, and the first two methods
 * use the fixed tag "JzSdkUnion".
 */
package com.elbeto.sdk.util;

import android.util.Log;

import com.elbeto.sdk.internal.config.AppPaths;

public class JzLogger {

    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void error(String str) {
        if (debugEnabled || isDebugFileExists()) {
            Log.e("JzSdkUnion", str);
        }
    }

    public static void logDebug(String str) {
        if (debugEnabled || isDebugFileExists()) {
            Log.d("JzSdkUnion", str);
        }
    }

    public static void logDebugWithTag(String tag, String str) {
        if (debugEnabled || isDebugFileExists()) {
            Log.d(tag, str);
        }
    }

    // Logging is also enabled when a "jzDebug" marker file is present
    private static boolean isDebugFileExists() {
        try {
            return FileUtils.exists(AppPaths.dir + "jzDebug");
        } catch (Exception e) {
            // Any failure of the check counts as the file being absent.
            return false;
        }
    }
}
