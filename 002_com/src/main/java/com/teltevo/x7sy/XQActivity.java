package com.teltevo.x7sy;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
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

public class XQActivity extends GameAcitivity implements DialogInterface.OnClickListener {
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	private static int REQUEST_PERMISSION_CODE = 1;

    private String mOpenId;
    private String mAccessToken;
    private XQActivity firstActivity;
    private int Pass = 0;
	private int initMark = 0;
    List<Pair<String, String>> params = new ArrayList<>();
    public class MsgInfo {
        public String roleId;
        public String roleName;
        public String zoneId;
        public String zoneName;
        public String roleLevel;
        public String roleVipLevel;
        public String balance;
        public String partyName;
    }
    private MsgInfo mMsgInfo;

    /**
     * Immersive flags are applied again each time focus returns. The sticky immersive flag needs
     * API 19.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            int uiOptions = 0 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }


	@Override
	protected void onCreate(final Bundle  savedInstanceState) {

		// Cutout and fullscreen settings are applied before super.onCreate.
		if(Build.VERSION.SDK_INT >= 28) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}


		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;

		newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

		super.onCreate(savedInstanceState);

		firstActivity = this;
		initMark = 0;

        try {
            // 检查权限
            if (Build.VERSION.SDK_INT >= 23 &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                Log.i("xyz", "没有写入权限！！！");
            }
            else{ Log.i("xyz", "存在写入权限！！！"); }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 1 is the same value as REQUEST_PERMISSION_CODE, and the results
                // reach JKSdk through onRequestPermissionsResult.
                this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }

        // SDK setup runs one second after onCreate. mMsgInfo is created here too, so it stays null
        // during that first second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                JKSdk.init();
                JKSdk.onCreate(firstActivity, savedInstanceState);
                initXiaoQiSDK();

                mMsgInfo = new MsgInfo();
                Timer s_vTimer=new Timer();
                TimerTask s_vTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mOpenId != null) {

                            if (JKSdk.isShowIDCardView()){
                                JKSdk.showIDCardView();
                            }

                        }
                    }
                };
                // The first check runs 500 ms after setup, then every 30 s. It acts only while
                // mOpenId is set, which login sets and logout clears.
                s_vTimer.schedule(s_vTask, 500, 30000);

            }
        }, 1000);


	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs only when JKSdk.onActivityResult returns true.
        if (JKSdk.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	/*  ============================================= 从这接入SDK API ===========================================  */
    public void initXiaoQiSDK() {

        JKSdk.setLoaderListener(new LoaderListener() {

            @Override
            public void onSuccess() {
                Log.i("xyz", "jksdk load success");

			    //获取手机信息
				getWindow().getDecorView().post(new Runnable() {
				    public void run() {
				        // Nested posts delay the notch query by two turns of the main loop, after
				        // work already queued on the decor view.
				        getWindow().getDecorView().post(new Runnable() {
				            public void run() {
							    Log.i("xyz", "notch:" + JKSdk.getPhoneNotchInfo());							
							}
				        }); 
                    }
                });
				
			
				// initMark is 0 until the SDK loads; 1 means the game asked to log in before the
				// load finished, so the login screen is shown now; 2 means loaded, and later
				// gotoLogin calls open it directly.
				if (initMark == 1){
					initMark = 2;
					JKSdk.showLogin(firstActivity);
				}
				else{
					initMark = 2;
				}
            }


            @Override
            public void onFail() {
                Log.i("xyz", "jksdk load fail");
            }

        });


        JKSdk.setLoginListener(new LoginListener() {
            @Override
            public void onSuccess(int code, String message) {
                Log.i("xyz", "jksdk login success");

                try
                {
                    // The login message must be JSON with open_id and access_token; if either is
                    // missing, getString throws and createSid is skipped.
                    JSONObject jo = new JSONObject(message);
                    mOpenId = jo.getString("open_id");
                    mAccessToken = jo.getString("access_token");

                    JSONObject data = new JSONObject();
                    try
                    {
                        data.put("open_id", mOpenId);
                        data.put("os", "2");
                        data.put("token", mAccessToken);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }

                    createSid(data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int code, String message) {
                Log.i("xyz", "jksdk login fail:" + message);
            }

            @Override
            public void onLogout(int code, String message) {
                Log.i("xyz", "jksdk logout success:" + message);
                // Clearing mOpenId stops the periodic ID-card check until the next login.
                mOpenId = null;

                // The Lua call goes through runOnGLThread so it runs on the GL thread.
                firstActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.e("xyz", "lua logout sdk");
						Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnInt("gEnterLoginSceneForSDK", "success");
                        Log.e("xyz", "lua logout sdk GLThread end");
                    }
                });

            }
        });



