/*
 * Reports connectivity and a coarse network type. isOnline ignores its context and treats the
 * device as online only when one ping to a fixed public host succeeds. getNetworkType2 checks the
 * SDK's collection setting and permission, then the active network, returning "wifi" or a cellular
 * generation label from the telephony type.
 */
package com.elbeto.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.elbeto.sdk.internal.config.SdkConfig;

public class NetworkUtils {

    private static boolean pingTestHost() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Sends one packet (-c 1) with a one-second deadline (-w 1); waitFor blocks the
            // calling thread until ping exits, and exit code 0 means a reply arrived.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 -w 1 www.baidu.com");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            return exitValue == 0;
        } catch (Exception e) {
            // Any failure to start or wait on the process yields false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        return pingTestHost();
    }

    public static String getNetworkType2(Context context) {
        // Returns "unknown" when collection is disallowed, the permission is not granted, or there
        // is no active network. On a cellular network, Android 11 and later also need the phone
        // state permission to read its type.
        if (!SdkConfig.canCollectDeviceInfo()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "unknown";
        }
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "unknown";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any active network that is not WiFi, not only cellular, reaches this telephony lookup.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            return "unknown";
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2G EDGE
            case TelephonyManager.NETWORK_TYPE_GPRS: // 2G GPRS
            case TelephonyManager.NETWORK_TYPE_CDMA: // 2G 电信 CDMA
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G 电信 1XRTT
            case TelephonyManager.NETWORK_TYPE_IDEN: // 2G IDEN
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Every type not listed above, such as unknown or 5G NR, reports "3G".
            default:
                return "3G";
        }
    }
}
