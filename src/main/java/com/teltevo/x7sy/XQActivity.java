/*
 * Main game activity that connects the Cocos2d-x Lua game with the JKSdk login, payment and
 * event-reporting calls. onCreate sets up the window, then one second later initialises JKSdk,
 * registers its loader, login and pay listeners, and starts a timer that offers the ID-card view
 * while a user is logged in. initMark orders loading against login: 0 is not loaded, 1 is login
 * requested before loading finished, and 2 is loaded. gotoLogin and the loader callback pass the
 * login screen between them. Login results reach AppManager through createSid, role details arrive
 * through doActionFromGame and are later read by gotoPay, and lifecycle callbacks are forwarded to
 * JKSdk.
 */
package com.teltevo.x7sy;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import com.bradedex.track.JKSdk;
import com.bradedex.track.Listener.LoaderListener;
import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.PayListener;

import hc.x.AppManager;
import hc.x.pojo.PayInfo;
import hc.x.sdk.ui.GameAcitivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/*
登录、支付等功能的逻辑类
 */
public class XQActivity extends GameAcitivity implements DialogInterface.OnClickListener {
    private static String[] PERMISSIONS_STORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * Holds this same instance; the listeners pass it to JKSdk as the activity.
     */
    private XQActivity firstActivity;
    /**
     * Created only in the delayed setup runnable, so it stays null for the first second after
     * onCreate; doActionFromGame fills it and gotoPay reads it.
     */
    private MsgInfo mMsgInfo;
    /**
     * A non-null mOpenId means a JKSdk login succeeded with no logout since; the ID-card timer
     * checks it and gotoPay sends it with the order.
     */
    private String mOpenId, mAccessToken;
    private int Pass = 0;
    private Timer timer;
    private int initMark = 0;
    List<Pair<String, String>> params = new ArrayList<>();

    public class MsgInfo { // 上报信息需要的信息
        public String roleId;   //角色ID
        public String roleName; //角色名
        public String zoneId;   //区服ID
        public String zoneName; //区服名
        public String roleLevel; //角色等级
        public String roleVipLevel; //vip等级
        public String balance; //货币余额
        public String partyName; //帮派或仙盟名字
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // requestWindowFeature is accepted only before content is set, so the fullscreen and
        // display-cutout setup runs ahead of super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {    // 处理全面屏刘海屏幕
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // ORs these bits into the decor view's existing system UI flags; onWindowFocusChanged
        // later replaces the flags outright.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions | 0x406);
        super.onCreate(savedInstanceState);
        firstActivity = this;
        initMark = 0;

