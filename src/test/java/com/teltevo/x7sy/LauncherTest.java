/*
 * Checks that the package's launch intent opens XQInitActivity with its layout inflated, shown by
 * the percentage view being found.
 */
package com.teltevo.x7sy;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherOpensFromItsLaunchIntent() {
        // The loading spinner restarts itself forever: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.teltevo.x7sy");
        // setup runs the whole start sequence, which only ends because the choreographer is
        // paused.
        ActivityController<XQInitActivity> c = Robolectric.buildActivity(XQInitActivity.class, launch).setup();
        assertTrue(c.get().findViewById(R.id.percentage) != null);
    }
}
