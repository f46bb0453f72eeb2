package com.elbeto.sdk.internal.config;

/**
 * Whether the user has agreed that device information may be collected. Off until consent is
 * given.
 */
public class SdkConfig {

    private static boolean canCollectDeviceInfo = false;

    public static boolean canCollectDeviceInfo() {
        return canCollectDeviceInfo;
    }

    /**
     * Called when the user agrees to (or withdraws from) the privacy terms.
     */
    public static void setCanCollectDeviceInfo(boolean allowed) {
        canCollectDeviceInfo = allowed;
    }
}
