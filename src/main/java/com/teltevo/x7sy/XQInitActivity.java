/*
 * Launch activity that sets up the window, sends uncaught exceptions to DBUncaughtException and
 * starts two background services. initSetting fills AppManager's shared settings that later
 * screens read. enterUpdateActivity then opens XQUpdateActivity and finishes this screen.
 */
package com.teltevo.x7sy;

import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import hc.x.AppManager;
import hc.x.exception.DBUncaughtException;
import hc.x.pull.service.CheckTaskService;
import hc.x.pull.service.PullService;
import hc.x.sdk.ui.InitActivity;

public class XQInitActivity extends InitActivity {
    /**
     * These entries go into the shared AppManager settings that later screens read: game folder
     * names, the native library, and the log upload and download callback URLs. The control host
     * comes from the "SETTINGS_CONTROL_HOST" preference, with the fixed server as its default.
     */
    public void initSetting(boolean flag) {
        // Reads the stored control host and falls back to the fixed default; every URL below is
        // built from this one value, so all of them follow the preference.
        String host = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE).getString("SETTINGS_CONTROL_HOST", "http://203.0.113.15:6402");
        AppManager.getAppManager().getSettingInfo().setGameDocName("mhdt999");
        AppManager.getAppManager().getSettingInfo().setGameResDirName("Resource");
        AppManager.getAppManager().getSettingInfo().setSoFileName("libxf.so");
        AppManager.getAppManager().getSettingInfo().setSoLibName("xf");

        AppManager.getAppManager().getSettingInfo().setLogFileName("shenhe.log");
        AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl(host + "/NYControl/LogUpload");
        AppManager.getAppManager().getSettingInfo().setControlHostUrl(host + "/NYControl/");
        // The begin and finish callbacks use the same template, with four positional placeholders
        // from %1$s to %4$s left for the code that formats them; filename and info are sent empty.
        AppManager.getAppManager().getSettingInfo().setBeginUnzipCBUrl(host + "/NYControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=");
        AppManager.getAppManager().getSettingInfo().setFinishUnzipCBUrl(host + "/NYControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=");
        AppManager.getAppManager().setMultiTouch(false);
        AppManager.getAppManager().setPrintLog(true);
    }

    public void enterUpdateActivity()
    {
        super.enterUpdateActivity();
        Intent intent = new Intent();
        intent.setClass(this, XQUpdateActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the update screen
        // does not return here.
        finish();
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {    // 处理全面屏刘海屏幕
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(uiOptions | 0x406);
        // The handler is installed before super.onCreate, so uncaught exceptions from the base
        // class setup already reach it.
        Thread.setDefaultUncaughtExceptionHandler(new DBUncaughtException(this));
        super.onCreate(savedInstanceState);
        startService(new Intent(this, CheckTaskService.class));
        startService(new Intent(this, PullService.class));
    }
}
