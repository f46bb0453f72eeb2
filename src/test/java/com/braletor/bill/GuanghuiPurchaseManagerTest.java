/*
 * Tests a billing plugin that links the framework's event bus to a recording SDK stub. setUp
 * resets the stub, listens on the bus for two result codes and gives the plugin listeners that
 * write into seen before starting it. Each test posts events or calls the plugin, then compares
 * seen and the stub's call log. Results posted to the main looper show up only after idle().
 */
package com.braletor.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.CommonPurchase;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuanghuiPurchaseManagerTest {
    private static final String ORDER = "{\"orderId\":\"jk-1\",\"iapId\":\"gem\",\"cpOrderId\":\"cp-1\","
            + "\"realCurrencyAmount\":600,\"serverId\":12,\"roleId\":\"r7\",\"roleName\":\"Ann\",\"roleLevel\":30}";
    /**
     * Filled in arrival order with bus results as "code value" and with listener calls as
     * "logout", "loginError msg", "fail info" or "cancel info".
     */
    private final List<String> seen = new ArrayList<>();
    private final EventBus.OnEventListener framework = (code, data) -> {
        if (code == 1100 || code == 1104) {
            // Keeps the code and the first map value, e.g. "1104 jk-1".
            seen.add(code + " " + ((Map<?, ?>) data).values().iterator().next());
        }
    };
    private GuanghuiPurchaseManager plugin;

    @Before
    public void setUp() {
        JzUnionSDK.reset();
        EventBus.getInstance().register(framework);
        plugin = new GuanghuiPurchaseManager();
        plugin.platformListener = new CommonPurchase.PlatformListener() {
            public void onLogoutSuccess() {
                seen.add("logout");
            }

            public void onLoginError(String msg) {
                seen.add("loginError " + msg);
            }
        };
        plugin.mPayListener = new CommonPurchase.PayListener() {
            public void payFail(String info) {
                seen.add("fail " + info);
            }

            public void payCancel(String info) {
                seen.add("cancel " + info);
            }
        };
        plugin.initSdk(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // The bus is shared across tests, so both listeners are removed to keep one test's events
        // from reaching another test's plugin or record.
        EventBus.getInstance().unregister(plugin);
        EventBus.getInstance().unregister(framework);
        JzUnionSDK.reset();
    }

    @Test
    public void frameworkDrivesLoginPayRolesAndLifecycle() throws Exception {
        // initSdk records just these two calls, in this order.
        assertEquals(List.of("agreePrivacy", "onCreate"), names());
        // An account switch before login yields its own result, which lands in seen first; the
        // login answer lands second.
        JzUnionSDK.switchAccount("u2", "t2");
        JzUnionSDK.setLoginAnswer("u1", "t1");
        plugin.login();
        idle();
        // substring(5) drops "1100 "; extra_str is itself a JSON string.
        JSONObject login = new JSONObject(seen.get(1).substring(5));
        assertEquals(11, login.getInt("account_type"));
        assertEquals("t1", new JSONObject(login.getString("extra_str")).getString("token"));
        assertEquals("u2", new JSONObject(new JSONObject(seen.get(0).substring(5)).getString("extra_str")).getString("userid"));

        JzUnionSDK.setPayAnswer(JzUnionSDK.PayAnswer.PAID);
        EventBus.getInstance().postEvent(1106, ORDER);
        PayInfo p = (PayInfo) JzUnionSDK.calls("pay").get(0).get(0);
        // The order's 600 arrives as price 6, server id 12 becomes "12" for both id and name, and
        // the order id doubles as ext.
        assertEquals(List.of(6, "jk-1", "12", "12", "r7", "Ann", "30", "jk-1", "1"), List.of(p.price, p.orderId,
                p.serverId, p.serverName, p.roleId, p.roleName, p.roleLevel, p.ext, p.rolePower));
        idle();
        assertEquals("1104 jk-1", seen.get(2));

        EventBus.getInstance().postEvent(1012, "{\"event_id\":113,\"role_id\":\"r7\",\"role_level\":30,\"server_name\":\"S\"}");
        RoleInfo r = (RoleInfo) JzUnionSDK.calls("reportRoleInfo").get(0).get(0);
        assertEquals(List.of(2, "r7", "30", "S"), List.of(r.type, r.roleId, r.roleLevel, r.serverName));

        JzUnionSDK.calls.clear();
        for (int code : new int[] {-1, -2, -3, -4, -6, -12}) {
            EventBus.getInstance().postEvent(code, null);
        }
        EventBus.getInstance().postEvent(-9, new ActivityResult(7, 1, null));
        EventBus.getInstance().postEvent(-13, new Intent());
        EventBus.getInstance().postEvent(-10, null);
        // Nine posts give ten recorded calls, compared in posting order.
        assertEquals(List.of("onResume", "onPause", "onStart", "onStop", "onDestroy", "onRestart",
                "onActivityResult", "onNewIntent", "onBackPressed", "exitSdk"), names());
        assertEquals(List.of(7, 1), JzUnionSDK.calls("onActivityResult").get(0).subList(0, 2));
    }

    @Test
    public void loginFailureAndSdkLogoutReachPlatformListener() {
        JzUnionSDK.setLoginFailure("denied");
        plugin.login();
        plugin.logout();
        idle();
        assertEquals(List.of("loginError denied", "logout"), seen);
    }

    @Test
    public void onlyCreateEnterAndLevelUpReportTheRole() {
        for (String event : new String[] {"112", "100", "184", "113", "\"x\""}) {
            EventBus.getInstance().postEvent(1012, "{\"event_id\":" + event + "}");
        }
        EventBus.getInstance().postEvent(1012, "not json");
        List<Integer> types = new ArrayList<>();
        for (List<Object> call : JzUnionSDK.calls("reportRoleInfo")) {
            types.add(((RoleInfo) call.get(0)).type);
        }
        // The ids are 113 (type 2, as above), "x" and the non-JSON post, which add no reports
        // after it, so two of the first three ids report.
        assertEquals(List.of(1, 3, 2), types);
    }

    @Test
    public void unpaidAndCancelledOrdersGiveCodes3And4() throws Exception {
        // Without a pay answer set after the reset, this order fails; the next is cancelled.
        EventBus.getInstance().postEvent(1106, ORDER);
        idle();
        JzUnionSDK.setPayAnswer(JzUnionSDK.PayAnswer.CANCELLED);
        EventBus.getInstance().postEvent(1106, ORDER);
        idle();
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).startsWith("fail ") && seen.get(1).startsWith("cancel "));
        JSONObject fail = new JSONObject(seen.get(0).substring(5));
        assertEquals(List.of(3, "jk-1", "gem", "cp-1"), List.of(fail.getInt("status"), fail.getString("order_id"),
                fail.getString("iap_id"), fail.getString("cp_order_id")));
        // substring(7) drops "cancel "; failure gives status 3 and cancel gives status 4, each
        // with the order's ids.
        assertEquals(4, new JSONObject(seen.get(1).substring(7)).getInt("status"));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, delivering what the plugin posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (stubs.CallLog.Call call : JzUnionSDK.calls) {
            names.add(call.name());
        }
        return names;
    }
}
