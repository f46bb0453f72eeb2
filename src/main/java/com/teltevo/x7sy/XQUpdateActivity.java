/*
 * Update screen that loads the openal native library, shows activity_main and registers the
 * platform details in AppManager. It opens XQActivity and finishes itself when enterGame runs, and
 * the timer task does the same.
 */
package com.teltevo.x7sy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import hc.x.AppManager;
import hc.x.pojo.PlatformInfo;
import hc.x.sdk.ui.UpdateActivity;
import hc.x.tools.DBLog;

import java.util.Timer;
import java.util.TimerTask;

public class XQUpdateActivity extends UpdateActivity {
    private Timer timer;

    /**
     * When run, it switches to the UI thread, cancels timer, opens XQActivity and finishes this
     * screen.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    timer.cancel();
                    Intent intent = new Intent();
                    intent.setClass(XQUpdateActivity.this, XQActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    };

    static {
        // Runs once when the class loads, before any instance exists; a missing library throws
        // UnsatisfiedLinkError at that point.
        System.loadLibrary("openal");
    }

    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must come before the setContentView call below, so this window
        // setup comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {    // 处理全面屏刘海屏幕
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(uiOptions | 0x406);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void initPlatform()
    {
        // The login_url set here is the value XQActivity.createSid puts into the login message;
        // the version comes from getVersionName.
        PlatformInfo platformInfo = new PlatformInfo();
        platformInfo.setName("x11mhdt");
        platformInfo.setLogin_url("x11mhdt");
        platformInfo.setSdkType(1);
        platformInfo.setVersion(getVersionName());
        platformInfo.setAppID("YOUR_APP_ID");
        platformInfo.setCpID("YOUR_CP_ID");
        platformInfo.setServerID("2797");
        platformInfo.setDebug(false);
        platformInfo.setNeedBackKey(false);
        AppManager.getAppManager().setPlatformInfo(platformInfo);
    }

    public void enterGame()
    {
        Intent intent = new Intent();
        intent.setClass(this, XQActivity.class);
        startActivity(intent);
        // Finishing this screen means pressing back in the game does not return to the update
        // step.
        finish();
    }

    public void initGame()
    {
        super.initGame();
        DBLog.e("initGame");
    }
}
