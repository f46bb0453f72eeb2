/*
 * Queries ActivityManager for per-process memory, taking the Dalvik private dirty figure of
 * Debug.MemoryInfo, in kilobytes, as the size. One method walks every running app process and logs
 * its pid, uid, name, size and packages. The other looks up a single pid and returns it in a
 * ProcessInfo.
 */
package hc.x.tools;

import android.app.ActivityManager;
import android.os.Debug;
import android.util.Log;

import hc.x.pojo.ProcessInfo;

import java.util.List;

public class MemoryInfoTools {
	final static String TAG = "MemoryInfoTools";

	/**
	 * 运行中的app的各个进程所占的内存
	 */
	public static void getRunningAppProcessInfo(ActivityManager actMng) {
		// 获得系统里正在运行的所有进程
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = actMng
				.getRunningAppProcesses();

		// Each process costs a separate getProcessMemoryInfo query, so the walk grows linearly
		// with the number of running processes.
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessList) {
			// 进程ID号
			int pid = runningAppProcessInfo.pid;
			// 用户ID
			int uid = runningAppProcessInfo.uid;
			// 进程名
			String processName = runningAppProcessInfo.processName;
			// 占用的内存
			int[] myMempid = new int[] { pid };// 要查询的进程的ID
			// 通过调用ActivityManager的getProcessMemoryInfo(int[] pids)可以获取相应应用程序的内存信息。
			Debug.MemoryInfo[] memoryInfo = actMng.getProcessMemoryInfo(myMempid);
			// A one-element pid array yields exactly one MemoryInfo, read at index 0.
			int memorySize = memoryInfo[0].dalvikPrivateDirty;

			Log.i(TAG, "processName: " + processName + "  pid: " + pid + " uid:" + uid + " memorySize is -->"
					+ memorySize + "kb");
			
			ProcessInfo process = new ProcessInfo();
			process.setPid(pid);
			process.setUid(uid);
			process.setMemorySize(memorySize);
			process.setProcesName(processName);

			String[] pkgList = runningAppProcessInfo.pkgList;
			Log.i(TAG, "process id is " + pid + "has " + pkgList.length);
			// 获取每个进程中运行的程序
			for (String pkg : pkgList) {
				Log.i(TAG, "packageName " + pkg + " in process id is -->" + pid);
			}
		}
	}
	
	/**
	 * Only pid and memory size are set here; uid and process name are not filled in, unlike in the
	 * full walk above.
	 */
	public static ProcessInfo getMyAppMemory(int pid, ActivityManager actMng){
		ProcessInfo process = new ProcessInfo();
		int[] myMempid = new int[] { pid };// 要查询的进程的ID
		// 通过调用ActivityManager的getProcessMemoryInfo(int[] pids)可以获取相应应用程序的内存信息。
		Debug.MemoryInfo[] memoryInfo = actMng.getProcessMemoryInfo(myMempid);
		int memorySize = memoryInfo[0].dalvikPrivateDirty;
		process.setPid(pid);
		process.setMemorySize(memorySize);
		return process;
	}
}
