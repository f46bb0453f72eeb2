package com.braletor.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.OnTrumpetSwitchListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges JzUnionSDK to the CommonPurchase flow. Login and pay results travel back through
 * EventBus events or the inherited listeners, and host activity lifecycle events are forwarded to
 * the SDK.
 */
public class GuanghuiPurchaseManager extends CommonPurchase {

    @Override
    public void initSdk(Activity activity) {
        super.initSdk(activity);
        LogUtils.i("GuanghuiPurchaseManager--" + "initSdk");
        // Consent is recorded before onCreate is called.
        JzUnionSDK.agreePrivacy();
        JzUnionSDK.onCreate(activity);
        JzUnionSDK.setOnSdkLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogout(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--" + "onSuccess");
                if (platformListener != null) {
                    platformListener.onLogoutSuccess();
                }
            }
        });
        // An account switch posts the same event 1100 payload as a normal login, so the host
        // handles the new user like a fresh login.
        JzUnionSDK.setOnTrumpetSwitchListener(new OnTrumpetSwitchListener() {
            @Override
            public void onTrumpetSwitch(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--" + "onTrumpetSwitch");    //用户切换账号处理
                //获取到userId和token
                String userId = bundle.getString("key_user_id");
                String token = bundle.getString("key_token");
                try {
                    // extra_str is stored as a string built from userid and token, not as a nested
                    // object.
                    String extraStr = new JsonUtils().toJson("userid", userId).toJson("token", token).toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("extra_str", extraStr);
                    jsonObject.put("account_type", 11);
                    Map<String, Object> params = new HashMap<>();
                    params.put("third_login_message", jsonObject.toString());
                    EventBus.getInstance().postEvent(1100, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void login() {
        super.login();
        LogUtils.d("GuanghuiPurchaseManager--" + "login");
        JzUnionSDK.login(mActivity, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--" + "onLoginSuccess");//登录成功处理
                //获取到userId和token
                String userId = bundle.getString("key_user_id");
                String token = bundle.getString("key_token");
                try {
                    String extraStr = new JsonUtils().toJson("userid", userId).toJson("token", token).toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("extra_str", extraStr);
                    jsonObject.put("account_type", 11);
                    Map<String, Object> params = new HashMap<>();
                    params.put("third_login_message", jsonObject.toString());
                    EventBus.getInstance().postEvent(1100, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoginFailed(String s) {
                LogUtils.i("GuanghuiPurchaseManager--" + "onLogin:" + s);
                // The failure message reaches platformListener only when one is set.
                if (platformListener != null) platformListener.onLoginError(s);
            }
        });
    }

    @Override
    public void logout() {
        super.logout();
        LogUtils.d("GuanghuiPurchaseManager-" + "logout");
        JzUnionSDK.logout(mActivity);
    }

    /**
     * Runs the SDK exit flow and ends the whole process once the SDK reports exit.
     */
    private void exit() {
        JzUnionSDK.exitSdk(mActivity, null, new OnExitListener() {
            @Override
            public void onSdkExit() {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void onEvent(int which, Object params) {
        // The base class sees every event before it is forwarded to the SDK.
        super.onEvent(which, params);
        switch (which) {
            case -13: // new intent
                // Other parameter types are ignored.
                if (params instanceof Intent) {
                    JzUnionSDK.onNewIntent(mActivity, (Intent) params);
                }
                break;
            case -1: // resume
                LogUtils.d("GuanghuiPurchaseManager--" + "onResume");
                JzUnionSDK.onResume(mActivity);
                break;
            case 1105: // third login success
                LogUtils.d("GuanghuiPurchaseManager--" + "THIRD_LOGIN_SUCCESS === ");
                break;
            case 1106: // third order created
                // The order arrives as a JSON string. Other types are ignored.
                if (params instanceof String) {
                    LogUtils.d("GuanghuiPurchaseManager--" + "THIRD_CREATE_ORDER_SUCCESS === ");
                    Order order = JsonUtils.fromJson(params.toString(), Order.class);
                    payShow(order);
                }
                break;
            case -12: // restart
                JzUnionSDK.onRestart(mActivity);
                break;
            case -3: // start
                JzUnionSDK.onStart(mActivity);
                break;
            case -4: // stop
                LogUtils.d("GuanghuiPurchaseManager--" + "onStop");
                JzUnionSDK.onStop(mActivity);
                break;
            case -6: // destroy
                LogUtils.d("GuanghuiPurchaseManager--" + "onDestroy");
                JzUnionSDK.onDestroy(mActivity);
                break;
            case -2: // pause
                JzUnionSDK.onPause(mActivity);
                break;
            case -10: // back pressed
                LogUtils.d("GuanghuiPurchaseManager--" + "MAIN_ACTIVITY_ON_BACK_PRESSED");
                // Every back press also starts the exit flow.
                JzUnionSDK.onBackPressed(mActivity);
                exit();
                break;
            case 1012: // game role info
                LogUtils.d("GuanghuiPurchaseManager--" + "GAME_ROLE_INFO");
                handleRoleInfo(String.valueOf(params));
                break;
            case -2001: // permission request result
                Map<String, Object> map = (Map) params;
                int requestCode = (Integer) map.get("requestCode");
                String[] permissions = (String[]) map.get("permissions");
                int[] grantResults = (int[]) map.get("grantResults");
                break;
            case -9: // activity result
                // Assumes params is an ActivityResult. Any other type throws ClassCastException.
                ActivityResult activityResult = (ActivityResult) params;
                JzUnionSDK.onActivityResult(mActivity, activityResult.getRequestCode(), activityResult.getResultCode(), activityResult.getData());
                break;

            default:
                break;
        }
    }

    protected void payShow(Order order) {
        LogUtils.d("GuanghuiPurchaseManager--" + "pay");
        PayInfo payInfo = new PayInfo();
        // The amount is divided by 100 before it reaches PayInfo, so 600 becomes 6.
        payInfo.setPrice(order.getRealCurrencyAmount() / 100);
        payInfo.setOrderId(order.getOrderId());
        // The server id doubles as the server name, and the order id is also sent as ext.
        payInfo.setServerId(order.getServerId() + "");
        payInfo.setServerName(order.getServerId() + "");
        payInfo.setRoleId(order.getRoleId());
        payInfo.setRoleName(order.getRoleName());
        payInfo.setRoleLevel(order.getRoleLevel() + "");
        payInfo.setExt(order.getOrderId());
        payInfo.setRoleLevelExt(order.getRoleLevel() + ""); // 游戏内等级
        // Always the fixed value "1".
        payInfo.setRolePower("1"); // 战斗力
        JzUnionSDK.pay(mActivity, payInfo, new OnPayListener() {
            @Override
            public void onPaySuccess(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--" + "pay-onSuccess");

                Map<String, Object> params = new HashMap<>();
                params.put("jk_order_id", order.orderId);
                EventBus.getInstance().postEvent(1104, params);
            }

            @Override
            public void onPayFailed(String msg) {
                // 支付失败
                LogUtils.d("GuanghuiPurchaseManager--" + "onPayFailed:" + msg);
                if (mPayListener != null) {
                    // Status code 3 marks failure. Cancel below uses 4.
                    String message = getPayMessage(order.iapId, order.orderId, 3, "支付失败", order.getCpOrderId());
                    mPayListener.payFail(message);
                }
            }

            @Override
            public void onPayCancel() {
                LogUtils.d("GuanghuiPurchaseManager--" + "onPayCancel");
                if (mPayListener != null) {
                    String message = getPayMessage(order.iapId, order.orderId, 4, "支付取消", order.getCpOrderId());
                    mPayListener.payCancel(message);
                }

            }
        });
    }

    private void handleRoleInfo(String roleInfo) {
        // Bad JSON or a missing event_id is caught and logged, and nothing is reported.
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            int eventId = jsonObject.getInt("event_id");
            // Only events 112, 113 and 184 are reported, as types 1, 2 and 3.
            if (eventId == 112 || eventId == 113 || eventId == 184) {
                String roleId = jsonObject.optString("role_id", "");
                String roleName = jsonObject.optString("role_name", "");
                int roleCreateTime = jsonObject.optInt("role_create_time", (int) (System.currentTimeMillis() / 1000));
                // A missing server_id defaults to "1" and a missing role_level to 0.
                String serverId = jsonObject.optString("server_id", "1");
                int roleLevel = jsonObject.optInt("role_level", 0);
                int vipLevel = jsonObject.optInt("vip_level", 0);
                RoleInfo roleInfo2 = new RoleInfo();
                roleInfo2.setRoleId(roleId);
                roleInfo2.setRoleName(roleName);
                roleInfo2.setRoleLevel(roleLevel + "");
                roleInfo2.setServerId(serverId);
                roleInfo2.setServerName(serverId);
                roleInfo2.setRoleLevelExt(roleLevel + "");
                roleInfo2.setRolePower("1");
                if (eventId == 112) {
                    roleInfo2.setType(1);
                } else if (eventId == 113) {
                    roleInfo2.setType(2);
                } else if (eventId == 184) {
                    roleInfo2.setType(3);
                }
                JzUnionSDK.reportRoleInfo(roleInfo2);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UNITYCALL", getClass().getName() + " role info error", e);
        }
    }
}
