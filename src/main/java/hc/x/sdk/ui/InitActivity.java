/*
 * Decides at startup whether the game resources bundled in assets must be copied to the external
 * game resource directory, and copies them if so. It reads the "version" fields from version.json
 * and version2.json in both places. If either asset version is newer, it checks free space,
 * reports the start of extraction to a server URL, and reads the asset file list. It then copies
 * the entries one at a time on background threads, with fileIndex and assetsFilesList shared
 * between them, and updates a percentage label as it goes. Both the no-copy path and the end of
 * copying go through enterUpdateActivity. That method zips crash logs when a dump exists and
 * acquires a wake lock. Subclasses supply initSetting, which initGame runs first.
 */
package hc.x.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import hc.x.AppManager;
import hc.x.api.CopyFileListener;
import hc.x.api.NetCallbackListener;
import hc.x.ndk.api.DBJNIInterface;
import hc.x.tools.DBLog;
import hc.x.tools.FileTools;
import hc.x.tools.JsonTools;
import hc.x.tools.NetTools;
import hc.x.tools.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏启动时，如果assets中资源的版本号高于外存中的，则把assets中的资源复制到外存，否则不进行复制
 */
public abstract class InitActivity extends BaseActivity {
    /**
     * Asset paths in file-list order. A folder is detected only when the entry right after it
     * starts with its name, so each folder must be listed just before its contents.
     */
    private ArrayList<String> assetsFilesList = new ArrayList<String>();
    /**
     * Position of the entry being copied. It advances only after that entry finishes or is
     * skipped, so copies run strictly one after another even though each starts on its own thread.
     */
    private int fileIndex = 0;
    /**
     * Total size read from the asset version file's "size" field by getResSizeInAssets. It is the
     * denominator of the progress percentage.
     */
    long resSizeInAssets = 0;
    /**
     * Sum of every copyedSize value passed to the copy listener's update callback, across all
     * files.
     */
    long copySize = 0;
    /**
     * Copy failures counted over the whole run and never reset. Fifteen or fewer trigger a retry;
     * the sixteenth relaunches the app.
     */
    int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getApplicationContext();
        // The layout is looked up by name at runtime, so "activity_init" and the "loading" view
        // must exist in the app's resources.
        setContentView(context.getResources().getIdentifier("activity_init",
                "layout", context.getPackageName()));

