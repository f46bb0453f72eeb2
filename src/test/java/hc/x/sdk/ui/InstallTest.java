/*
 * Robolectric tests of the app's first start: XQInitActivity, launched as the package's launcher
 * would launch it, copies bundled assets into the game resource folder, notifies the control
 * server and opens XQUpdateActivity. device() fakes 1 GB of mounted storage, starts the stub
 * server and points the app at it, so it must run before launch(). The static server it sets is
 * shared with UpdateTest, which reuses device(), launch() and next(). next() drives the main
 * looper and collects started activities, and res() gives a usable path only once the launched app
 * has set up AppManager.
 */
package hc.x.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.teltevo.x7sy.R;
import com.teltevo.x7sy.XQInitActivity;
import com.teltevo.x7sy.XQUpdateActivity;

import hc.x.AppManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    /**
     * Replaced by each device() call and stopped after every test, here and in UpdateTest.
     */
    static StubServer server;

    /** A device with mounted storage (1 GB free) and the control server on loopback. */
    @Before
    public void before() throws Exception {
        device();
    }

    @After
    public void after() {
        server.stop();
    }

    static void device() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available blocks; at Robolectric's 4096-byte StatFs block size, 262144
        // blocks make 1 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        server = StubServer.start();
        // Committed before launch(), so the app reads the stub server's URL as its control host
        // when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putString("SETTINGS_CONTROL_HOST", server.url()).commit();
    }

    static Activity launch() {
        // Builds the init screen from the package's launch intent and runs it through create,
        // start and resume via setup().
        Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.teltevo.x7sy");
        return Robolectric.buildActivity(XQInitActivity.class, i).setup().get();
    }

    /** Runs the app until it starts a screen of the given class; null if it does not. */
    static Intent next(Class<?> cls) throws InterruptedException {
        // Up to 2000 rounds of 50 ms looper time (100 s in all) with 5 ms of real sleep, which
        // gives the app's background threads time to run; each started activity of another class
        // is taken off the queue and dropped.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (it != null && it.getComponent().getClassName().equals(cls.getName())) {
                return it;
            }
            Thread.sleep(5);
        }
        return null;
    }

    static File res(String name) {
        // The folder comes from the app's settings, so it is meaningful only after launch().
        return new File(AppManager.getAppManager().getSettingInfo().getGameResDir(), name);
    }

    @Test
    public void firstRunCopiesAndNotifiesSecondRunGoesStraightOn() throws Exception {
        // The granted phone-state permission and device id 86001 let the install notice carry the
        // id, which is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("86001");
        Activity init = launch();
        // Reaching the update screen marks the end of the copy.
        assertNotNull(next(XQUpdateActivity.class));
        assertTrue(res(".nomedia").exists());
        // "res" is a folder as the next entry lies in it, "res/sound" as no asset holds it.
        assertTrue(res("res").isDirectory() && res("res/sound").isDirectory());
        assertArrayEquals(init.getAssets().open("res/config.json").readAllBytes(), Files.readAllBytes(res("res/config.json").toPath()));
        // 1572864 bytes is 1.5 MiB, the whole asset rather than part of it.
        assertEquals(1572864, res("res/data.bin").length());
        assertEquals("100%", ((TextView) init.findViewById(R.id.percentage)).getText().toString());
        // Waits up to 5000 ms until the stub server holds two DownloadFinish requests.
        assertNotNull(server.await("DownloadFinish", 2, 5000));
        Map<String, Map<String, String>> byType = new HashMap<>();
        // Keyed by the type parameter; the two notices are types 1001 and 1002, and a repeated
        // type would keep only its last request.
        server.requests("DownloadFinish").forEach(r -> byType.put(r.query.get("type"), r.query));
        assertEquals("3.0", byType.get("1001").get("old_version"));
        assertEquals("3.0", byType.get("1002").get("old_version"));
        assertEquals("86001", byType.get("1002").get("info"));

        // Second start, same assets, after a native crash: no copy, no notice, the log folder packed.
        File game = new File(AppManager.getAppManager().getSettingInfo().getGameDir());
        new File(game, "log").mkdirs();
        Files.writeString(new File(game, "log/a.dmp").toPath(), "dump");
        // The crash flag makes the next start pack the log folder into android_crash.zip, as
        // asserted below.
        init.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("crash", "1").commit();
        // Deleting a copied file makes any fresh copy visible, because the file would reappear.
        res("main.lua").delete();
        launch();
        assertNotNull(next(XQUpdateActivity.class));
        assertFalse(res("main.lua").exists());
        // The count is still two, so the second start sends no notice.
        assertEquals(2, server.requests("DownloadFinish").size());
        assertFalse(new File(game, "log").exists());
        try (ZipFile z = new ZipFile(new File(game, "android_crash.zip"))) {
            assertNotNull(z.getEntry("a.dmp"));
        }
    }

    @Test
    public void tooLittleSpaceAsksRetryOrExit() throws Exception {
        // Free and available blocks drop to 0, so the init screen shows its space dialog instead
        // of copying.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 0, 0);
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the needed size as 1.0 M; the negative button is the exit choice.
        assertTrue(shadowOf(d).getMessage().toString().contains("1.0 M"));
        assertEquals("退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(res(".nomedia").exists());
        // Space is restored before the positive button is pressed, so the retry passes the check
        // and the copy goes on to the update screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(next(XQUpdateActivity.class));
    }
}
