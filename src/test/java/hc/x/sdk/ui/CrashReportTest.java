/*
 * Tests crash reporting. After the launch, an uncaught exception is written to a log file and a
 * zip, and ErrorActivity opens; it uploads the zipped log folder to the control server's
 * LogUpload, empties the folder and finishes. The multipart body built by
 * SocketHttpRequester.postAsy is checked byte for byte, along with ErrorActivity's handling of a
 * failed upload and of a missing log folder. setUp pauses the choreographer, starts a stub server
 * as the control host and stores app_v and passport. tearDown clears the default exception handler
 * so that later tests run without it.
 */
package hc.x.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.teltevo.x7sy.XQInitActivity;

import hc.x.AppManager;
import hc.x.api.NetCallbackListener;
import hc.x.pojo.FormFile;
import hc.x.pojo.SettingInfo;
import hc.x.tools.SocketHttpRequester;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared settings; two tests reset its paths to a fresh temp dir.
     */
    private final SettingInfo settings = AppManager.getAppManager().getSettingInfo();
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // Frames then run only as the clock moves, so animations on the launched screens don't
        // spin endlessly.
        ShadowChoreographer.setPaused(true);
        server = StubServer.start();
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("SETTINGS_CONTROL_HOST", server.url())
                .putString("app_v", "3").putString("pp", "p1").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void uncaughtExceptionOnAWorkerIsLoggedAndTheLogFolderUploaded() throws Exception {
        Robolectric.buildActivity(XQInitActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // A dump file that the upload must carry and then delete.
        File logDir = logDir("a.dmp");
        ShadowProcess.setPid(4343); // Robolectric's pid is 0, which exitApp leaves alive
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom", new IOException("disk"));
        }, "worker-7");
        worker.start();
        worker.join();
        assertFalse(ShadowProcess.wasKilled(4343)); // the report is sent from this process

        String log = new String(Files.readAllBytes(new File(settings.getLogFileName()).toPath()));
        // Lines end in \r\n: the message is followed by the thread name and trace, then the cause
        // and its stack.
        assertTrue(log, log.contains("boom\r\nworker-7 Trace: \r\n"));
        assertTrue(log, log.contains("Cause: java.io.IOException: disk\r\nCause Stack:\r\n"));
        assertTrue(new File(settings.getLogFileName() + ".zip").exists());
        Intent next;
        do { // the install may have started the update screen before
            next = shadowOf(app).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(ErrorActivity.class.getName()));
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        StubServer.Request up = server.await("/NYControl/LogUpload", 1, 10000);
        // The screen finishes once the upload answer has been handled.
        idleUntil(error::isFinishing);

        assertEquals("3", up.form.get("app_v"));
        assertEquals("p1", up.form.get("passport"));
        // Ten form fields in all, app_v and passport among them.
        assertEquals(10, up.form.size());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(up.files.get("file")));
        assertEquals("a.dmp", zip.getNextEntry().getName());
        assertEquals("dump", new String(zip.readAllBytes()));
        assertEquals(0, logDir.list().length);
        assertTrue(error.isFinishing());
        // on the main thread the screens are dead: the process ends, ErrorActivity opens anew
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("main"));
        assertTrue(ShadowProcess.wasKilled(4343));
    }

    @Test
    public void multipartBodyCarriesEachFieldAndTheFileBytes() throws Exception {
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i; // holds \r\n and '-' as a body can
        }
        File file = File.createTempFile("crash", ".zip");
        Files.write(file.toPath(), bytes);
        Map<String, String> fields = new HashMap<>();
        fields.put("mobile", "Pixel7");
        // A non-ASCII value checks how field text is encoded.
        fields.put("os_v", "安卓 15");
        String[] answer = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        // The query string on the URL must reach the server alongside the form.
        SocketHttpRequester.postAsy(server.url() + "/up?k=1", fields,
                new FormFile("log.zip", file, "file", "application/octet-stream"), new NetCallbackListener<String>() {
                    public void onCreate(String m) {
                    }

                    public void onFinish(String body) {
                        answer[0] = "finish " + body;
                        done.countDown();
                    }

                    public void onError(String m) {
                        answer[0] = "error " + m;
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The stub answers ok, which arrives through onFinish.
        assertEquals("finish ok", answer[0]);
        StubServer.Request r = server.requests("/up").get(0);
        assertEquals("POST", r.method);
        assertEquals("1", r.query.get("k"));
        assertEquals(fields, r.form);
        assertEquals("log.zip", r.fileNames.get("file"));
        assertArrayEquals(bytes, r.files.get("file"));
    }

    @Test
    public void uploadErrorStillClearsTheLogFolderAndFinishes() throws Exception {
        // A fresh game dir gives a fresh log folder path.
        settings.resetSettingPaths(Files.createTempDirectory("game").toString());
        File logDir = logDir("b.dmp");
        StubServer gone = StubServer.start();
        // Started and then stopped, so its URL refuses connections.
        gone.stop();
        // ErrorActivity takes its upload URL from this extra.
        Intent intent = new Intent(app, ErrorActivity.class).putExtra("UPLOAD_LOG_FILE_URL", gone.url() + "/LogUpload");
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        idleUntil(error::isFinishing);

        assertTrue(error.isFinishing());
        assertEquals(0, logDir.list().length);
    }

    @Test
    public void missingLogFolderStillFinishes() throws Exception {
        settings.resetSettingPaths(Files.createTempDirectory("game").toString());
        // No log folder exists under the new dir, so the screen has finished by the end of setup.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertTrue(error.isFinishing());
    }

    private File logDir(String dump) throws IOException {
        // Creates the log folder under the settings' game dir and writes a four-byte dump into it.
        File dir = new File(settings.getGameDir() + settings.getLogDirName());
        dir.mkdirs();
        Files.write(new File(dir, dump).toPath(), "dump".getBytes());
        return dir;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Tries up to 200 rounds of 50 ms looper time plus a 10 ms sleep. Unlike waitUntil it
        // doesn't assert; callers check afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
