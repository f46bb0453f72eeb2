package hc.x.ndk.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import hc.x.AppManager;
import hc.x.tools.PhoneTools;

import java.util.concurrent.Callable;

/**
 * Device ids for the Java and native side. Each call reads the current activity's services and
 * returns "" when there is none, the value is missing or the permission is refused.
 */
public class DBJNIInterface {

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) AppManager.getAppManager().getCurActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(Callable<String> read) {
		try {
			String value = read.call();
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getTelephonyIMEI() {
		return orEmpty(() -> getTelephonyManager().getDeviceId());
	}

	public static String getPhoneIMEI() {
		return getTelephonyIMEI();
	}

	public static String getPhoneIMSI() {
		return orEmpty(() -> getTelephonyManager().getSubscriberId());
	}

	public static String getPhoneMAC() {
		return orEmpty(PhoneTools::getLocalMacAddress);
	}
}
