/*
 * Builds the purchase plug-in on the game screen, or on a bare Activity when none is open, and
 * registers a listener on the shared EventBus that prints two event codes. It drives the plug-in
 * through direct calls (init, login, failed login, logout) and through posted events carrying an
 * order, role reports and lifecycle codes. After each part it reads back what the union SDK
 * recorded. At the end both listeners are unregistered and the SDK is reset, so later runs start
 * with no recorded calls.
 */
package run;

import android.app.Activity;
import android.content.Intent;

import com.braletor.bill.GuanghuiPurchaseManager;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.CommonPurchase;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.teltevo.x7sy.XQActivity;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The billing framework's part, no more: creates the purchase plug-in on the game screen (a plain
 * activity when none is open), listens on the EventBus and drives the plug-in with the framework's
 * calls and events. The union SDK is the stand-in: it answers unpaid; the exit prompt is never confirmed.
 */
class PurchaseRun {
    static void run(AppStart.Env env) {
        Activity activity = env.screen(XQActivity.class);
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        EventBus bus = EventBus.getInstance();
        // Only codes 1100 and 1104 are printed; other events on the bus are ignored.
        EventBus.OnEventListener framework = (code, data) -> {
            if (code == 1100 || code == 1104) {
                env.print("purchase", "event " + code + " " + data);
            }
        };
        bus.register(framework);
        GuanghuiPurchaseManager plugin = new GuanghuiPurchaseManager();
        // Both listener fields are set before initSdk, so any callback during init already reaches
        // these printers.
        plugin.platformListener = new CommonPurchase.PlatformListener() {
            public void onLogoutSuccess() {
                env.print("purchase", "platform: logout");
            }

            public void onLoginError(String msg) {
                env.print("purchase", "platform: login error " + msg);
            }
        };
        plugin.mPayListener = new CommonPurchase.PayListener() {
            public void payFail(String info) {
                env.print("purchase", "payFail " + info);
            }

            public void payCancel(String info) {
                env.print("purchase", "payCancel " + info);
            }
        };
        plugin.initSdk(activity);
        env.print("purchase", "initSdk on " + activity.getClass().getSimpleName() + ": " + names());
        // Each call is followed by 100 ms of looper time, so posted callbacks print before the
        // next step.
        JzUnionSDK.switchAccount("u1001", "t-switch");
        env.idle(100);
        plugin.login();
        env.idle(100);
        // Makes login fail with "network", which exercises the login error listener.
        JzUnionSDK.setLoginFailure("network");
        plugin.login();
        env.idle(100);
        plugin.logout();
        env.idle(100);

        // One order JSON is used for both posts of code 1106.
        String order = "{\"orderId\":\"jk-1\",\"iapId\":\"gem60\",\"cpOrderId\":\"cp-1\",\"realCurrencyAmount\":600,"
                + "\"serverId\":12,\"roleId\":\"r7\",\"roleName\":\"Ann\",\"roleLevel\":30}";
        bus.postEvent(1106, order);
        // Argument 0 of the first recorded pay call is the PayInfo the plug-in built from the
        // order, and it is printed field by field.
        PayInfo p = (PayInfo) JzUnionSDK.calls("pay").get(0).get(0);
        env.print("purchase", "PayInfo price=" + p.price + " order=" + p.orderId + " server=" + p.serverId + "/"
                + p.serverName + " role=" + p.roleId + "/" + p.roleName + "/" + p.roleLevel + " ext=" + p.ext
                + " power=" + p.rolePower);
        env.idle(100);
        // The second post gets a cancelled answer; the answer is set back to unpaid afterwards.
        JzUnionSDK.setPayAnswer(JzUnionSDK.PayAnswer.CANCELLED);
        bus.postEvent(1106, order);
        env.idle(100);
        JzUnionSDK.setPayAnswer(JzUnionSDK.PayAnswer.UNPAID);

        // Posts four role events that differ only in event_id, then a non-JSON body. Every
        // reportRoleInfo call recorded is printed after them.
        for (String role : new String[] {"112", "113", "184", "999"}) {
            bus.postEvent(1012, "{\"event_id\":" + role + ",\"role_id\":\"r7\",\"role_name\":\"Ann\",\"role_level\":30,"
                    + "\"server_id\":\"12\",\"server_name\":\"S12\"}");
        }
        env.print("purchase", "role event 999 and bad JSON (the plug-in logs its error):");
        bus.postEvent(1012, "not json");
        for (List<Object> call : JzUnionSDK.calls("reportRoleInfo")) {
            RoleInfo r = (RoleInfo) call.get(0);
            env.print("purchase", "role report type=" + r.type + " " + r.roleId + "/" + r.roleName + "/" + r.roleLevel
                    + " server=" + r.serverId + "/" + r.serverName);
        }

        // Clears the record so names() below lists only the calls made for the lifecycle codes.
        JzUnionSDK.calls.clear();
        // These codes are posted with null data; -9 carries an activity result and -13 an intent.
        for (int code : new int[] {-3, -1, -2, -4, -12, -6}) {
            bus.postEvent(code, null);
        }
        bus.postEvent(-9, new ActivityResult(7, Activity.RESULT_OK, new Intent()));
        bus.postEvent(-13, new Intent("purchase.run"));
        bus.postEvent(-10, null);
        env.print("purchase", "lifecycle calls: " + names() + " (exit prompt shown, not confirmed)");
        // Both listeners leave the shared bus, so events posted by later code no longer reach
        // them.
        bus.unregister(plugin);
        bus.unregister(framework);
        JzUnionSDK.reset();
    }

    /**
     * Joins the names of all recorded union SDK calls with single spaces.
     */
    private static String names() {
        StringBuilder names = new StringBuilder();
        for (stubs.CallLog.Call call : JzUnionSDK.calls) {
            names.append(names.length() > 0 ? " " : "").append(call.name());
        }
        return names.toString();
    }
}
