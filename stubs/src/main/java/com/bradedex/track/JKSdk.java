// Stand-in for the channel sign-in/billing SDK. Every call is recorded in `calls`; answers come on
// the main looper: loading succeeds, sign-in answers with setLoginAnswer's message (by default a
// login JSON with a generated open_id and access_token), pay answers unpaid (onFail) unless a
// test's own setPayAnswer call says otherwise, logout reports onLogout.
package com.bradedex.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.bradedex.track.Listener.LoaderListener;
import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.PayListener;

import java.util.List;
import java.util.UUID;

import stubs.CallLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JKSdk {
	public enum PayAnswer { UNPAID, PAID, CANCELLED, PROCESSING }

	public static final CallLog calls = new CallLog();

	private static LoaderListener loaderListener;
	private static LoginListener loginListener;
	private static PayListener payListener;
	private static boolean loginOk = true;
	private static String loginMessage;
	private static PayAnswer payAnswer = PayAnswer.UNPAID;
	private static volatile boolean showIDCard;

	/** The next sign-ins answer onSuccess(0, message) or onFail(1, message); a null message means a generated login JSON. */
	public static void setLoginAnswer(boolean ok, String message) {
		loginOk = ok;
		loginMessage = message;
	}

	public static void setPayAnswer(PayAnswer answer) {
		payAnswer = answer;
	}

	public static void setShowIDCardView(boolean show) {
		showIDCard = show;
	}

	/** The calls recorded under this method name, each as its argument list. */
	public static List<List<Object>> calls(String name) {
		return calls.of(name);
	}

	/** Clears the recorded calls, the listeners and the answers set by a test. */
	public static void reset() {
		calls.clear();
		loaderListener = null;
		loginListener = null;
		payListener = null;
		loginOk = true;
		loginMessage = null;
		payAnswer = PayAnswer.UNPAID;
		showIDCard = false;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void init() {
		calls.record("init");
		post(() -> {
			if (loaderListener != null) {
				loaderListener.onSuccess();
			}
		});
	}

	public static void setLoaderListener(LoaderListener listener) {
		loaderListener = listener;
	}

	public static void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	public static void setPayListener(PayListener listener) {
		payListener = listener;
	}

	public static void showLogin(Activity activity) {
		calls.record("showLogin", activity);
		final boolean ok = loginOk;
		String message = loginMessage;
		if (message == null) {
			try {
				message = new JSONObject().put("open_id", "jk" + UUID.randomUUID().toString().substring(0, 8))
						.put("access_token", UUID.randomUUID().toString().replace("-", "")).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		final String answer = message;
		post(() -> {
			if (loginListener == null) {
				return;
			}
			if (ok) {
				loginListener.onSuccess(0, answer);
			} else {
				loginListener.onFail(1, answer);
			}
		});
	}

	public static void logout() {
		calls.record("logout");
		post(() -> {
			if (loginListener != null) {
				loginListener.onLogout(0, "logout");
			}
		});
	}

	public static void launchPay(String productInfo, String orderId, String extendsInfo, int amount, String currency,
			int serverId, String roleId, String openId, String roleName, int option1, int roleLevel, int option2,
			String productName) {
		calls.record("launchPay", productInfo, orderId, extendsInfo, amount, currency, serverId, roleId, openId, roleName,
				option1, roleLevel, option2, productName);
		final PayAnswer answer = payAnswer;
		final String message = "order " + orderId + " " + answer.name().toLowerCase();
		post(() -> {
			if (payListener == null) {
				return;
			}
			switch (answer) {
			case PAID:
				payListener.onSuccess(0, message);
				break;
			case CANCELLED:
				payListener.onCancel(2, message);
				break;
			case PROCESSING:
				payListener.onProcessing(3, message);
				break;
			default:
				payListener.onFail(1, message);
			}
		});
	}

	public static void customizeEvent(int eventId, String data) {
		calls.record("customizeEvent", eventId, data);
	}

	public static boolean isShowIDCardView() {
		return showIDCard;
	}

	public static void showIDCardView() {
		calls.record("showIDCardView");
	}

	public static String getPhoneNotchInfo() {
		calls.record("getPhoneNotchInfo");
		return "{\"notch\":false}";
	}

	/** True: the SDK did not take the result, so the activity handles it. */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.record("onActivityResult", requestCode, resultCode, data);
		return true;
	}

	/** False: the SDK does not consume keys. */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		calls.record("onKeyDown", keyCode);
		return false;
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		calls.record("onRequestPermissionsResult", requestCode, permissions, grantResults);
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		calls.record("onCreate", activity, savedInstanceState);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		calls.record("onNewIntent", intent);
	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		calls.record("onSaveInstanceState", outState);
	}

	public static void onStart(Activity activity) {
		calls.record("onStart");
	}

	public static void onRestart(Activity activity) {
		calls.record("onRestart");
	}

	public static void onResume(Activity activity) {
		calls.record("onResume");
	}

	public static void onPause(Activity activity) {
		calls.record("onPause");
	}

	public static void onStop(Activity activity) {
		calls.record("onStop");
	}

	public static void onDestroy(Activity activity) {
		calls.record("onDestroy");
	}
}
