/*
 * Reads device facts: the build model, plus the wifi MAC address and available RAM, both taken
 * through system services of AppManager's current activity. getLocalMacAddress returns "0" when
 * the wifi service or its connection info is missing.
 */
package hc.x.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import hc.x.AppManager;

public class PhoneTools {
	public static String getPhoneModel(){
		return android.os.Build.MODEL;
	}
	public static String getLocalMacAddress() {
		 WifiManager wifi = (WifiManager) AppManager.getAppManager().getCurActivity().getSystemService(Context.WIFI_SERVICE);
		 if(wifi==null){
			 return "0";
		 }
		 WifiInfo info = wifi.getConnectionInfo();
		 if(info==null){
			 return "0";
		 }
	     return info.getMacAddress();
	}

	public static float getAvailMemory() {// 获取android当前可用内存大小
		ActivityManager am=(ActivityManager) AppManager.getAppManager().getCurActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		//内存大小  
		float availableBytes = mi.availMem;
		return availableBytes;
	}
}
