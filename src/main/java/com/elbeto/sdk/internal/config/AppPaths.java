package com.elbeto.sdk.internal.config;

import android.os.Environment;

import java.io.File;

/**
 * The SDK's folder on shared storage, ending with a separator, so a file name can be appended.
 */
public class AppPaths {

    public static String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
}
