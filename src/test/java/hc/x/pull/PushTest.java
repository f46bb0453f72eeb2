/*
 * Tests the push pipeline. PullService asks the stub server for new tasks and cancels, stores them
 * through DBManager and then broadcasts a checktask action, after which CheckTaskService posts a
 * notification for a task that is due. Notifier marks or reschedules tasks, and tapping the
 * notification either brings the current screen's task to the front or opens the launcher screen.
 * setUp points the pull host at a fresh stub server, stores user u7 and opens the database.
 * Services built through start are kept so tearDown can cancel their timers. rows prints the task
 * table as "taskId done type" for compact assertions.
 */
package hc.x.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import hc.x.AppManager;
import hc.x.db.DBManager;
import hc.x.pull.obj.TaskObject;
import hc.x.pull.service.CheckTaskService;
import hc.x.pull.service.PullService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import run.HostMemory;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = HostMemory.class)
public class PushTest {
    private static final String PUSH = "/db_common/push/android/push";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> services = new ArrayList<>();
    /**
     * Task times are compared in seconds, so the clock is taken in seconds too.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("SETTINGS_PULL_HOST", server.url())
                .putString("pp", "u7").putBoolean("SETTINGS_SOUND_ENABLED", false).commit();
        DBManager.initDBManager(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Android ends the process; here the services' timers would outlive the test.
        for (Service s : services) {
            // The timer is a private field named timer on each service, reached by reflection.
            java.lang.reflect.Field f = s.getClass().getDeclaredField("timer");
            f.setAccessible(true);
            ((Timer) f.get(s)).cancel();
        }
    }

    @Test
    public void pullStoresNotifiesAndTapOpensLauncher() throws Exception {
        server.addTask(101, "Gift", "Come back", 1, 0);
        // Task 102 is due in a minute but cancelled in the same answer.
        server.addTask(102, "Old", "Gone", 1, now + 60);
        server.addCancel(102);
        start(PullService.class, new Intent(app, PullService.class));
        StubServer.Request r = server.await(PUSH, 1, 5000);
        // The first pull sends 0 for both the last task id and the last cancel id, and the stored
        // user u7.
        assertEquals("{taskId=0, packName=com.teltevo.x7sy, userId=u7, ctaskId=0}", r.query.toString());
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckTaskService.class.getName(), started.getComponent().getClassName());
        start(CheckTaskService.class, started);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(hc.x.R.drawable.notification_icon, n.icon);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
        // Task 101 was notified and is done. The cancel left 102 done with type -1.
        assertEquals("[101 true 1, 102 true -1]", rows(null));

        // a tap while a screen is current brings its task to the front
        Activity cur = Robolectric.setupActivity(Activity.class);
        AppManager.getAppManager().setCurActivity(cur);
        // HostMemory records the task ids moved to the front; clearing it first means only this
        // tap is counted.
        HostMemory.movedToFront.clear();
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(cur.getTaskId()), HostMemory.movedToFront);
        // With no current screen, the same tap starts XQInitActivity instead.
        AppManager.getAppManager().setCurActivity(null);
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.teltevo.x7sy.XQInitActivity", opened.getComponent().getClassName());
        // the next pull asks only for newer tasks and cancels
        start(PullService.class, new Intent(app, PullService.class));
        StubServer.Request next = server.await(PUSH, 2, 5000);
        // The second pull passes the newest task id and cancel id already seen, 102 for both.
        assertEquals("102 102", next.query.get("taskId") + " " + next.query.get("ctaskId"));
    }

    @Test
    public void storeSkipsDuplicateTaskIdAndCancelsByTaskId() throws Exception {
        DBManager db = DBManager.getDBManager();
        db.insertData2TaskTable(new JSONArray().put(task(7, "first", 1, 0)).put(task(9, "x", 1, 0)));
        // A second insert with id 7 is skipped, so the title stays "first".
        db.insertData2TaskTable(new JSONArray().put(task(7, "second", 1, 0)));
        // Cancelling by the id string marks 9 done with type -1 and leaves 7 untouched.
        db.cancelData2TaskTableById("9");
        assertEquals("[7 false 1, 9 true -1]", rows(null));
        assertEquals("first", db.getTask2TaskTable(null).get(0).getTittle());
    }

    @Test
    public void notifyMarksTypeOneDoneAndMovesTypeTwoByADay() throws Exception {
        DBManager db = DBManager.getDBManager();
        db.insertData2TaskTable(new JSONArray().put(task(1, "a", 1, 500)).put(task(2, "b", 2, 500)));
        for (TaskObject t : db.getTask2TaskTable(null)) {
            new hc.x.pull.receiver.Notifier(app).notify(t);
        }
        // Type 1 is marked done. Type 2 stays undone, with its time moved by a day: 500 + 86400 =
        // 86900.
        assertEquals("[1 true 1, 2 false 2]", rows(null));
        assertEquals("86900", db.getTask2TaskTable("taskId = 2").get(0).getTime());
    }

    @Test
    public void checkNotifiesOnlyATaskDueWithinFiveMinutes() throws Exception {
        // Task 1 is 400 s past, task 2 is 400 s ahead and task 3 is 200 s ahead. Only task 3 falls
        // within five minutes (300 s), so only it is notified and marked done.
        DBManager.getDBManager().insertData2TaskTable(new JSONArray().put(task(1, "past", 1, now - 400))
                .put(task(2, "later", 1, now + 400)).put(task(3, "soon", 1, now + 200)));
        start(CheckTaskService.class, new Intent(app, CheckTaskService.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() > 0);
        assertEquals("soon", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("[1 false 1, 2 false 1, 3 true 1]", rows(null));
    }

    @Test
    public void malformedOrFailedAnswerStillSendsChecktask() throws Exception {
        server.addTask(301, "A", "a", 1, 0);
        // A task with a null title spoils the answer. Afterwards the table holds only 301,
        // cancelled; 303, listed after the null-titled task, is not stored.
        server.addTask(302, null, "no title", 1, 0);
        server.addTask(303, "C", "c", 1, 0);
        server.addCancel(301);
        // With no receivers, the checktask broadcast is only recorded and starts no service.
        shadowOf(app).clearRegisteredReceivers();
        start(PullService.class, new Intent(app, PullService.class));
        waitUntil(() -> shadowOf(app).getBroadcastIntents().size() == 1);
        assertEquals("[301 true -1]", rows(null));
        // With the server stopped the request fails, yet a second checktask broadcast still goes
        // out.
        server.stop();
        start(PullService.class, new Intent(app, PullService.class));
        waitUntil(() -> shadowOf(app).getBroadcastIntents().size() == 2);
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertEquals("hc.x.pull.receiver.checktask", i.getAction());
        }
    }

    private void start(Class<? extends Service> cls, Intent intent) {
        // Runs create, then startCommand with flags 0 and start id 1, and keeps the instance so
        // tearDown can stop its timer.
        services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
    }

    private static JSONObject task(long taskId, String title, int type, long time) throws Exception {
        return new JSONObject().put("taskId", taskId).put("title", title).put("taskMsg", title + "!")
                .put("type", type).put("time", time);
    }

    /** Rows as "taskId done type". */
    private static String rows(String where) throws Exception {
        List<String> out = new ArrayList<>();
        for (TaskObject t : DBManager.getDBManager().getTask2TaskTable(where)) {
            // The done flag is cut from the toString text by the regex, which keeps the word after
            // done=.
            out.add(t.getTaskId() + " " + t.toString().replaceAll(".*done=(\\w+).*", "$1") + " " + t.getType());
        }
        return out.toString();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Tries up to 750 rounds of a looper idle plus a 20 ms sleep, about 15 s, then asserts, so
        // a condition never met fails the test.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
