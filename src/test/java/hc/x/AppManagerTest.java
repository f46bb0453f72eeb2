/*
 * Tests the shared AppManager singleton. It covers how the login message is normalised, the wake
 * lock the game screen holds while in front, and how exitApp finishes each activity made current
 * and ends the process. Being a singleton, the manager keeps state such as the current activity
 * from one test to the next.
 */
package hc.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.PowerManager;

import com.teltevo.x7sy.XQActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    final AppManager manager = AppManager.getAppManager();

    @Test
    public void loginMessageGetsOs2OrIsEmpty() throws Exception {
        // The os value given is replaced by 2. Input that is null, empty or not JSON leaves an
        // empty message.
        manager.setLoginMsg("{\"open_id\":\"7\",\"os\":\"1\"}");
        JSONObject msg = new JSONObject(manager.getLoginMsg());
        assertEquals("7", msg.getString("open_id"));
        assertEquals("2", msg.getString("os"));
        for (String bad : new String[] {null, "", "not json"}) {
            manager.setLoginMsg(bad);
            assertEquals("", manager.getLoginMsg());
        }
    }

    @Test
    public void gameScreenHoldsOneWakeLockAndReleasesItOnPause() {
        manager.setCurActivity(Robolectric.setupActivity(Activity.class));
        ActivityController<XQActivity> game = Robolectric.buildActivity(XQActivity.class).create();
        // Creating the screen is enough to acquire a held lock, and start and resume keep that
        // same lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        game.start().resume();
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        game.pause();
        assertFalse(lock.isHeld());
        // After a pause, resume takes a new lock rather than reacquiring the released one.
        game.resume();
        assertNotSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        game.pause().stop().destroy();
    }

    @Test
    public void exitAppFinishesEveryActivitySetAndEndsTheProcess() {
        ShadowProcess.setPid(4242); // Robolectric's pid is 0, which exitApp leaves alive
        Activity first = Robolectric.setupActivity(Activity.class);
        Activity second = Robolectric.setupActivity(Activity.class);
        // Both activities go through setCurActivity, and exitApp finishes both, so the manager
        // keeps every one set, not only the last.
        manager.setCurActivity(first);
        manager.setCurActivity(second);
        manager.exitApp();
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
    }
}