        // 实现旋转
        RotateAnimation animation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);   //设置动画
        animation.setInterpolator(new LinearInterpolator());    //不停顿
        // With one repeat, each run spins twice at 1000 ms per turn around the view's centre.
        // onAnimationEnd then starts it again, so the spinner keeps turning until the activity
        // goes away.
        animation.setRepeatCount(1);  //设置循环
        animation.setFillAfter(true);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Context context = InitActivity.this.getApplicationContext();
                // Restarts the same animation object on the "loading" view, which makes the
                // two-turn cycle repeat.
                findViewById(context.getResources().getIdentifier("loading",
                        "id", context.getPackageName())).startAnimation(
                        animation);
            }
        });
        findViewById(
                context.getResources().getIdentifier("loading", "id",
                        context.getPackageName()))
                .startAnimation(animation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在onPause中取消电源锁，让设备可休眠
        AppManager.getAppManager().releaseDBWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在onResume中获得电源锁，使设备保持唤醒
        AppManager.getAppManager().acquireDBWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在onDestroy中释放电源锁
        AppManager.getAppManager().releaseDBWakeLock();
    }

    /***************************** 核心功能函数 *****************************/

    /**
     * 初始化游戏
     */
    @Override
    public void initGame() {
        // initSetting must run before the paths are reset. Then every path from getSettingInfo
        // resolves under the app's external "gdGameData" folder before initRes reads the versions
        // stored there.
        initSetting(false);

        String externalFilesDir = getExternalFilesDir("gdGameData").getAbsolutePath();

        AppManager.getAppManager().getSettingInfo().resetSettingPaths(externalFilesDir);

        initRes();

    }



    /**
     * 初始化资源：比较assets与SD卡中的资源版本号，assets中较新时拷贝资源，否则直接进入更新
     */
    private void initRes() {
        // The boolean flags have opposite meanings in the two readers. getResVersionInAssets(true)
        // and getResVersionInSDCard(false) both read version.json, while the other pair reads
        // version2.json. A missing or empty file counts as 0.
        int  assetsVerionSmall=getResVersionInAssets(true);
        int  assetsVerionBig=getResVersionInAssets(false);
        int  sdCardVerionSmall=getResVersionInSDCard(false);
        int  sdCardVerionBig=getResVersionInSDCard(true);
        DBLog.e("getResVersionInAssets"+assetsVerionSmall
                +"+"+assetsVerionBig+"getResVersionInSDCard()"+sdCardVerionSmall+"+"+sdCardVerionBig );

        // A copy is skipped only when neither asset version is newer. Example: assets 7/3 against
        // SD 7/3 skips the copy, while assets 8/3 against SD 7/3 copies. Without version2.json in
        // assets the second version is 0, so only version.json decides.
        if (assetsVerionSmall <= sdCardVerionSmall&&assetsVerionBig<=sdCardVerionBig) {
            // 不需要拷贝
            enterUpdateActivity();
            return;
        }else {
            readyForCopy();
        }

    }

    private Boolean isSmall(){
        // True when assets have no version2.json. This chooses the ".0" suffix and the server
        // codes in the unzip notifications.
        return !FileTools.existsFileInAssest(getAssets(), "version2.json");
    }

    /**
     * 获取Assets 版本号
     */
    private int getResVersionInAssets(Boolean IsSmall) {
        // A true flag reads version.json and false reads version2.json. The result stays 0 when
        // the file is missing, the JSON is null, or "version" is empty.
        int a = 0;
        String filename="version.json";
        if(!IsSmall){
            filename="version2.json";
        }
        if (FileTools.existsFileInAssest(getAssets(), filename)) {
            try {
                @SuppressWarnings("resource")
                JSONObject json = JsonTools.inputStream2Json(getAssets().open(
                        filename));
                if (json != null) {
                    String version = json.getString("version");
                    if (version != null && !"".equals(version)) {
                        a = Integer.parseInt(version);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return a;
    }

    /**
     * 获取Assets 版本号
     */
    @Deprecated
    private int getResVersionInAssets() {
        // Prefers version2.json, falls back to version.json, and returns 0 if neither exists in
        // assets.
        int a = 0;
        String filename="version2.json";
        if(!FileTools.existsFileInAssest(getAssets(), filename)){
            filename="version.json";
            if(!FileTools.existsFileInAssest(getAssets(), filename)){
                filename=null;
            }
        }
        if (filename!=null) {
            try {
                @SuppressWarnings("resource")
                JSONObject json = JsonTools.inputStream2Json(getAssets().open(
                        filename));
                if (json != null) {
                    String version = json.getString("version");
                    if (version != null && !"".equals(version)) {
                        a = Integer.parseInt(version);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return a;
    }

    /**
     * 获取Assets 资源大小
     */
    private long getResSizeInAssets() {
        // Reads "size" from version2.json, or from version.json when version2.json is absent, as a
        // long. It also stores the value in resSizeInAssets for the progress label.
        long a = 0;
        String filename="version2.json";
        if(!FileTools.existsFileInAssest(getAssets(), filename)){
            filename="version.json";
        }
        if (FileTools.existsFileInAssest(getAssets(), filename)) {
            try {
                @SuppressWarnings("resource")
                JSONObject json = JsonTools.inputStream2Json(getAssets().open(
                        filename));
                if (json != null) {
                    String version = json.getString("size");
                    if (version != null && !"".equals(version)) {
                        a = Long.parseLong(version);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        resSizeInAssets = a;
        return a;
    }

    /**
     * 准备好后开始拷贝Assets
     */
    private void readyForCopy() {
        // Nothing happens unless assets contain version.json. Without it, neither a copy nor
        // enterUpdateActivity follows.
        String filename="version.json";
        if (FileTools.existsFileInAssest(getAssets(), filename)) {
            // Integer division truncates to whole megabytes. For example, a size of 5,500,000
            // bytes gives 5, which is then compared directly with FileTools.getAvailaleSize().
            int mabyeNeed=(int) (this.getResSizeInAssets() / 1024 / 1024);
            if(mabyeNeed>FileTools.getAvailaleSize()){

                // Passes the shortfall in the same unit. The dialog's retry button runs initRes
                // again, which re-reads all versions and space.
                showDiskpaceNoEnough(mabyeNeed-FileTools.getAvailaleSize());

            }else{
                // 如果文件夹不存在，则创建之
                String dir = AppManager.getAppManager().getSettingInfo().getGameResDir();
                // The paths are built by plain concatenation, so getGameResDir must end with a
                // separator. The .nomedia file tells the Android media scanner to skip this
                // folder.
                String nomedia = AppManager.getAppManager().getSettingInfo().getGameResDir()
                        + ".nomedia";
                File mNomedia = new File(nomedia);
                File resDir = new File(dir);
                if (!resDir.exists()) {
                    resDir.mkdirs();
                }
                if (!mNomedia.exists()) {
                    try {
                        mNomedia.createNewFile();
                    } catch (IOException e) {
                        DBLog.e("创建nomediaFile失败 2");
                    }
                }

                try {
                    // A failure to notify the server is only logged, and copying goes ahead
                    // regardless.
                    sendBeginUnzipAction2Duan();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Starts the asynchronous list load. Copying begins only after that load finishes.
                getAssetsFilesListMain();
            }

        }
    }

    /**
     * 通知服务器开始解压
     * @throws Exception
     */
    private void sendBeginUnzipAction2Duan() throws Exception{
        String a="";
        // Builds a "small.big" version string from version.json and version2.json. For example, 12
        // and 3 give "12.3", and with no version2.json in assets 12 gives "12.0".
        a=a+getResVersionInAssets(true);
        String b;
        if(isSmall()){
            b=a+".0";
        }else{
            b=a+"."+getResVersionInAssets(false);
        }

        // Fills the server URL template with, in order, a code chosen by isSmall, the device
        // model, "android" and the version string.
        String url=String.format(
                AppManager.getAppManager().getSettingInfo().getBeginUnzipCBUrl(),
                isSmall()?"1001":"1003",
                AppManager.getAppManager().getSettingInfo().getMODEL(),
                "android",
                b
                );

        // The request is asynchronous and its callbacks only log, so the copy never waits for or
        // depends on the reply.
        NetTools.defaultHttpGetAsy(
                url,
                new NetCallbackListener<String>()
                {
                    @Override
                    public void onFinish(String response)
                    {
                        DBLog.e("sendBeginUnzipAction2Duan finish");
                    }

                    @Override
                    public void onError(String error)
                    {
                        DBLog.e("sendBeginUnzipAction2Duan onError");
                    }
                    @Override
                    public void onCreate(String info)
                    {

                    }
                }
        );
    }
    /**
     * 通知服务器解压结束
     * @throws Exception
     */
    private void sendFinishUnzipAction2Duan() throws Exception{
        String a="";
        // Same version string as the start notification, but the URL template and codes differ.
        a=a+getResVersionInAssets(true);
        String b;
        if(isSmall()){
            b=a+".0";
        }else{
            b=a+"."+getResVersionInAssets(false);
        }
        String url=String.format(
                AppManager.getAppManager().getSettingInfo().getFinishUnzipCBUrl(),
                isSmall()?"1002":"1004",
                AppManager.getAppManager().getSettingInfo().getMODEL(),
                "android",
                b
        );
        // Appends the device identifier from DBJNIInterface and then strips every whitespace
        // character from the whole URL. For example, "a b" becomes "ab".
        url=(url+ DBJNIInterface.getTelephonyIMEI()).replaceAll("\\s*", "");

        NetTools.defaultHttpGetAsy(
                url,
                new NetCallbackListener<String>()
                {
                    @Override
                    public void onFinish(String response)
                    {
                        DBLog.e("sendFinishUnzipAction2Duan finish");
                    }

                    @Override
                    public void onError(String error)
                    {
                        DBLog.e("sendFinishUnzipAction2Duan onError");
                    }
                    @Override
                    public void onCreate(String info)
                    {

                    }
                }
        );
    }


    /**
     * 获取SDCard版本号
     */
    private int getResVersionInSDCard(boolean filename2) {
        // A true flag reads version2.json and false reads version.json, from the external game
        // resource directory.
        int a = 0;
        String filename="version.json";
        if(filename2){
            filename="version2.json";
        }
        // The file path is getGameResDir plus the name, with no separator added.
        File sdresfolder = new File(AppManager.getAppManager().getSettingInfo().getGameResDir()
                + filename);
        if (sdresfolder.exists()) {
            try {
                @SuppressWarnings("resource")
                JSONObject json = JsonTools
                        .inputStream2Json(new FileInputStream(sdresfolder));
                if (json != null) {
                    String version = json.getString("version");
                    if (version != null && !"".equals(version)) {
                        a = Integer.parseInt(version);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return a;
    }


    /**
     * 完成拷贝
     */
    private void finishCopyCallBack() {
        // Runs on the copy worker thread. Only the label change is posted to the UI thread; the
        // server notice and enterUpdateActivity run on the calling thread.
        finishCopyProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = InitActivity.this.getApplicationContext();
                TextView text = findViewById(context.getResources()
                        .getIdentifier("percentage", "id",
                                context.getPackageName()));
                if (text != null) {
                    text.setText("100%");
                }

            }
        });
        try {
            sendFinishUnzipAction2Duan();
        } catch (Exception e) {
            e.printStackTrace();
        }
        enterUpdateActivity();
    }

    /**
     * 拷贝Assets内的文件 到SD目录
     *
     * @param fileName
     */
    private void copyRes2SD(final String fileName) {
        // Each call starts a new thread. The next entry is started from the listener or the folder
        // branch by calling copyRes2SD again, which forms a chain of threads that run one at a
        // time.
        new Thread() {
            @Override
            public void run() {
                AssetManager am = InitActivity.this.getAssets();

                // The destination mirrors the asset path under the game resource directory.
                String fn = AppManager.getAppManager().getSettingInfo().getGameResDir() + fileName;
                // Example: with the list ["data", "data/a.png"], the name "data/a.png" starts with
                // "data", so "data" becomes a local folder. The index then moves on without
                // opening anything in assets.
                if (fileIndex + 1 < assetsFilesList.size()
                        && assetsFilesList
                        .get(fileIndex + 1)
                        .startsWith(assetsFilesList.get(fileIndex))) {
                    // 如果下个文件名以本文件名开头，说明本项是文件夹，则创建本地文件夹
                    File f = new File(fn);
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    fileIndex = fileIndex + 1;
                    if (fileIndex < assetsFilesList.size()) {
                        DBLog.v(fileIndex + "");
                        copyRes2SD(assetsFilesList.get(fileIndex));
                    } else {
                        finishCopyCallBack();
                    }

                } else {
                    // An entry that is neither followed by its children nor present as an asset
                    // file falls through to the empty-folder branch below.
                    if (FileTools.existsFileInAssest(am, fileName)) {
                        try {
                            FileTools.copyFile(am.open(fileName), fn,
                                    new CopyFileListener<String>() {
                                        @Override
                                        public void onCreate(int size, String fileName) {

                                        }

                                        @Override
                                        public void update(final long copyedSize,
                                                           final String fileName) {
                                            copySize += copyedSize;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Context context = InitActivity.this
                                                            .getApplicationContext();
                                                    TextView text = findViewById(context
                                                            .getResources()
                                                            .getIdentifier(
                                                                    "percentage",
                                                                    "id",
                                                                    context.getPackageName()));
                                                    if (text != null) {

                                DBLog.e("resSizeInAssets:"+resSizeInAssets);

                                DBLog.e("copyedSize"+copyedSize);
                                // The percentage is copyedSize times 100 divided by the total
                                // asset size. For example, 52,428,800 of 104,857,600 bytes shows
                                // 50%, and anything above 99 is shown as 100%.
                                double percent=(double)copyedSize*100/(double)resSizeInAssets;
                                DBLog.e(""+percent);
                                if(percent>99) percent=100;

                                text.setText(((int)percent) + "%");
                            }
                        }
                    });
                }

                @Override
                public void onFinish(String file) {
                    DBLog.e(file + "");
                    DBLog.e(fileIndex + "");
                    // Advances only after a file is fully written. The last entry ends the chain
                    // through finishCopyCallBack.
                    fileIndex = fileIndex + 1;
                    if (fileIndex < assetsFilesList.size()) {
                        copyRes2SD(assetsFilesList.get(fileIndex));
                    } else {
                        finishCopyCallBack();
                    }
                }

                @Override
                public void onError(final String error) {
                    // Example: failures 1 to 15 show a retry toast and copy the same entry again.
                    // The 16th shows a failure toast, starts the launch intent with CLEAR_TOP and
                    // ends the process through Cocos2dxHelper.
                    errorCount++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCount > 15) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "初始化失败请重启游戏！",

                                        Toast.LENGTH_SHORT)
                                        .show();
                                Intent intent = getBaseContext()
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(
                                                getBaseContext()
                                                        .getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // 杀掉以前进程
                                Cocos2dxHelper.terminateProcess();
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "初始化失败（+" + errorCount + "次），正在重新尝试。请稍后...",

                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });

                    // fileIndex is not advanced, so the retry re-copies the same file from the
                    // beginning.
                    if (errorCount <= 15)
                        copyRes2SD(assetsFilesList.get(fileIndex));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    } else

    {
        // Creates a folder for an entry that has no matching asset file, then continues with the
        // next index the same way as the folder branch above.
        DBLog.e(" a empty dir");
        File f = new File(fn);
        if (!f.exists()) {
            f.mkdir();
        }
        fileIndex = fileIndex + 1;
        if (fileIndex < assetsFilesList.size()) {
            DBLog.e(fileIndex + "");
            copyRes2SD(assetsFilesList.get(fileIndex));
        } else {
            finishCopyCallBack();
        }
    }
}
}
}.

    start();
}

    /**
     * 完成拷贝后进入更新
     */
    public void enterUpdateActivity() {
        // Runs whether or not a copy happened. It zips crash logs before acquireWakeLock, which is
        // separate from the DB wake lock held during resume.
        checkIsCrashed();
        AppManager.getAppManager().acquireWakeLock();
    }

    private void showDiskpaceNoEnough(double lack) {
        // The shortfall is shown as a double, so a lack of 30 appears as "30.0".
        final String s = String.format(
                "存储设备空间不足（SD卡内存不足，请在SD卡中为游戏预留足够的资源空间。）本次安装大约还需要%1$s M磁盘空间！", 1.0D*lack);
        this.confirm(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying re-runs the whole version comparison, not just the space check.
                initRes();

            }
        }, new endGameOnClickListener(), "提示", s, "重试", "退出");
    }

    /**
     * 获取 files 文件列表
     */
    private void getAssetsFilesListMain() {
        // Reading the list runs off the UI thread. Copying is then started through runOnUiThread,
        // but copyRes2SD starts its own thread at once.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The list file name and the JSON array key both come from the setting info.
                    // Each array element is appended in order to assetsFilesList.
                    JSONObject json = JsonTools
                            .inputStream2Json(getAssets().open(
                                    AppManager.getAppManager().getSettingInfo()
                                            .getFileListName()));
                    if (json != null) {
                        try {
                            JSONArray FileList = json.getJSONArray(AppManager
                                    .getAppManager().getSettingInfo()
                                    .getFileListNameMember());

                            int a = FileList.length();
                            for (int i = 0; i < a; i++) {
                                DBLog.v(Integer.toString(i));
                                assetsFilesList.add(FileList.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts with the entry at fileIndex, which is 0 on the first run.
                        copyRes2SD(assetsFilesList.get(fileIndex));
                    }
                });

            }
        }.

                start();
    }

    /*************************
     * end 核心功能函数
     *************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed during initialisation so the user cannot leave mid-copy.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 子类實現的初始化
     */
    public abstract void initSetting(boolean isUpdate);


    public boolean checkIsCrashed() {
        // The crash flag is read from the Cocos2dx preferences file and counts only when it equals
        // "1".
        SharedPreferences sp = this.getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        String crashed = sp.getString("crash", "");
        String path = AppManager.getAppManager().getSettingInfo().getLogDirName();
        // The log folder is gameDir plus the log folder name plus a separator. Logs are zipped
        // only when the flag is set and that folder holds a .dmp file.
        String logPath = AppManager.getAppManager().getSettingInfo().getGameDir()+path + File.separatorChar;
        if (crashed != null && "1".equals(crashed) && checkHasDmp(logPath)) {

            try {

                ArrayList<File> f = FileTools.refreshFileList(logPath);
                AppManager.getAppManager().getSettingInfo().getLogFileName();
                String logzip = AppManager.getAppManager().getSettingInfo().getLogZipName();
                String zipFile=AppManager.getAppManager().getSettingInfo().getGameDir() + logzip;
                // Every file in the log folder is zipped into gameDir plus the zip name, and then
                // the folder itself is deleted. Any exception is only printed.
                ZipUtils.zipFiles(f, new File(zipFile));
                DBLog.e("zipFile"+zipFile);

                File f1 = new File(logPath);
                if(f1.exists()){
                    FileTools.delete(f1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns false on every path, whether or not logs were zipped.
        return false;
    }




    public boolean checkHasDmp(String s) {

        // A null listing counts as having no dump.
        ArrayList<File> f = FileTools.refreshFileList(s);
        if(f==null){
            return false;
        }
        boolean isDmpExsit = false;
        // Scans every file without stopping early, logging each .dmp name. It returns true if at
        // least one is found.
        for (int i = 0; i < f.size(); i++) {
            String name = f.get(i).getName();
            if (name.endsWith(".dmp")) {
                DBLog.e(name);
                isDmpExsit = true;
            }
        }
        return isDmpExsit;
    }

}
