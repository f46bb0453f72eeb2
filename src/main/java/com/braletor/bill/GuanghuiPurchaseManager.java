/*
 * Connects the CommonPurchase billing flow to JzUnionSDK. initSdk registers SDK listeners and
 * login starts an SDK login; successful logins and account switches post a third_login_message on
 * EventBus code 1100, while login failures and logouts go to the inherited platformListener.
 * onEvent receives bus codes: 1106 turns an order JSON into a JzUnionSDK.pay call through payShow,
 * 1012 hands role JSON to handleRoleInfo, and negative codes forward activity callbacks to the
 * SDK. A pay success posts 1104 with the order id, and failure or cancel goes to mPayListener.
 */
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
public class GuanghuiPurchaseManager extends CommonPurchase{
    @Override
    public void initSdk(Activity activity) {
        // The base setup runs first; after that the SDK is told the privacy terms were accepted
        // and receives onCreate, before either listener is registered.
        super.initSdk(activity);
        LogUtils.i("GuanghuiPurchaseManager--initSdk");
        JzUnionSDK.agreePrivacy();
        JzUnionSDK.onCreate(activity);
        // A logout reported by the SDK is passed on only when platformListener is set; otherwise
        // it is dropped.
        JzUnionSDK.setOnSdkLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogout(Bundle bundle){
                LogUtils.d("GuanghuiPurchaseManager--onSuccess");
                if(platformListener != null){
                    platformListener.onLogoutSuccess();
                }
            }
        });
        JzUnionSDK.setOnTrumpetSwitchListener(new OnTrumpetSwitchListener() {
            @Override
            public void onTrumpetSwitch(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--onTrumpetSwitch");
                // An account switch builds the same payload as a login success in login() and
                // posts it on code 1100.
                String userId = bundle.getString("key_user_id");
                String token = bundle.getString("key_token");
                try {
                    // extraData is already a JSON string, and put stores it as a string value, so
                    // with userid u1 and token t1 the message reads like
                    // {"extra_str":"{\"userid\":\"u1\",\"token\":\"t1\"}","account_type":11}.
                    String extraData = new JsonUtils().toJson("userid", userId).toJson("token", token).toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("extra_str", extraData);
                    jsonObject.put("account_type", 11);
                    Map<String, String> data = new HashMap<>();
                    data.put("third_login_message", jsonObject.toString());
                    EventBus.getInstance().postEvent(1100, data);
                } catch (JSONException e) {
                    // On a JSONException nothing is posted and no listener hears of the switch.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void login() {
        super.login();
        LogUtils.d("GuanghuiPurchaseManager--login");
        // Success is not sent to platformListener; it travels only as the 1100 event built below.
        JzUnionSDK.login(mActivity, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--onLoginSuccess");
                String userId = bundle.getString("key_user_id");
                String token = bundle.getString("key_token");
                try {
                    String extraData = new JsonUtils().toJson("userid", userId).toJson("token", token).toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("extra_str", extraData);
                    jsonObject.put("account_type", 11);
                    Map<String, String> data = new HashMap<>();
                    data.put("third_login_message", jsonObject.toString());
                    EventBus.getInstance().postEvent(1100, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(String msg) {
                LogUtils.i("GuanghuiPurchaseManager--onLogin:" + msg);
                // Login failures reach only platformListener and are dropped when it is null.
                if(platformListener != null){
                    platformListener.onLoginError(msg);
                }
            }
        });
    }

    @Override
    public void logout() {
        super.logout();
        LogUtils.d("GuanghuiPurchaseManager-logout");
        // The base logout runs before the SDK logout.
        JzUnionSDK.logout(mActivity);
    }

    private void exit(){
        // Used only by the back-press case; the process ends only when the SDK calls onSdkExit,
        // and the SDK is given no extra data.
        JzUnionSDK.exitSdk(mActivity, null, new OnExitListener() {
            @Override
            public void onSdkExit() {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
    @Override
    public void onEvent(int eventCode, Object data) {
        // super.onEvent sees every code first; codes not listed below get no SDK handling here.
        super.onEvent(eventCode, data);
        switch (eventCode){
            case 1106: {
                // Non-String data is ignored; a String is parsed as an Order and paid through
                // payShow.
                if (data instanceof String) {
                    LogUtils.d("GuanghuiPurchaseManager--THIRD_CREATE_ORDER_SUCCESS === ");
                    Order order = JsonUtils.fromJson(data.toString(), Order.class);
                    payShow(order);
                }
                break;
            }
            case -9:
                // data must be an ActivityResult; anything else throws ClassCastException out of
                // onEvent.
                ActivityResult ar = (ActivityResult) data;
                JzUnionSDK.onActivityResult(mActivity,ar.getRequestCode(),ar.getResultCode(),ar.getData());
                break;
            case 1105:
                // Code 1105 is only logged.
                LogUtils.d("GuanghuiPurchaseManager--THIRD_LOGIN_SUCCESS === ");

                break;
            case 1012://gameRoleInfo
                LogUtils.d("GuanghuiPurchaseManager--GAME_ROLE_INFO");
                // String.valueOf turns null into "null", which handleRoleInfo fails to parse and
                // only logs.
                String jzReportRole = String.valueOf(data);
                handleRoleInfo(jzReportRole);
                break;
            case -13: {
                // Only an Intent is forwarded; other data is ignored.
                if (data instanceof Intent) {
                    Intent intent = (Intent) data;
                    JzUnionSDK.onNewIntent(mActivity, intent);
                }
                break;
            }
            // Codes -6, -4, -3, -2, -1 and -12 each pass mActivity to one JzUnionSDK lifecycle
            // call and do nothing else.
            case -6:
                LogUtils.d("GuanghuiPurchaseManager--onDestroy");
                JzUnionSDK.onDestroy(mActivity);
                break;
            case -4:
                LogUtils.d("GuanghuiPurchaseManager--onStop");
                JzUnionSDK.onStop(mActivity);
                break;
            case -3:
                JzUnionSDK.onStart(mActivity);
                break;
            case -2:
                JzUnionSDK.onPause(mActivity);
                break;
            case -1:
                LogUtils.d("GuanghuiPurchaseManager--onResume");
                JzUnionSDK.onResume(mActivity);
                break;
            case -12:
                JzUnionSDK.onRestart(mActivity);
                break;
            case -10:
                LogUtils.d("GuanghuiPurchaseManager--MAIN_ACTIVITY_ON_BACK_PRESSED");
                // After the SDK's back handling, exit() asks the SDK to close, which ends the
                // process once it calls back.
                JzUnionSDK.onBackPressed(mActivity);
                exit();
                break;
            case -2001: {
                Map<String, Object> map = (Map<String, Object>) data;
                int requestCode = (int) map.get("requestCode");
                String[] permissions = (String[]) map.get("permissions");
                int[] grantResults = (int[]) map.get("grantResults");
            }
            break;
        }
    }
    /**
     * Maps an Order onto a PayInfo. The server id fills both the server id and the server name,
     * the role level fills both level fields, and the order id is sent both as the order id and as
     * ext.
     */
    protected void payShow(Order order) {
        LogUtils.d("GuanghuiPurchaseManager--pay");
        PayInfo payInfo = new PayInfo();
        // The order amount is divided by 100 before sending; e.g. 600 gives 6.
        payInfo.setPrice(order.getRealCurrencyAmount()/100);
        payInfo.setOrderId(order.getOrderId());
        payInfo.setServerId(order.getServerId() + "");
        payInfo.setServerName(order.getServerId() + "");
        payInfo.setRoleId(order.getRoleId());
        payInfo.setRoleName(order.getRoleName());
        payInfo.setRoleLevel(order.getRoleLevel() + "");
        payInfo.setExt(order.getOrderId());
        payInfo.setRoleLevelExt(order.getRoleLevel() + "");
        payInfo.setRolePower("1");
        JzUnionSDK.pay(mActivity, payInfo, new OnPayListener() {
            @Override
            public void onPaySuccess(Bundle bundle) {
                LogUtils.d("GuanghuiPurchaseManager--pay-onSuccess");
                Map<String, String> data = new HashMap<>();
                // On success only the order id is posted, on code 1104 under jk_order_id;
                // mPayListener is not called.
                data.put("jk_order_id", order.orderId);
                EventBus.getInstance().postEvent(1104, data);
            }

            @Override
            public void onPayFailed(String msg) {
                LogUtils.d("GuanghuiPurchaseManager--onPayFailed:" + msg);
                if (mPayListener != null) {
                    // Failures use status 3 and cancellations status 4 in getPayMessage, with the
                    // iap id, order id and cp order id; both are dropped when mPayListener is
                    // null.
                    String infoStr = getPayMessage(order.iapId, order.orderId, 3, "支付失败",order.getCpOrderId());
                    mPayListener.payFail(infoStr);
                }
            }

            @Override
            public void onPayCancel() {
                LogUtils.d("GuanghuiPurchaseManager--onPayCancel");
                if (mPayListener != null) {
                    String infoStr = getPayMessage(order.iapId, order.orderId, 4, "支付取消",order.getCpOrderId());
                    mPayListener.payCancel(infoStr);
                }
            }
        });
    }

    /**
     * event_id 112, 113 and 184 become RoleInfo types 1, 2 and 3, and any other id is ignored. For
     * example, {"event_id":184,"role_id":"r1","role_level":5} reports type 3 with "5" in both
     * level fields, server id and name "1" by default, and an empty role name.
     */
    private void handleRoleInfo(String roleInfo) {
        try {
            JSONObject json = new JSONObject(roleInfo);
            // A missing or non-numeric event_id throws JSONException, caught below, so nothing is
            // reported.
            int eventId = json.getInt("event_id");

            // 只上报创建角色、进入游戏和角色升级
            if (eventId == 112 || eventId == 113 || eventId == 184) {
                String roleId = json.optString("role_id", "");
                String roleName = json.optString("role_name", "");
                int roleCreateTime = json.optInt("role_create_time", (int) (System.currentTimeMillis() / 1000));
                String serverId = json.optString("server_id", "1");
                String serverName = json.optString("server_name", "1");
                int roleLevel = json.optInt("role_level", 0);
                int vipLevel = json.optInt("vip_level", 0);

                RoleInfo info = new RoleInfo();
                info.setRoleId(roleId);
                info.setRoleName(roleName);
                info.setRoleLevel(roleLevel + "");
                info.setServerId(serverId);
                info.setServerName(serverName);
                info.setRoleLevelExt(roleLevel + "");
                info.setRolePower("1");

                if (eventId == 112) {
                    info.setType(1);
                } else if (eventId == 113) {
                    info.setType(2);
                } else if (eventId == 184) {
                    info.setType(3);
                }

                JzUnionSDK.reportRoleInfo(info);
            }

        } catch (Exception e) {
            // Any failure, such as unparsable JSON or an exception from the SDK, is printed and
            // logged under the UNITYCALL tag rather than thrown.
            e.printStackTrace();
            Log.e("UNITYCALL", getClass().getName() + " role info error", e);
        }
    }
}