        JKSdk.setPayListener(new PayListener() {
            @Override
            public void onSuccess(int code, String message) {
                Log.i("xyz", "jksdk pay success:" + message);
            }

            @Override
            public void onFail(int code, String message) {
                Log.i("xyz", "jksdk pay fail:" + message);
            }

            @Override
            public void onCancel(int code, String message) {
                Log.i("xyz", "jksdk pay cancel:" + message);
            }

            @Override
            public void onProcessing(int code, String message) {

            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JKSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JKSdk.onStart(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JKSdk.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JKSdk.onPause(this);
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
    protected void onStop() {
        super.onStop();
        JKSdk.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JKSdk.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JKSdk.onSaveInstanceState(this, outState);
    }



	/*  ============================================= 从这接入SDK API ===========================================  */
	@Override
	public void initSDK(){
		// Reports SDK init state 1 to AppManager. JKSdk itself is set up later, in the delayed
		// runnable in onCreate.
		AppManager.getAppManager().setSDKInitState(1);
	}


	@Override
	public void gotoLogin(){
		
		Log.i("xyz", "gotoLogin initMark = " + initMark);
		
		
		// Early login request: only record it, since showLogin must wait for the loader. At 1 a
		// request is already pending and nothing more is done.
		if (initMark == 0){
			initMark = 1;
		}
		else if (initMark == 2){
			JKSdk.showLogin(firstActivity);
		}
	}
	
	@Override
	public void gotoHome()
	{
	}


	@Override
	public void gotoPay(PayInfo _payInfo)
	{
		String mp_callbackUrl = _payInfo.getPayParam();
		// Trade id is a random UUID without hyphens: 32 hex characters.
		String mp_tradeId = UUID.randomUUID().toString();
		mp_tradeId = mp_tradeId.replace("-", "");

		String mp_amount = _payInfo.getAmount();
        String mp_cp_order_id = "";
		// Amount "6" gives "6.00" here, 600 for mp_money * 100 below, and "mhdt.6.<payType>.<arg>"
		// as the product string.
		mp_cp_order_id = mp_cp_order_id + mp_amount + ".00";
		// The amount must be a whole number string; "6.5" or an empty string throws
		// NumberFormatException.
		int mp_money = Integer.parseInt(mp_amount);
        Log.i("xyz", "extends_info_data:"+mp_callbackUrl);

		String mp_roleid = _payInfo.getRoleId();

		// The "_2" text is removed before parsing, so "1005_2" becomes 1005.
		int mp_gameid = Integer.parseInt(_payInfo.getServerID().replace("_2", ""));

		JKSdk.launchPay("mhdt." + mp_amount + "." + _payInfo.getpayType() + "." + _payInfo.getarg(),
			mp_tradeId, mp_callbackUrl, mp_money * 100, "CNY", mp_gameid,
			mp_roleid, mOpenId, mMsgInfo.roleName, 1, Integer.parseInt(mMsgInfo.roleLevel),
			1, mp_cp_order_id + "元商品");
	}

	@Override
	public void exitSDK()
	{
	}

	@Override
	public void createSid(JSONObject data){
		
		try {
            // Adds the login URL under the field name taken from the settings, then stores the
            // whole object as the login message.
            data.put(AppManager.getAppManager().getSettingInfo().getLoginActionField(),
					AppManager.getAppManager().getPlatformInfo().getLogin_url());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        Log.i("xyz", " ！！！！！ createSid");
		AppManager.getAppManager().setLoginMsg(data.toString());
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (Build.VERSION.SDK_INT >= 23) {
	         this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
	    }
	}
	
	@Override
	public void doActionFromGame(String action, String para)
	{
        super.doActionFromGame(action, para);

        Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 1 para = " + para);


        // Role info is read again from Lua on every action. If a key is missing, getString throws
        // and only the fields set before it are updated.
        String lastRole = Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GetGameInfo", "");
        
        try 
		{
			JSONObject obj = new JSONObject(lastRole);

			String partyName = obj.getString("party_name");
			if (partyName == null)
            {
                partyName = "无帮派";
            }

            mMsgInfo.roleId = obj.getString("role_id");
            mMsgInfo.roleName = obj.getString("role_name");
            mMsgInfo.zoneId = obj.getString("server_id");
            mMsgInfo.zoneName = obj.getString("server_name");
            mMsgInfo.roleLevel = obj.getString("lv");
            mMsgInfo.roleVipLevel = obj.getString("vip_lv");
            mMsgInfo.balance = obj.getString("balance");
            mMsgInfo.partyName = partyName;

		}

		catch(JSONException e)
        {
            e.printStackTrace();
		}

        Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 2 action = " + action);
        if ("ucSdkSubmitExtendData".equals(action))
		{
		
		}
        else if("switchAccount".equals(action))
		{
		    Log.e("xyz", "switchAccount by doActionFromGame");
            JKSdk.logout();
        }
        else if ("sendEnterTime".equals(action))
		{
            JKSdk.customizeEvent(133, para);

        }
        else if ("sendCreateRole".equals(action))
		{
            JKSdk.customizeEvent(112, para);
        }
        else if ("sendRoleLogin".equals(action))
		{
            JKSdk.customizeEvent(113, para);
        }
        else if ("sendAcceptTask".equals(action))
		{
		JKSdk.customizeEvent(136, para);
		}
		else if( "sendCompleteTask".equals(action))
		{
		JKSdk.customizeEvent(138, para);
		}
        else if ("sendLevelUp".equals(action))
		{
            JKSdk.customizeEvent(184, para);
        }
		else if("jump_html".equals(action))
		{
           // Para "1" is replaced by the fixed privacy page; any other value is opened as a URL as
           // it is.
           if("1".equals(para)){
				String url = "http://privacy-cdn.example/privacy.html";
				para = url;
			}else{
				Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 3 action = " + action);
			}
				Log.e("xyz", "!!!!!!!!!!!!!!doActionFromGame 4 jump_html = " + para);
				Uri uri = Uri.parse(para);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}


	}
	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys go to JKSdk only once it has loaded (initMark 2); before that, the activity handles
		// them.
		if (initMark == 2){
			if (JKSdk.onKeyDown(this, keyCode, event)) {
				return true;
			}
		}
	    return super.onKeyDown(keyCode, event);
	}
	
}
