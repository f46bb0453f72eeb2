/*
 * Exercises three utilities under Robolectric: a Base64 codec checked against java.util.Base64,
 * the network-type and online checks in NetworkUtils, and the JzLogger output gate. The tests
 * share static state: the device-info consent flag in SdkConfig, the logger's debug switch and a
 * marker file on disk. tearDown resets all three after every test, so one test's setting can't
 * carry into the next.
 */
package com.elbeto.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.elbeto.sdk.internal.config.AppPaths;
import com.elbeto.sdk.internal.config.SdkConfig;

import java.io.File;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its presence turns logging on without the debug switch, as the logger test shows; tearDown
     * deletes it in case a test fails before removing it.
     */
    final File marker = new File(AppPaths.dir + "jzDebug");

    @After
    public void tearDown() {
        SdkConfig.setCanCollectDeviceInfo(false);
        JzLogger.setDebugEnabled(false);
        marker.delete();
    }

    @Test
    public void base64RoundTripsAnyBytesAsTheStandardCodec() {
        // A fixed seed gives the same bytes on every run, so a failure reproduces. Lengths 0 to
        // 299 cover every value of length mod 3, and so each padding case: none, one or two '='.
        Random random = new Random(3);
        for (int n = 0; n < 300; n++) {
            byte[] bytes = new byte[n];
            random.nextBytes(bytes);
            String encoded = Base64Codec.encode(bytes);
            assertEquals(Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, Base64Codec.decode(encoded));
        }
    }

    @Test
    public void networkTypeNeedsConsentPermissionAndANetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Consent is still off, so the answer is unknown even with the permission granted.
        assertEquals("unknown", NetworkUtils.getNetworkType2(app));
        SdkConfig.setCanCollectDeviceInfo(true);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", NetworkUtils.getNetworkType2(app));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", NetworkUtils.getNetworkType2(app));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals("3G", NetworkUtils.getNetworkType2(app));
        shadowOf(tm).setReadPhoneStatePermission(false); // Android 11+ needs it for the cellular type
        assertEquals("unknown", NetworkUtils.getNetworkType2(app));
        shadowOf(tm).setReadPhoneStatePermission(true);
        // A connected wifi network takes precedence: the answer is wifi though the telephony type
        // is still HSPA.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", NetworkUtils.getNetworkType2(app));
        // Denying the network-state permission alone brings back unknown, with consent and wifi
        // unchanged.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("unknown", NetworkUtils.getNetworkType2(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With the permission back but no active network, the answer is unknown again.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unknown", NetworkUtils.getNetworkType2(app));
        // The host has no /system/bin/ping: no answer counts as offline.
        assertFalse(NetworkUtils.isOnline(app));
    }

    @Test
    public void loggerWritesOnlyWithDebugOnOrTheMarkerFile() throws Exception {
        // Neither the switch nor the marker is on. The count of two below holds only if this call
        // writes nothing under the JzSdkUnion tag.
        JzLogger.logDebug("off");
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        // The marker file alone enables output, so this error is the first entry under JzSdkUnion.
        JzLogger.error("by file");
        marker.delete();
        // The file is already gone, so the next message is logged by the switch alone.
        JzLogger.setDebugEnabled(true);
        JzLogger.logDebugWithTag("JzSdkUnion", "by switch");
        assertEquals(2, ShadowLog.getLogsForTag("JzSdkUnion").size());
        assertEquals("by file", ShadowLog.getLogsForTag("JzSdkUnion").get(0).msg);
        assertEquals("by switch", ShadowLog.getLogsForTag("JzSdkUnion").get(1).msg);
    }
}
