/*
 * Robolectric tests of the update screen that XQInitActivity opens. Each test first reaches it
 * through InstallTest's launch() and next(), then builds XQUpdateActivity from the captured
 * intent, and passes once that screen starts XQActivity. Storage and the stub control server come
 * from InstallTest.device(). Loaded native libraries are checked in the test process's own memory
 * map. The choice of libxf.so between the packaged slot and the copy on storage is driven by the
 * DB_SO_VERSION preference.
 */
package hc.x.sdk.ui;

import static hc.x.sdk.ui.InstallTest.launch;
import static hc.x.sdk.ui.InstallTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.teltevo.x7sy.XQActivity;
import com.teltevo.x7sy.XQUpdateActivity;

import hc.x.AppManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void before() throws Exception {
        InstallTest.device();
    }

    @After
    public void after() {
        InstallTest.server.stop();
    }

    static String maps() throws Exception {
        // Reads the JVM's Linux memory map, where a native library shows up by path once it is
        // loaded.
        return Files.readString(Path.of("/proc/self/maps"));
    }

    @Test
    public void updateScreenLoadsLibrariesThenOpensGame() throws Exception {
        launch();
        Robolectric.buildActivity(XQUpdateActivity.class, next(XQUpdateActivity.class)).setup();
        assertNotNull(next(XQActivity.class));
        // The platform info is already set by the time the game screen starts.
        assertEquals("x11mhdt", AppManager.getAppManager().getPlatformInfo().getName());
        assertTrue(maps().contains("/libopenal.so") && maps().contains("/libxf.so"));
    }

    @Test
    public void manifestWithoutTheSoVersionLoadsThePackagedLibrary() throws Exception {
        launch();
        Intent update = next(XQUpdateActivity.class);
        // An activity entry with an empty metaData bundle replaces the manifest's entry, so the
        // update screen finds no so-version key in it.
        ActivityInfo info = new ActivityInfo();
        info.packageName = update.getComponent().getPackageName();
        info.name = XQUpdateActivity.class.getName();
        info.metaData = new Bundle();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        Robolectric.buildActivity(XQUpdateActivity.class, update).setup();
        assertNotNull(next(XQActivity.class));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        UpdateActivity u = Robolectric.buildActivity(XQUpdateActivity.class).get();
        // Comparison goes number by number, not character by character: 1.10.0 beats 1.9.9 because
        // 10 > 9, though as strings "1.10.0" sorts before "1.9.9". Equal versions give false.
        assertTrue(u.compareVersionString("1.0.1", "1.0.0") && u.compareVersionString("1.10.0", "1.9.9"));
        assertFalse(u.compareVersionString("1.0.0", "1.0.0") || u.compareVersionString("0.9.9", "1.0.0"));
    }

    @Test
    public void newerSoVersionLoadsPackagedOrCopiesStorageLibrary() throws Exception {
        launch();
        Intent update = next(XQUpdateActivity.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putString("DB_SO_VERSION", "1.0.1").commit();
        // The packaged slot is the libs folder beside the files folder; it is seeded with "old" to
        // show whether it gets overwritten.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "../libs/libxf.so");
        File sd = new File(AppManager.getAppManager().getSettingInfo().getGameLibDir(), "libxf.so");
        apk.getParentFile().mkdirs();
        Files.writeString(apk.toPath(), "old");
        // No copy on storage: the library loads by name, the packaged slot stays as it was.
        Robolectric.buildActivity(XQUpdateActivity.class, update).setup();
        assertNotNull(next(XQActivity.class));
        assertEquals("old", Files.readString(apk.toPath()));
        // A differing copy on storage: copied with progress, checked again, loaded from the packaged path.
        File built = null;
        // Keeps the last folder on java.library.path that holds the built libxf.so, a real library
        // unlike the "old" marker.
        for (String d : System.getProperty("java.library.path").split(File.pathSeparator)) {
            built = new File(d, "libxf.so").exists() ? new File(d, "libxf.so") : built;
        }
        sd.getParentFile().mkdirs();
        // The copy on storage now differs from the packaged slot.
        Files.copy(built.toPath(), sd.toPath());
        Robolectric.buildActivity(XQUpdateActivity.class, update).setup();
        assertNotNull(next(XQActivity.class));
        // The copy ran under a progress dialog that was dismissed when it finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(Files.readAllBytes(sd.toPath()), Files.readAllBytes(apk.toPath()));
        // The canonical path is needed because the slot path holds "..", while the map lists
        // resolved paths.
        assertTrue(maps().contains(apk.getCanonicalPath()));
    }
}
