/*
 * Calls shared helper classes against the running app and server. It covers HTTP get and post, a
 * file download that reports progress through a Handler, a Base64 round trip, network type and
 * reachability, debug logging switched on and off, and the game screen's wake lock around pause
 * and resume. Each result is printed, not asserted, so the output records the behaviour.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.elbeto.sdk.internal.config.SdkConfig;
import com.elbeto.sdk.util.Base64Codec;
import com.elbeto.sdk.util.JzLogger;
import com.elbeto.sdk.util.NetworkUtils;
import com.teltevo.x7sy.HttpUtil;
import com.teltevo.x7sy.XQActivity;

import hc.x.AppManager;
import hc.x.tools.NetTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The helpers that other code calls: drives them from the running app and prints what happened. */
class HelpersRun {
    static void run(AppStart.Env env) {
        String url = env.server.url();
        env.print("helpers", "HttpUtil.doGet: " + HttpUtil.doGet(url + "/helpers/get"));
        // The non-ASCII value shows how the form is encoded. The server's first recorded post to
        // this path is printed beside the reply.
        String post = HttpUtil.doPost(url + "/helpers/post", Arrays.asList(new Pair<>("name", "角色"), new Pair<>("id", "7")));
        env.print("helpers", "HttpUtil.doPost: " + post.trim() + ", server got " + env.server.requests("/helpers/post").get(0).form);

        File saved = new File(env.app.getFilesDir(), "helpers.txt");
        StringBuilder seen = new StringBuilder();
        // The handler is bound to the main looper, so its messages arrive only while env.idle runs
        // that looper.
        NetTools.downloadFile(url + "/helpers/file", saved.getPath(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // A what of 1 carries max, a what of 2 carries cur, and any other code prints
                // bare, giving output like " 1(max N) 2(cur N) 3".
                seen.append(' ').append(m.what).append(m.what == 1 ? "(max " + m.getData().getInt("max") + ")"
                        : m.what == 2 ? "(cur " + m.getData().getInt("cur") + ")" : "");
            }
        });
        // Stops once the last recorded message is 3, or after 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !seen.toString().endsWith(" 3"); i++) {
            env.idle(50);
        }
        // If reading fails, for example because no file was written, the exception is printed
        // instead of the content.
        try {
            env.print("helpers", "downloadFile messages" + seen + "; file holds \"" + Files.readString(saved.toPath()) + "\"");
        } catch (Exception e) {
            env.print("helpers", "downloadFile: no file (" + e + ")");
        }

        byte[] bytes = "角色 7".getBytes(StandardCharsets.UTF_8);
        String encoded = Base64Codec.encode(bytes);
        env.print("helpers", "Base64Codec: " + encoded + " -> " + new String(Base64Codec.decode(encoded), StandardCharsets.UTF_8));

        // Called first with no consent and no permission, then again with both, so the two results
        // can be compared.
        env.print("helpers", "network type without consent: " + NetworkUtils.getNetworkType2(env.app));
        SdkConfig.setCanCollectDeviceInfo(true);
        shadowOf(env.app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        env.print("helpers", "network type with consent and permission: " + NetworkUtils.getNetworkType2(env.app));
        env.print("helpers", "isOnline (ping): " + NetworkUtils.isOnline(env.app));

        // Counts the lines before the calls, so the difference shows how many of the two debug
        // calls logged. Debug is turned back off afterwards.
        int logs = ShadowLog.getLogsForTag("JzSdkUnion").size();
        JzLogger.logDebug("helpers: debug off");
        JzLogger.setDebugEnabled(true);
        JzLogger.logDebug("helpers: debug on");
        JzLogger.setDebugEnabled(false);
        env.print("helpers", "JzLogger lines written: " + (ShadowLog.getLogsForTag("JzSdkUnion").size() - logs) + " of 2");

        env.print("helpers", "login message: " + AppManager.getAppManager().getLoginMsg());
        // Uses the first game screen that is not finishing, since GameRun finished the earlier
        // one. The latest wake lock is read before and after pause and resume.
        for (ActivityController<? extends Activity> c : env.screens) {
            if (c.get() instanceof XQActivity && !c.get().isFinishing()) {
                env.print("helpers", "game screen wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());
                c.pause();
                env.print("helpers", "after pause: " + ShadowPowerManager.getLatestWakeLock().isHeld());
                c.resume();
                env.print("helpers", "after resume: " + ShadowPowerManager.getLatestWakeLock().isHeld());
                break;
            }
        }
    }
}
