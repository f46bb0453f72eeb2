package com.bradedex.demand.agreement.config;

import android.app.Activity;
import android.content.Context;

import hc.x.AppManager;

/**
 * Platform switches the game stores in its "Cocos2dxPrefsFile" preferences, read through the
 * current activity.
 */
public class PlatformConfig {
    private static PlatformConfig instance;

    public static PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    /**
     * Returns null when the key is not set or there is no current activity.
     */
    public String get(String key) {
        Activity activity = AppManager.getAppManager().getCurActivity();
        if (activity == null) {
            return null;
        }
        return activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(key, null);
    }
}
