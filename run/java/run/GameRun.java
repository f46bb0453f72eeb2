/*
 * Drives the open game screen from the game's side and stops at once if that screen never opened.
 * It first sets the device's IMSI, wifi MAC and process id, and defines two Lua globals the app
 * can call. It then triggers login, the tracked in-game actions, a login log, a payment, an
 * external link and an account switch, printing what the tracking SDK recorded and what reached
 * the server. Finally it reopens the game screen with the memory overlay on and reads the overlay
 * button's text over time and after a tap.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.bradedex.track.JKSdk;
import com.teltevo.x7sy.XQActivity;

import hc.x.AppManager;
import hc.x.pojo.PayInfo;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StubServer;

/** The game screen the app opened: the game's calls (login, pay, events) and the memory overlay. */
class GameRun {
    /**
     * Role JSON that every Lua GetGameInfo call returns.
     */
    static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"105\",\"server_name\":\"S105\",\"lv\":\"12\",\"vip_lv\":\"1\",\"balance\":\"5\",\"party_name\":\"P\"}";
    /**
     * Pay request JSON, parsed into a new PayInfo for both the payment before the account switch
     * and the one after it.
     */
    static final String PAY = "{\"passport\":\"p\",\"serverID\":\"105\",\"amount\":\"6\",\"roleId\":\"r1\",\"localId\":\"9\",\"payType\":\"1\",\"arg\":\"x\"}";

    static void run(AppStart.Env env) throws Exception {
        XQActivity game = env.screen(XQActivity.class);
        if (game == null) {
            env.print("game", "the game screen did not open");
            return;
        }
        // The device: IMSI and wifi MAC (InstallRun gave it the IMEI), a process id (Robolectric's is 0).
        shadowOf(env.app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:00:11:22");
        shadowOf(env.app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ShadowProcess.setPid(4321);
        // The game's Lua globals.
        Cocos2dxLuaJavaBridge.defineGlobal("GetGameInfo", s -> ROLE);
        // Prints the thread it is called on, which shows where the app invokes the login-scene
        // hook, and returns "0".
        Cocos2dxLuaJavaBridge.defineGlobal("gEnterLoginSceneForSDK", s -> {
            env.print("game", "Lua gEnterLoginSceneForSDK(" + s + ") on thread " + Thread.currentThread().getName());
            return "0";
        });

        // The showLogin count before gotoLogin lets the checks below see only new calls. Checking
        // at once and again after 1.5 s shows whether sign-in is shown directly or posted for
        // later.
        int shown = JKSdk.calls("showLogin").size();
        game.gotoLogin();
        env.print("game", "gotoLogin: sign-in shown at once: " + (JKSdk.calls("showLogin").size() > shown));
        env.idle(1500);
        env.print("game", "sign-in shown: " + (JKSdk.calls("showLogin").size() > shown));
        env.print("game", "login message: " + AppManager.getAppManager().getLoginMsg());

        // Sends each tracked action with the same role id; the customizeEvent calls recorded for
        // them are printed next.
        for (String action : new String[] {"sendCreateRole", "sendRoleLogin", "sendEnterTime", "sendAcceptTask", "sendCompleteTask", "sendLevelUp"}) {
            game.doActionFromGame(action, "{\"role_id\":\"r1\"}");
        }
        for (List<Object> call : JKSdk.calls("customizeEvent")) {
            env.print("game", "JKSdk.customizeEvent" + call);
        }

        game.doActionFromGame("loginLog", "u77");
        // Takes the first request matching servlet/LoginLog3, with a limit of 10000; null means
        // none arrived.
        StubServer.Request log = env.server.await("servlet/LoginLog3", 1, 10000);
        env.print("game", log == null ? "no LoginLog3 reached the control server" : "control server got " + log.path + " " + log.form);

        game.gotoPay(new PayInfo(PAY));
        // The last recorded launchPay call is the one gotoPay just made.
        env.print("game", "JKSdk.launchPay" + JKSdk.calls("launchPay").get(JKSdk.calls("launchPay").size() - 1));
        env.idle(100);
        // Pay listener output is read from log tag xyz after the main looper has run, keeping only
        // lines that start with "jksdk pay".
        ShadowLog.getLogsForTag("xyz").stream().filter(l -> l.msg.startsWith("jksdk pay"))
                .forEach(l -> env.print("game", "pay listener: " + l.msg));

        game.doActionFromGame("jump_html", "1");
        // jump_html starts its activity directly, so the started intent is read here instead of
        // through follow, which would try to open it as a screen.
        Intent view = shadowOf(env.app).getNextStartedActivity();
        env.print("game", "jump_html 1 started: " + view.getAction() + " " + view.getData());

        game.doActionFromGame("switchAccount", "{}");
        // seconds waits in real time, giving background work from switchAccount time to run before
        // the logout count is read.
        seconds(env, 0.3);
        env.print("game", "after switchAccount: JKSdk.logout calls " + JKSdk.calls("logout").size());
        game.gotoPay(new PayInfo(PAY));
        // Argument 7 of the latest launchPay call is printed as the open id after logout.
        env.print("game", "pay after logout: open id " + JKSdk.calls("launchPay").get(JKSdk.calls("launchPay").size() - 1).get(7));

        // The overlay is chosen before the screen opens: the game screen opens again, the way
        // XQUpdateActivity opens it, with it on.
        AppManager.getAppManager().setShowMemotyInfo(true);
        // The new game screen is started before the old one finishes, and follow opens it and
        // returns it as the last screen opened.
        game.startActivity(new Intent(game, XQActivity.class));
        game.finish();
        game = (XQActivity) env.follow();
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        Button button = null;
        // Searches the views of every window for the overlay button's id; if several match, the
        // last one wins.
        for (View v : wm.getViews()) {
            if (v.findViewById(19900904) != null) {
                button = v.findViewById(19900904);
            }
        }
        env.print("game", "overlay button: " + button.getText());
        // Real-time wait so the overlay's timer thread can change the text between reads.
        seconds(env, 1.5);
        env.print("game", "overlay after a second: " + button.getText());
        button.performClick();
        seconds(env, 1);
        env.print("game", "overlay after a tap: " + button.getText());
        seconds(env, 1);
        env.print("game", "overlay a second later: " + button.getText());
    }

    /** The overlay refreshes on a timer thread in real time: wait that long, running the main looper. */
    static void seconds(AppStart.Env env, double s) throws InterruptedException {
        // Runs s*10 steps, each a 100 ms real sleep plus 100 ms of looper time. For example, 1.5
        // gives 15 steps.
        for (int i = 0; i < s * 10; i++) {
            Thread.sleep(100);
            env.idle(100);
        }
    }
}
