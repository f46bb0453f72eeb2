// Stand-in for the Cocos2d-x engine's helper: only terminateProcess, which kills the own process.
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
