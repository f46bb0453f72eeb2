/*
 * Holds process-wide app state in one lazily created singleton: the current activity and a list of
 * every activity set as current, the setting and platform objects, a login message, a list of file
 * names, an SDK init state, and flags for multi-touch, memory display and logging. setCurActivity
 * must run before any wake-lock or memory call, because those reach system services through
 * curActivity. exitApp uses the activity list to finish each live activity and then kills the
 * process. Most members are plain getters and setters over this shared state.
 */
package hc.x;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import hc.x.pojo.PlatformInfo;
import hc.x.pojo.ProcessInfo;
import hc.x.pojo.SettingInfo;
import hc.x.tools.MemoryInfoTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用管理类
 */
public class AppManager {

    /**
     * Created on the first getAppManager call and kept for the life of the process.
     */
    private static AppManager instance;
    /**
     * Holds strong references to activities until a later setCurActivity finds them finishing.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private Activity curActivity = null;
    private SettingInfo settingInfo = null;
    private PlatformInfo platformInfo = null;
    private String loginMsg = "";
    private ArrayList<String> delFileList = new ArrayList<String>();
    private int SDKInitState = 0;// 0 = 等待，1 = 成功,2 = 失败
    private boolean isMultiTouch = true;// 是否启用多点触摸功能

    /**
     * Non-null exactly while the lock taken by acquireWakeLock is held; releasing sets it back to
     * null so a later acquire builds a fresh lock.
     */
    private PowerManager.WakeLock gameWakeLock = null;
    private final String GAME_LOCK_TAG ="GAME_LOCK_TAG";

    // 是否显示内存信息
    private boolean isShowMemotyInfo = false;
    // 日志输出总开关
    private boolean isPrintLog = true;

    /**
     * Only the first call takes effect until releaseWakeLock, so repeats do not stack and one
     * release frees the lock. curActivity must already be set.
     */
    public void acquireWakeLock(){
        if(gameWakeLock==null){
            PowerManager pm=(PowerManager) curActivity.getSystemService(Context.POWER_SERVICE);
            gameWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, GAME_LOCK_TAG);
            gameWakeLock.acquire();
        }
    }

    public void releaseWakeLock(){
        if(gameWakeLock!=null){
            gameWakeLock.release();
            gameWakeLock=null;
        }
    }

    /**
     * A second, independent lock with the same acquire and release pattern under the DBLOCKED tag;
     * holding one does not affect the other.
     */
    private  PowerManager.WakeLock mWakeLock =null;
    private final String DBLOCKED="DBLOCKED";

    public void acquireDBWakeLock(){
        if(mWakeLock==null){
            PowerManager pm=(PowerManager) curActivity.getSystemService(Context.POWER_SERVICE);
            mWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, DBLOCKED);
            mWakeLock.acquire();
        }
    }
    public void releaseDBWakeLock(){

        if(mWakeLock !=null){
            mWakeLock.release();
            mWakeLock =null;
        }
    }

    /**
     * 获取需要删除的文件列表
     *
     * @return
     */
    public ArrayList<String> getDelFileList() {
        return this.delFileList;
    }

    /**
     * The constructor is private, so this lazy creator is the only way to get the instance.
     */
    public static AppManager getAppManager() {

        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private AppManager() {

    }

    public SettingInfo getSettingInfo() {

        // An empty SettingInfo is made on first access; after setSettingInfo(null), the next call
        // makes a new one.
        if (settingInfo == null) {
            settingInfo = new SettingInfo();
        }
        return settingInfo;
    }

    /**
     * Unlike getSettingInfo, this returns null until setPlatformInfo is called.
     */
    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    public void setPlatformInfo(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    public void setSettingInfo(SettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    public Activity getCurActivity() {
        return this.curActivity;
    }

    /**
     * Every call also appends to activityList, after dropping the entries that are finishing or
     * null, so exitApp finishes every live activity that was set; one set twice appears twice.
     */
    public void setCurActivity(Activity activity) {
        this.curActivity = activity;
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
            Activity listed = it.next();
            if (listed == null || listed.isFinishing()) {
                it.remove();
            }
        }
        activityList.add(activity);

    }


    public String getLoginMsg() {
        return loginMsg;
    }

    /**
     * Stores the message with an os field set to "2" added to its JSON, so {"uid":5} is stored as
     * a JSON string holding both uid and os. A null or empty message, or text that is not a JSON
     * object, stores an empty string.
     */
    public void setLoginMsg(String loginmsg) {

        if (loginmsg == null) {
            this.loginMsg = "";
        } else if ("".equals(loginmsg)) {
            this.loginMsg = "";
        } else {
            try {
                JSONObject o = new JSONObject(loginmsg);
                o.put("os", "2");
                this.loginMsg = o.toString();
            } catch (JSONException e) {
                this.loginMsg = "";
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭所有activty，退出程序使用
     */
    public void exitApp() {


        System.out.println("----------------------------------------------------------");
        // Activities that are already finishing are skipped. The list is not cleared because the
        // process is killed right after.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {

                activity.finish();
            }
        }
        // Killing this process ends the app even if some activity has not finished yet.
        int pid = android.os.Process.myPid();
        if (pid != 0) {
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * Only collects names: duplicates are kept, and nothing here deletes any file.
     */
    public void addDelFile2List(String filename) {

        this.delFileList.add(filename);
    }

    public int getSDKInitState() {

        return SDKInitState;
    }

    public void setSDKInitState(int sDKInitState) {

        SDKInitState = sDKInitState;
    }

    public boolean isMultiTouch() {

        return isMultiTouch;
    }

    public void setMultiTouch(boolean isMultiTouch) {

        this.isMultiTouch = isMultiTouch;
    }

    /**
     * 获取当前应用的内存信息
     *
     * @return
     */
    public ProcessInfo getMyAppMemory() {

        // Returns null when the pid is 0 or the activity manager is unavailable. curActivity must
        // be set first.
        ProcessInfo pro = null;

        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (pid != 0 && am != null) {

            pro = MemoryInfoTools.getMyAppMemory(pid, am);
        }
        return pro;
    }

    /**
     * 是否打开显示内存使用对话框功能
     *
     * @return
     */
    public Boolean getIsShowMemotyInfo() {
        // Auto-boxes the primitive field, so the result is never null.
        return isShowMemotyInfo;
    }

    /**
     * 设置是否打开内存显示功能
     *
     * @param isShow
     */
    public void setShowMemotyInfo(Boolean isShow) {

        // Unboxes its argument, so passing null throws NullPointerException.
        this.isShowMemotyInfo = isShow;
    }

    public boolean isPrintLog() {
        return isPrintLog;
    }

    public void setPrintLog(boolean isPrintLog) {
        this.isPrintLog = isPrintLog;
    }

}
