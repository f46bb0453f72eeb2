// Stand-in for the billing framework's logger: writes to the Android log.
package com.braletor.engine_common.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "Billing";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
