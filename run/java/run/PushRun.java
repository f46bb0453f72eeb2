/*
 * Plays out the push flow. It queues server tasks (one of them cancelled), wraps the boot receiver
 * and then starts services as Android would, so the push services pull tasks from the server and
 * store them. It waits in real time until two notifications are posted or about 90 s pass, then
 * prints them and the stored tasks. It replays boot and every scheduled alarm, and finally fires
 * the first notification's tap twice: once with a current screen and once with none.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hc.x.AppManager;
import hc.x.db.DBManager;
import hc.x.pull.obj.TaskObject;
import hc.x.pull.receiver.BootReceiver;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.StubServer;

/** Push notifications: the push services the launcher started pull tasks, notify them, and a tap opens the app. */
class PushRun {
    static void run(AppStart.Env env) throws Exception {
        env.app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("pp", "user42")
                .putBoolean("SETTINGS_VIBRATE_ENABLED", false).commit();
        // Epoch seconds. Task 101 has time 0, while tasks 102 and 103 fall 60 and 120 seconds
        // later.
        long now = System.currentTimeMillis() / 1000;
        env.server.addTask(101, "Daily gift", "Your gift is waiting", 1, 0);
        env.server.addTask(102, "Arena", "The arena opens in a minute", 2, now + 60);
        env.server.addTask(103, "Old event", "Cancelled", 1, now + 120);
        // Task 103 is both added and cancelled.
        env.server.addCancel(103);
        // Android makes a receiver per broadcast; Robolectric keeps one BootReceiver, whose timer task runs once.
        for (ShadowApplication.Wrapper w : shadowOf(env.app).getRegisteredReceivers()) {
            // The BootReceiver is replaced by a wrapper with the same filter, and the wrapper
            // builds a fresh BootReceiver for each broadcast.
            if (w.broadcastReceiver instanceof BootReceiver) {
                env.app.unregisterReceiver(w.broadcastReceiver);
                env.app.registerReceiver(new BroadcastReceiver() {
                    public void onReceive(Context c, Intent i) {
                        new BootReceiver().onReceive(c, i);
                    }
                }, w.intentFilter);
            }
        }
        startServices(env, "app start");
        // Takes the first push pull request, with a limit of 5000; null means none arrived.
        StubServer.Request r = env.server.await("/db_common/push/android/push", 1, 5000);
        env.print("push", "push server got: " + (r == null ? "nothing" : r.path + " " + r.query));
        // A second round starts the services that were requested after the pull.
        startServices(env, "checktask broadcast after the pull");
        DBManager.initDBManager(env.app);
        for (TaskObject t : DBManager.getDBManager().getTask2TaskTable(null)) {
            env.print("push", "stored: " + t);
        }
        NotificationManager nm = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        env.print("push", "waiting for CheckTaskService's checks (every 20 s)...");
        // Runs up to 900 rounds of 50 ms of looper time plus a 50 ms sleep, about 90 s in all, and
        // stops once two notifications are posted.
        for (int i = 0; i < 900 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
            env.idle(50);
            Thread.sleep(50);
        }
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        for (Notification n : posted) {
            // The defaults bits show sound and vibrate; vibrate was switched off in the
            // preferences above.
            env.print("push", "notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (sound " + ((n.defaults & Notification.DEFAULT_SOUND) != 0)
                    + ", vibrate " + ((n.defaults & Notification.DEFAULT_VIBRATE) != 0)
                    + ", icon notification_icon " + (n.icon == hc.x.R.drawable.notification_icon) + ")");
        }
        for (TaskObject t : DBManager.getDBManager().getTask2TaskTable(null)) {
            env.print("push", "after the checks: " + t);
        }
        // The boot broadcast reaches the wrapper registered above, and the services it starts are
        // then run.
        env.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startServices(env, "boot");
        // Each scheduled alarm's PendingIntent is fired by hand, followed by the services it
        // started.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) env.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            a.operation.send();
            startServices(env, "alarm " + shadowOf(a.operation).getSavedIntent().getAction() + " every " + a.getIntervalMs() / 1000 + " s");
        }
        if (posted.isEmpty()) {
            return;
        }
        // The current activity is kept so it can be restored after the tap with no current screen.
        Activity cur = AppManager.getAppManager().getCurActivity();
        // HostMemory records moveTaskToFront, so this tap shows both any started activity and the
        // tasks moved to the front.
        posted.get(0).contentIntent.send();
        env.idle(100);
        env.print("push", "tap while " + (cur == null ? "no screen" : cur.getClass().getSimpleName()) + " is current started: "
                + shadowOf(env.app).getNextStartedActivity() + ", moved to the front: task " + HostMemory.movedToFront
                + " (its task " + (cur == null ? "none" : cur.getTaskId()) + ")");
        // Clearing the current activity makes the second tap take its path for no open screen.
        AppManager.getAppManager().setCurActivity(null);
        posted.get(0).contentIntent.send();
        env.idle(100);
        Intent opened = shadowOf(env.app).getNextStartedActivity();
        env.print("push", "tap with no current screen opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
        AppManager.getAppManager().setCurActivity(cur);
    }

    /** Plays Android's part for the services started so far: creates each once, then its start command. */
    private static void startServices(AppStart.Env env, String why) throws Exception {
        // Eight rounds of 50 ms of looper time plus a 50 ms sleep let worker threads post their
        // start requests first.
        for (int i = 0; i < 8; i++) {
            env.idle(50);
            Thread.sleep(50);
        }
        Intent i;
        while ((i = shadowOf(env.app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(i.getComponent().getClassName());
            env.print("push", why + ": started " + cls.getSimpleName());
            // Each service class is created and given a start command only once per run; later
            // starts are only printed.
            if (!running.contains(cls)) {
                running.add(cls);
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Shared by every startServices call, so a service started again later is printed but not
     * created again.
     */
    private static final java.util.Set<Class<?>> running = new java.util.HashSet<>();
}
