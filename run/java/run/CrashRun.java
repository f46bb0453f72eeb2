/*
 * Writes a dump and a trace into the game's log folder and stores version and passport values in
 * the game's preferences. It then throws an uncaught exception on the open game screen's GL
 * thread, or on a plain worker thread if no game screen is open. It polls until ErrorActivity is
 * among the followed screens and prints the crash lines added to the log file since its earlier
 * length. It then takes the LogUpload request from the server, unpacks its zip part and prints
 * each entry, followed by what is left of the log folder.
 */
package run;

import com.teltevo.x7sy.XQActivity;

import hc.x.AppManager;
import hc.x.pojo.SettingInfo;
import hc.x.sdk.ui.ErrorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.server.StubServer;

/**
 * Crash report: game work on the GL thread throws and nothing catches it. The handler the launcher set
 * logs the report and opens ErrorActivity, which uploads the log folder to the control server.
 */
class CrashRun {
    static void run(AppStart.Env env) throws Exception {
        SettingInfo s = AppManager.getAppManager().getSettingInfo();
        File logDir = new File(s.getGameDir() + s.getLogDirName());
        logDir.mkdirs();
        Files.write(new File(logDir, "game.dmp").toPath(), "dump".getBytes());
        Files.write(new File(logDir, "lua_trace.txt").toPath(), "trace".getBytes());
        // Versions and passport as the game's UserDefault stores them; ErrorActivity sends them.
        env.app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("app_v", "1.0.3")
                .putString("res1_v", "12").putString("pp", "player-7").commit();
        File logFile = new File(s.getLogFileName());
        // The length before the crash marks where this run's report starts in the log file. A
        // missing file has length 0.
        long before = logFile.length();

        // The nested IOException gives the report a cause, so the filter below can also match a
        // Cause: line if the handler writes one.
        Runnable crash = () -> {
            throw new IllegalStateException("crash run", new IOException("inner"));
        };
        XQActivity game = env.screen(XQActivity.class);
        if (game != null) {
            game.runOnGLThread(crash);
        } else {
            new Thread(crash, "worker").start();
        }
        ErrorActivity error = null;
        // Runs up to 100 rounds, each of 100 ms of app time plus opening any started screens, and
        // stops as soon as ErrorActivity appears.
        for (int i = 0; i < 100 && error == null; i++) {
            env.idle(100);
            env.follow();
            error = env.screen(ErrorActivity.class);
        }
        // substring((int) before) skips everything logged before the crash. If the file did not
        // grow, the report is empty and nothing prints.
        String report = logFile.length() > before
                ? new String(Files.readAllBytes(logFile.toPath())).substring((int) before) : "";
        for (String line : report.split("\r?\n")) {
            if (line.contains("native error") || line.contains("crash run") || line.contains("Trace:") || line.startsWith("Cause:")) {
                env.print("crash", "log file " + logFile.getName() + ": " + line.trim());
            }
        }
        env.print("crash", "zip beside it: " + new File(s.getLogFileName() + ".zip").exists());
        if (error == null) {
            env.print("crash", "ErrorActivity did not open");
            return;
        }
        // Takes the first request matching LogUpload, with a limit of 20000; null means none
        // arrived. The loop after it gives ErrorActivity up to 100 rounds to finish.
        StubServer.Request up = env.server.await("LogUpload", 1, 20000);
        for (int i = 0; i < 100 && !error.isFinishing(); i++) {
            env.idle(100);
        }
        if (up == null) {
            env.print("crash", "no upload reached the control server");
            return;
        }
        env.print("crash", "upload " + up.method + " " + up.path + " fields " + up.form);
        List<String> names = new ArrayList<>();
        // The multipart part named file holds a zip, and each entry is printed as name=contents.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(up.files.get("file")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName() + "=" + new String(zip.readAllBytes()));
            }
        }
        env.print("crash", "stored " + up.fileNames.get("file") + " holds " + names);
        // list() returns null once the folder no longer exists, which is shown as missing.
        String[] left = logDir.list();
        env.print("crash", "log folder after: " + (left == null ? "missing" : left.length + " files")
                + "; ErrorActivity finished: " + error.isFinishing());
    }
}
