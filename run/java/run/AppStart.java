package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Starts the app under Robolectric as Android would: the launcher intent opens XQInitActivity, and
 * each activity the app starts is opened in turn. The control and push servers are the stand-in
 * StubServer on loopback, set in the app's own preferences. Then each part plays the game's side and prints
 * what happened. Not a test: `mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {VoiceRun.Speaker.class, HostMemory.class})
public class AppStart {
    /** What the parts share: the app, the stand-in server and the screens opened so far. */
    public static class Env {
        public final Application app = RuntimeEnvironment.getApplication();
        public final StubServer server;
        public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

        Env(StubServer server) {
            this.server = server;
        }

        /** Runs the main looper for ms of app time, in steps, letting worker threads post to it. */
        public void idle(long ms) {
            for (long t = 0; t < ms; t += 50) {
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Opens every activity the app has started since the last call, as Android would. */
        @SuppressWarnings("unchecked")
        public Activity follow() {
            Intent next;
            Activity last = null;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
                    screens.add(c);
                    last = c.get();
                    print("app", "screen opened: " + cls.getSimpleName());
                } catch (ClassNotFoundException | NullPointerException e) {
                    print("app", "started (not an app screen): " + next);
                }
            }
            return last;
        }

        /** The screen opened last that is of the given class, or null. */
        public <T extends Activity> T screen(Class<T> cls) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (cls.isInstance(screens.get(i).get())) {
                    return cls.cast(screens.get(i).get());
                }
            }
            return null;
        }

        public void print(String part, String line) {
            System.out.println("[" + part + "] " + line);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.start();
        Env env = new Env(server);
        env.app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putString("SETTINGS_CONTROL_HOST", server.url())
                .putString("SETTINGS_PULL_HOST", server.url())
                .commit();
        env.print("app", "control and push server: " + server.url());
        Intent launch = env.app.getPackageManager().getLaunchIntentForPackage(env.app.getPackageName());
        env.app.startActivity(launch);
        InstallRun.run(env);
        GameRun.run(env);
        VoiceRun.run(env);
        PushRun.run(env);
        LawRun.run(env);
        PurchaseRun.run(env);
        HelpersRun.run(env);
        CrashRun.run(env);
        server.stop();
    }
}
