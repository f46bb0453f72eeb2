package hc.x.ndk.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import hc.x.AppManager;
import hc.x.tools.PhoneTools;

/**
 * Device ids for the Java and native side. Each call reads the current activity's services and
 * returns "" when there is none, the value is missing or the permission is refused.
 */
public class DBJNIInterface {

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) AppManager.getAppManager().getCurActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getTelephonyIMEI() {
		try {
			String imei = getTelephonyManager().getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneIMEI() {
		return getTelephonyIMEI();
	}

	public static String getPhoneIMSI() {
		try {
			String imsi = getTelephonyManager().getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneMAC() {
		try {
			String mac = PhoneTools.getLocalMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}
}
