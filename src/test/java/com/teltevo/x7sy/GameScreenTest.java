/*
 * Drives the game screen XQActivity against the JKSdk test double, which records each call by
 * name, and against Lua globals that the tests define. The tests cover login, logout, payment,
 * event forwarding, the login log sent to a control server, and a memory overlay. Before each
 * test, earlierScreens replays the earlier screens: it clears the double and the login message,
 * runs the init screen's settings, initialises the platform on the update screen, makes that
 * screen current and defines GetGameInfo to return ROLE. idle advances the main looper's clock and
 * also sleeps, so that work on other threads can progress too.
 */
package com.teltevo.x7sy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;

import com.bradedex.track.JKSdk;

import hc.x.AppManager;
import hc.x.pojo.PayInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StubServer;

/** The game screen as XQUpdateActivity opens it, with the game's part played here. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = run.HostMemory.class)
public class GameScreenTest {
    /**
     * Role info returned by GetGameInfo. The pay call reads server 105, role r1, name Hero and
     * level 12 from it.
     */
    static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"105\",\"server_name\":\"S105\",\"lv\":\"12\",\"vip_lv\":\"1\",\"balance\":\"5\",\"party_name\":\"P\"}";
    /**
     * Pay request template. %s is the amount in whole units: 6 reaches the SDK as 600.
     */
    static final String PAY = "{\"passport\":\"p\",\"serverID\":\"105\",\"amount\":\"%s\",\"roleId\":\"r1\",\"localId\":\"9\",\"payType\":\"1\",\"arg\":\"x\"}";

    @Before
    public void earlierScreens() {
        JKSdk.reset();
        AppManager.getAppManager().setLoginMsg("");
        Robolectric.buildActivity(XQInitActivity.class).get().initSetting(true);
        XQUpdateActivity update = Robolectric.buildActivity(XQUpdateActivity.class).get();
        update.initPlatform();
        AppManager.getAppManager().setCurActivity(update);
        // Each global is removed in tearDown by defining it as null, so no test sees another
        // test's lambda.
        Cocos2dxLuaJavaBridge.defineGlobal("GetGameInfo", s -> ROLE);
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().setShowMemotyInfo(false);
        Cocos2dxLuaJavaBridge.defineGlobal("GetGameInfo", null);
        Cocos2dxLuaJavaBridge.defineGlobal("gEnterLoginSceneForSDK", null);
    }

    /**
     * Uses setup, so create, start and resume have all run on the returned screen.
     */
    static XQActivity open() {
        return Robolectric.buildActivity(XQActivity.class).setup().get();
    }

    /**
     * Works in 100 ms steps, each idling the looper clock and sleeping for real: idle(1500) is 15
     * steps, about 1.5 s of both.
     */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * The 1.5 s wait covers the SDK loading and the login answer arriving, as the tests that use
     * it rely on.
     */
    static XQActivity signedIn() throws Exception {
        XQActivity game = open();
        game.gotoLogin();
        idle(1500);
        return game;
    }

    @Test
    public void loginLeavesTheMessageAndLogoutReturnsToTheLoginScene() throws Exception {
        JKSdk.setLoginAnswer(true, "{\"open_id\":\"o1\",\"access_token\":\"t1\"}");
        XQActivity game = open();
        // Waiting first lets the SDK finish loading, so the login is shown at once rather than
        // queued.
        idle(1500);
        game.gotoLogin();
        assertEquals(1, JKSdk.calls("showLogin").size());
        idle(100);
        // The message is built from the login answer: open_id o1 and token t1 from the SDK, os 2,
        // and the login-action field set to x11mhdt.
        JSONObject msg = new JSONObject(AppManager.getAppManager().getLoginMsg());
        assertEquals("o1 t1 2 x11mhdt", msg.get("open_id") + " " + msg.get("token") + " " + msg.get("os") + " "
                + msg.get(AppManager.getAppManager().getSettingInfo().getLoginActionField()));
        AtomicReference<String> lua = new AtomicReference<>();
        // Logout must call this global on the GL thread with "success"; the recorded thread name
        // and argument check both.
        Cocos2dxLuaJavaBridge.defineGlobal("gEnterLoginSceneForSDK", s -> {
            lua.set(Thread.currentThread().getName() + " " + s);
            return "0";
        });
        JKSdk.logout();
        idle(300);
        assertEquals("GLThread success", lua.get());
    }

    @Test
    public void loginAskedBeforeTheSdkLoadsIsShownOnceItHas() throws Exception {
        JKSdk.setShowIDCardView(true);
        XQActivity game = open();
        // Two login requests and a Back press arrive before the SDK has loaded, and none reaches
        // the SDK yet.
        game.gotoLogin();
        game.gotoLogin();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(JKSdk.calls("showLogin").isEmpty() && JKSdk.calls("onKeyDown").isEmpty());
        idle(1500);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After loading, the queued request is shown only once, not twice, and a later Back press
        // is passed to the SDK.
        assertEquals(1, JKSdk.calls("showLogin").size());
        assertEquals(1, JKSdk.calls("onKeyDown").size());
        assertTrue(AppManager.getAppManager().getLoginMsg().contains("open_id"));
        // The ID card check follows the login, within the second waited here.
        idle(1000);
        assertEquals(1, JKSdk.calls("showIDCardView").size());
    }

    @Test
    public void signInWithoutOpenIdLeavesNoMessageAndNoIdCardCheck() throws Exception {
        // With no open_id in the answer, no message is stored and no ID card check is started.
        JKSdk.setLoginAnswer(true, "{\"access_token\":\"t1\"}");
        JKSdk.setShowIDCardView(true);
        signedIn();
        idle(1000);
        assertEquals("", AppManager.getAppManager().getLoginMsg());
        assertTrue(JKSdk.calls("showIDCardView").isEmpty());
    }

    @Test
    public void payGoesToTheSdkInCentsAndUnpaidIsLogged() throws Exception {
        XQActivity game = signedIn();
        String openId = new JSONObject(AppManager.getAppManager().getLoginMsg()).getString("open_id");
        game.doActionFromGame("sendRoleLogin", "{}");
        game.gotoPay(new PayInfo(String.format(PAY, "6")));
        List<Object> a = JKSdk.calls("launchPay").get(0);
        // The second argument is a 32-character lowercase hex id that differs per call. It is
        // checked by pattern and then replaced so the whole list can be compared.
        assertTrue(((String) a.get(1)).matches("[0-9a-f]{32}"));
        a.set(1, "id");
        // Amount 6 becomes 600 with currency CNY and the label 6.00元商品. The third argument joins
        // server 105, 2, role r1, local id 9, pay type 1 and arg x with underscores. The first
        // joins mhdt with amount 6, pay type 1 and arg x.
        assertEquals(List.of("mhdt.6.1.x", "id", "105_2_r1_9_1_x", 600, "CNY", 105, "r1", openId, "Hero", 1, 12, 1,
                "6.00元商品"), a);
        idle(100);
        // The double leaves the payment unpaid, and the screen logs that outcome under tag xyz
        // with this prefix.
        assertTrue(ShadowLog.getLogsForTag("xyz").stream().anyMatch(l -> l.msg.startsWith("jksdk pay fail:")));
    }

    @Test
    public void payNeedsEveryKeyAndWholeUnits() throws Exception {
        XQActivity game = signedIn();
        game.doActionFromGame("sendRoleLogin", "{}");
        // A fractional amount fails number parsing, and a missing arg key fails with
        // IllegalArgumentException; neither call reaches launchPay.
        assertThrows(NumberFormatException.class, () -> game.gotoPay(new PayInfo(String.format(PAY, "6.5"))));
        assertThrows(IllegalArgumentException.class, () -> game.gotoPay(new PayInfo(String.format(PAY, "6").replace(",\"arg\":\"x\"", ""))));
        assertTrue(JKSdk.calls("launchPay").isEmpty());
    }

    @Test
    public void roleWithoutAPartyIsStillRead() throws Exception {
        XQActivity game = signedIn();
        // party_name is removed and level 12 becomes 30. The level-up action re-reads the role,
        // and the pay call's eleventh argument shows 30.
        Cocos2dxLuaJavaBridge.defineGlobal("GetGameInfo", s -> ROLE.replace(",\"party_name\":\"P\"", "").replace("12", "30"));
        game.doActionFromGame("sendLevelUp", "{}");
        game.gotoPay(new PayInfo(String.format(PAY, "6")));
        assertEquals(30, JKSdk.calls("launchPay").get(0).get(10));
    }

    @Test
    public void gameEventsGoToTheSdkAndTheLoginLogToTheControlServer() throws Exception {
        StubServer server = StubServer.start();
        var app = RuntimeEnvironment.getApplication();
        // The control host is pointed at the stub server, then initSetting runs again so the new
        // value is read.
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putString("SETTINGS_CONTROL_HOST", server.url()).commit();
        Robolectric.buildActivity(XQInitActivity.class).get().initSetting(true);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Device ids and a wifi MAC that the login log must carry in its form.
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460001234567890");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:00:11:22");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        XQActivity game = signedIn();
        game.doActionFromGame("loginLog", "u77");
        StubServer.Request log = server.await("servlet/LoginLog3", 1, 10000);
        server.stop();
        String got = "";
        for (String k : new String[] {"uid", "state", "imei", "imsi", "mac", "p_name", "os"}) {
            got += log.form.get(k) + " ";
        }
        // uid comes from the action's argument, state is 1, the device ids follow, then p_name
        // x11mhdt and os 2.
        assertEquals("u77 1 860000000000001 460001234567890 aa:bb:cc:00:11:22 x11mhdt 2 ", got);
        String[] actions = {"sendEnterTime", "sendCreateRole", "sendRoleLogin", "sendAcceptTask", "sendCompleteTask", "sendLevelUp"};
        // SDK event codes, matched by index to the actions above. Each call passes the game's JSON
        // with the role's server_name S105 added.
        int[] codes = {133, 112, 113, 136, 138, 184};
        for (int i = 0; i < actions.length; i++) {
            game.doActionFromGame(actions[i], "{\"k\":1}");
            assertEquals(List.of(codes[i], "{\"k\":1,\"server_name\":\"S105\"}"), JKSdk.calls("customizeEvent").get(i));
        }
        // A server_name already present in the JSON is kept as given.
        game.doActionFromGame("sendLevelUp", "{\"server_name\":\"own\"}");
        assertEquals(List.of(184, "{\"server_name\":\"own\"}"), JKSdk.calls("customizeEvent").get(6));
        game.doActionFromGame("switchAccount", "{}");
        assertEquals(1, JKSdk.calls("logout").size());
        // An argument of 1 opens the privacy page; any other argument is opened as a URL.
        game.doActionFromGame("jump_html", "1");
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://privacy.example/privacy.html", privacy.getAction() + " " + privacy.getData());
        game.doActionFromGame("jump_html", "http://page.example/a");
        assertEquals("http://page.example/a", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownActionOnlyReadsTheRoleInfo() throws Exception {
        XQActivity game = signedIn();
        // The unknown action sends no event and no logout and opens nothing, but the role it read
        // still names Hero in the pay call.
        game.doActionFromGame("noSuchAction", "u77");
        assertTrue(JKSdk.calls("customizeEvent").isEmpty() && JKSdk.calls("logout").isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        game.gotoPay(new PayInfo(String.format(PAY, "6")));
        assertEquals("Hero", JKSdk.calls("launchPay").get(0).get(8));
    }

    @Test
    public void memoryOverlayShowsMemoryThenTrafficAfterATap() throws Exception {
        ShadowProcess.setPid(4321);
        AppManager.getAppManager().setShowMemotyInfo(true);
        XQActivity game = open();
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        // The overlay button is found by its fixed view id inside the first view added to the
        // window manager.
        Button button = wm.getViews().get(0).findViewById(19900904);
        // It shows memory in megabytes first, and after a tap shows upload and download traffic.
        assertTrue(shows(button, "\\d+M"));
        button.performClick();
        assertTrue(shows(button, "U=.+;D=.+"));
    }

    /** Waits up to 3 s (the overlay refreshes each second) for the button text to match. */
    static boolean shows(Button button, String regex) throws InterruptedException {
        for (int i = 0; i < 30 && !button.getText().toString().matches(regex); i++) {
            idle(100);
        }
        return button.getText().toString().matches(regex);
    }
}
