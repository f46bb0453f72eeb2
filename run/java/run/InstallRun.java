/*
 * Runs the first launch. It sets up mounted storage, the phone permission and an IMEI, then hooks
 * the init screen as it is created to record its progress text and to plant a crash flag with a
 * dump. It then follows started screens until the game screen opens. Afterwards it prints the
 * chain of screens, the files under the game resource folder, the progress texts, the
 * DownloadFinish requests, the entries of the log zip and the native libraries mapped into the
 * process.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.teltevo.x7sy.R;
import com.teltevo.x7sy.XQActivity;
import com.teltevo.x7sy.XQInitActivity;

import hc.x.AppManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer.Request;

/** First-run install from the launcher, the update screen, then the game screen. */
class InstallRun {
    static void run(AppStart.Env env) throws Exception {
        // The device: storage mounted with 1 GB free, an IMEI the app may read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 262144 blocks as total, free and available. With 4096-byte blocks that is 1
        // GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        shadowOf(env.app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(env.app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        List<String> shown = new ArrayList<>();
        // A one-element array lets the callback store the log path for the check at the end.
        String[] log = new String[1];
        env.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The post-created hook runs after the init screen's onCreate, so its views exist, and
            // before the screen resumes. The crash state is therefore in place before the screen
            // can act on it.
            public void onActivityPostCreated(Activity a, Bundle b) {
                if (!(a instanceof XQInitActivity)) {
                    return;
                }
                ((TextView) a.findViewById(R.id.percentage)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int st, int c, int af) {}
                    public void onTextChanged(CharSequence s, int st, int b1, int c) {}
                    // Each change to the progress view's text is recorded in order.
                    public void afterTextChanged(Editable s) {
                        shown.add(s.toString());
                    }
                });
                // A native crash left its flag and a dump in the log folder.
                log[0] = AppManager.getAppManager().getSettingInfo().getGameDir() + "log";
                new File(log[0]).mkdirs();
                try {
                    Files.writeString(Path.of(log[0], "game.dmp"), "dump");
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                // crash=1 in the game preferences, together with the dump, is the flag state. The
                // zip check at the end shows whether the log folder was packed and removed.
                a.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("crash", "1").commit();
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // Runs up to 100 rounds: it opens the started screens, then runs 200 ms so the install can
        // move on and start the next screen.
        for (int i = 0; i < 100 && env.screen(XQActivity.class) == null; i++) {
            env.follow();
            env.idle(200);
        }
        env.print("install", "screens reached: " + env.screens.stream()
                .map(c -> c.get().getClass().getSimpleName()).collect(Collectors.joining(" -> ")));
        Path res = Path.of(AppManager.getAppManager().getSettingInfo().getGameResDir());
        // The walk stream is closed by try-with-resources. The root itself is skipped and the
        // paths are sorted for a stable order.
        try (var files = Files.walk(res)) {
            files.filter(p -> !p.equals(res)).sorted().forEach(p -> env.print("install", "on storage: "
                    + res.relativize(p) + (Files.isDirectory(p) ? "/" : " (" + p.toFile().length() + " bytes)")));
        }
        env.print("install", "progress shown: " + String.join(" ", shown));
        for (Request r : env.server.requests("DownloadFinish")) {
            env.print("install", "control server got: " + r.path + " " + r.query);
        }
        File zip = new File(AppManager.getAppManager().getSettingInfo().getGameDir(),
                AppManager.getAppManager().getSettingInfo().getLogZipName());
        // Opening the zip throws if it was never written, which ends the run with that exception.
        try (ZipFile z = new ZipFile(zip)) {
            env.print("install", "crash flag: log folder packed into " + zip.getName() + " " + z.stream()
                    .map(e -> e.getName()).collect(Collectors.toList()) + ", log folder left: " + new File(log[0]).exists());
        }
        // Native libraries the process has mapped: OpenAL and the app's own xf.
        for (String l : Files.readAllLines(Path.of("/proc/self/maps")).stream().map(s -> s.replaceAll("^.* ", ""))
                .filter(s -> s.matches(".*/lib(xf|openal)\\.so.*")).distinct().collect(Collectors.toList())) {
            // Each path is the last field of a /proc/self/maps line and is printed once, because a
            // library maps several segments.
            env.print("install", "library loaded: " + l);
        }
    }
}
