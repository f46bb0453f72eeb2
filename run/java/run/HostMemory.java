package run;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's memory report per process, which Robolectric leaves out: 20 MB of private dirty memory
 * each; and its task switch, which Robolectric also leaves out: the tasks moved to the front.
 */
@Implements(ActivityManager.class)
public class HostMemory extends ShadowActivityManager {
    public static final List<Integer> movedToFront = new CopyOnWriteArrayList<>();

    @Implementation
    protected void moveTaskToFront(int taskId, int flags) {
        movedToFront.add(taskId);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPrivateDirty = 20 * 1024;
        }
        return infos;
    }
}