        // The READ_PHONE_STATE check only logs its result; the permission request is made here
        // only when the check throws, and onClick also makes it.
        try {   //运行时权限申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                Log.i("xyz", "没有写入权限！！！");
            }else{
                Log.i("xyz", "存在写入权限！！！");
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSION_CODE);
            }
        }
        // The SDK setup is posted to the main looper and runs one second after onCreate;
        // savedInstanceState is captured and passed to JKSdk.onCreate at that point, before the
        // listeners are registered.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JKSdk.init();
                JKSdk.onCreate(XQActivity.this.firstActivity, savedInstanceState);
                XQActivity.this.initXiaoQiSDK();
                XQActivity.this.mMsgInfo = new MsgInfo();
                timer = new Timer();
                // First runs after 500 ms and then every 30 s on the Timer's own thread, until
                // onDestroy cancels it; the view is shown only while logged in and when JKSdk says
                // it should be.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if ((XQActivity.this.mOpenId != null) && (JKSdk.isShowIDCardView())) {
                            JKSdk.showIDCardView();
                        }
                    }
                }, 500L, 30000L);
            }
        }, 1000L);
    }

    @Override
    public void initSDK()
    {
        // Only reports state 1 to AppManager; the real JKSdk initialisation happens in the delayed
        // runnable from onCreate.
        AppManager.getAppManager().setSDKInitState(1);
    }

    public void initXiaoQiSDK() {
        JKSdk.setLoaderListener(new LoaderListener() {
            @Override
            public void onFail() {
                Log.i("xyz", "jksdk load fail");
            }

            @Override
            public void onSuccess() {
                Log.i("xyz", "jksdk load success");
                // The nested posts put the notch query behind two passes of the decor view's
                // message queue; the result is only logged.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                String notch = JKSdk.getPhoneNotchInfo();
                                Log.i("xyz", "notch:" + notch);
                            }
                        });
                    }
                });
                // If gotoLogin came first the deferred login screen opens now; either way the mark
                // ends at 2, so later gotoLogin calls show it at once. Example: gotoLogin at mark
                // 0 sets 1, then a successful load shows the login screen and sets 2.
                if (initMark == 1) { // 由gotologin设置标记，当跳转过来后显示
                    initMark = 2;
                    JKSdk.showLogin(firstActivity);
                }else{
                    initMark = 2;
                }
            }
        });
        JKSdk.setLoginListener(new LoginListener() {
            @Override
            public void onFail(int code, String msg) {
                Log.i("xyz", "jksdk login fail:" + msg);
            }

            @Override
            public void onLogout(int code, String msg) {
                Log.i("xyz", "jksdk logout success:" + msg);
                // Clearing the open id stops the timer from showing the ID-card view and makes
                // gotoPay send a null open id.
                XQActivity.this.mOpenId = null;
                // The Lua global is called on the GL thread through runOnGLThread, not on the
                // listener's thread.
                firstActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run(){
                        Log.e("xyz", "lua logout sdk");
                        Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnInt("gEnterLoginSceneForSDK", "success");
                        Log.e("xyz", "lua logout sdk GLThread end");
                    }
                });
            }
            // 登陆成功后的回调
            @Override
            public void onSuccess(int code, String result) {
                Log.i("xyz", "jksdk login success");
                try {
                    // getString throws JSONException when open_id or access_token is missing;
                    // createSid is then skipped, and when only access_token is missing mOpenId has
                    // already been set.
                    JSONObject resp = new JSONObject(result);
                    mOpenId = resp.getString("open_id");
                    mAccessToken = resp.getString("access_token");
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("open_id", mOpenId);
                        jo.put("os", "2");
                        jo.put("token", mAccessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // jo carries open_id, os and token; createSid adds the login entry before
                    // storing it.
                    createSid(jo);//通知游戏登陆成功
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 支付回调
        JKSdk.setPayListener(new PayListener() {

            @Override
            public void onCancel(int code, String msg) {
                Log.i("xyz", "jksdk pay cancel:" + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                Log.i("xyz", "jksdk pay fail:" + msg);
            }

            @Override
            public void onProcessing(int code, String msg) {
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.i("xyz", "jksdk pay success:" + msg);
            }
        });
    }

    // 登录回调通知游戏
    @Override
    public void createSid(JSONObject jo) {
        // Adds one entry keyed by the configured login action field, with the platform login url
        // set in XQUpdateActivity.initPlatform as its value. The JSON text is then stored as
        // AppManager's login message; a JSONException is printed and the message is stored without
        // that entry.
        try {
            jo.put(AppManager.getAppManager().getSettingInfo().getLoginActionField(), AppManager.getAppManager().getPlatformInfo().getLogin_url());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xyz", " ！！！！！ createSid");
        AppManager.getAppManager().setLoginMsg(jo.toString());
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A click on any button of the dialog requests READ_PHONE_STATE on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSION_CODE);
        }
    }

    // 显示登录界面
    @Override
    public void gotoLogin()
    {
        // While the mark is 1 this call does nothing, because the login screen is already queued
        // for the loader callback.
        Log.i("xyz", "gotoLogin initMark = " + initMark);
        if (initMark == 0) {    // SDK尚未加载完成，加载成功后再显示登录界面
            initMark = 1;
        }else if(initMark == 2) {   // SDK已加载完成
            JKSdk.showLogin(firstActivity);
        }
    }

    // 游戏支付流程，组织订单信息后调起支付
    @Override
    public void gotoPay(PayInfo pInfo)
    {
        String payParam = pInfo.getPayParam();
        // A new 32-character hex order id: the random UUID with its four hyphens removed.
        String orderId = UUID.randomUUID().toString().replace("-", "");
        String amount = pInfo.getAmount();
        // amount must be a whole-number string: "6" gives the label "6.00元商品", a realAmount of 6
        // and 600 passed to launchPay, while "6.5" makes parseInt throw NumberFormatException.
        String fixTwo = amount + ".00";
        int realAmount = Integer.parseInt(amount);
        Log.i("xyz", "extends_info_data:" + payParam);
        String roleId = pInfo.getRoleId();
        // The "_2" text is removed before parsing, so "105_2" becomes 105; any other non-digit
        // text throws.
        int serverID = Integer.parseInt(pInfo.getServerID().replace("_2", ""));
        // Built as mhdt.<amount>.<payType>.<arg>; for example, amount "6", pay type "1" and arg
        // "x" give "mhdt.6.1.x".
        String cbInfo = "mhdt." + amount + "." + pInfo.getpayType() + "." + pInfo.getarg();
        String openId = this.mOpenId;
        String roleName = this.mMsgInfo.roleName;
        // Depends on doActionFromGame having stored the role level; a null or non-numeric level
        // throws here, and so does a null mMsgInfo.
        int roleLevel = Integer.parseInt(this.mMsgInfo.roleLevel);
        JKSdk.launchPay(cbInfo, orderId, payParam, realAmount * 100, "CNY", serverID, roleId, openId, roleName, 1,roleLevel, 1, fixTwo + "元商品");
    }

    //各种上报情况
    @Override
    public void doActionFromGame(String action, String para) {
        super.doActionFromGame(action, para);
        Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 1 para = " + para);
        // The role info is pulled from Lua synchronously on every action and must parse as a JSON
        // object.
        String gameInfo = Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GetGameInfo", "");
        Log.e("xyz", "Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString->\n" + gameInfo);
        try {
            JSONObject roleInfo = new JSONObject(gameInfo);
            String serverName   = roleInfo.optString("server_name");
            if (serverName!=null && para.startsWith("{")) {  // a uid or url para stays as it is; the role info is still read
                // Example: para {"id":1} with a game server_name of "S1" becomes
                // {"id":1,"server_name":"S1"}, and that text is what the event calls below
                // receive.
                JSONObject paraInfo = new JSONObject(para);
                String paraServerName = paraInfo.optString("server_name");
                if (TextUtils.isEmpty(paraServerName) && !TextUtils.isEmpty(serverName)) {
                    paraInfo.put("server_name", serverName);
                    para = paraInfo.toString();
                    Log.e("xyz", "手动设置server_name->" + serverName);
                }
            }

            // A role without a party has no party_name. For the other keys getString throws on a
            // missing key: fields assigned before the failing key keep their new values, later
            // ones keep their old values, and the action below is still dispatched.
            String partyName = roleInfo.optString("party_name", null);
            if (partyName==null) {
                partyName = "无帮派";
            }

            mMsgInfo.roleId = roleInfo.getString("role_id"); //角色ID
            mMsgInfo.roleName = roleInfo.getString("role_name");//角色名
            mMsgInfo.zoneId = roleInfo.getString("server_id");     //区服ID
            mMsgInfo.zoneName = roleInfo.getString("server_name"); //区服名
            mMsgInfo.roleLevel = roleInfo.getString("lv");//角色等级
            mMsgInfo.roleVipLevel = roleInfo.getString("vip_lv");//vip等级
            mMsgInfo.balance = roleInfo.getString("balance"); //货币余额
            mMsgInfo.partyName = partyName; //帮派或仙盟
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 2 action = " + action);
        // This action does nothing beyond the role info refresh above.
        if ("ucSdkSubmitExtendData".equals(action)) {   // 进入游戏

        }else if ("switchAccount".equals(action)) {     // 切换帐号
            Log.e("xyz", "switchAccount by doActionFromGame");
            JKSdk.logout();
        }
        else if ("sendEnterTime".equals(action)) {      // 进入游戏后
            // Each report forwards the possibly enriched para with a fixed event code for its
            // action; actions not listed here are ignored.
            JKSdk.customizeEvent(133, para);
        }
        else if ("sendCreateRole".equals(action)) {     // 创建一个角色
            JKSdk.customizeEvent(112, para);
        }
        else if ("sendRoleLogin".equals(action)) {      // 进入游戏点击选中一个角色进入
            JKSdk.customizeEvent(113, para);
        }
        else if ("sendAcceptTask".equals(action)) {     // 接受一个任务
            JKSdk.customizeEvent(136, para);
        }else if ("sendCompleteTask".equals(action)) {  // 完成一个任务
            JKSdk.customizeEvent(138, para);
        }else if ("sendLevelUp".equals(action)) {       // 玩家等级升级
            JKSdk.customizeEvent(184, para);
        }else if ("jump_html".equals(action)) {         //网页跳转
            // A para of "1" is replaced by the fixed privacy page address; any other value is
            // opened as a URL by itself through an ACTION_VIEW intent.
            if ("1".equals(para)) {

                para = "http://privacy.example/privacy.html";
            }else{
                Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 3 action = " + action);
            }
            Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 4 jump_html = " + para);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(para));
            startActivity(intent);
        }
    }

    @Override
    public void gotoHome() {

    }

    @Override
    public void exitSDK() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs only when JKSdk.onActivityResult returns true.
        if (JKSdk.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is still null if the activity is destroyed before the delayed setup has run.
        if (timer != null) {
            timer.cancel();
        }
        JKSdk.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Keys go to JKSdk only after it has loaded (mark 2); a true result consumes the event.
        if ((this.initMark == 2) && (JKSdk.onKeyDown(this, keyCode, event))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JKSdk.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JKSdk.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JKSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JKSdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JKSdk.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        JKSdk.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JKSdk.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JKSdk.onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus the system UI flags are set to a fixed value, replacing the flags
        // ORed in during onCreate.
        if ((hasFocus) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
