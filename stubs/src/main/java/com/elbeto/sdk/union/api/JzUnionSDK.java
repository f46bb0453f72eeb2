// Stand-in for the union sign-in/billing SDK. Every call is recorded in `calls`; answers come on
// the main looper: sign-in succeeds with key_user_id/key_token (generated unless setLoginAnswer
// set them), pay answers unpaid (onPayFailed) unless a test's own setPayAnswer call says
// otherwise, logout reports to the logout listener, switchAccount to the account-switch listener.
// The exit prompt is only recorded; it exits only when a test calls confirmExit.
package com.elbeto.sdk.union.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

import stubs.CallLog;

public class JzUnionSDK {
	public enum PayAnswer { UNPAID, PAID, CANCELLED }

	public static final CallLog calls = new CallLog();

	private static OnLogoutListener logoutListener;
	private static OnTrumpetSwitchListener switchListener;
	private static OnExitListener exitListener;
	private static String userId, token, loginError;
	private static PayAnswer payAnswer = PayAnswer.UNPAID;

	/** The next sign-ins succeed with this user id and token (null: generated). */
	public static void setLoginAnswer(String userId, String token) {
		JzUnionSDK.userId = userId;
		JzUnionSDK.token = token;
		loginError = null;
	}

	/** The next sign-ins fail with this message. */
	public static void setLoginFailure(String msg) {
		loginError = msg;
	}

	public static void setPayAnswer(PayAnswer answer) {
		payAnswer = answer;
	}

	/** The user switches to another account in the SDK's own screen. */
	public static void switchAccount(String userId, String token) {
		Bundle bundle = user(userId, token);
		post(() -> {
			if (switchListener != null) {
				switchListener.onTrumpetSwitch(bundle);
			}
		});
	}

	/** The user confirms the exit prompt last shown by exitSdk. */
	public static void confirmExit() {
		if (exitListener != null) {
			exitListener.onSdkExit();
		}
	}

	/** The calls recorded under this method name, each as its argument list. */
	public static List<List<Object>> calls(String name) {
		return calls.of(name);
	}

	/** Clears the recorded calls, the listeners and the answers set by a test. */
	public static void reset() {
		calls.clear();
		logoutListener = null;
		switchListener = null;
		exitListener = null;
		userId = token = loginError = null;
		payAnswer = PayAnswer.UNPAID;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static Bundle user(String userId, String token) {
		Bundle bundle = new Bundle();
		bundle.putString("key_user_id", userId != null ? userId : "u" + UUID.randomUUID().toString().substring(0, 8));
		bundle.putString("key_token", token != null ? token : UUID.randomUUID().toString().replace("-", ""));
		return bundle;
	}

	public static void agreePrivacy() {
		calls.record("agreePrivacy");
	}

	public static void onCreate(Activity activity) {
		calls.record("onCreate");
	}

	public static void setOnSdkLogoutListener(OnLogoutListener listener) {
		logoutListener = listener;
	}

	public static void setOnTrumpetSwitchListener(OnTrumpetSwitchListener listener) {
		switchListener = listener;
	}

	public static void login(Activity activity, OnLoginListener listener) {
		calls.record("login");
		final String error = loginError;
		final Bundle bundle = user(userId, token);
		post(() -> {
			if (error != null) {
				listener.onLoginFailed(error);
			} else {
				listener.onLoginSuccess(bundle);
			}
		});
	}

	public static void logout(Activity activity) {
		calls.record("logout");
		post(() -> {
			if (logoutListener != null) {
				logoutListener.onLogout(new Bundle());
			}
		});
	}

	public static void pay(Activity activity, PayInfo payInfo, OnPayListener listener) {
		calls.record("pay", payInfo);
		final PayAnswer answer = payAnswer;
		post(() -> {
			if (answer == PayAnswer.PAID) {
				Bundle bundle = new Bundle();
				bundle.putString("order_id", payInfo.orderId);
				listener.onPaySuccess(bundle);
			} else if (answer == PayAnswer.CANCELLED) {
				listener.onPayCancel();
			} else {
				listener.onPayFailed("unpaid");
			}
		});
	}

	public static void reportRoleInfo(RoleInfo roleInfo) {
		calls.record("reportRoleInfo", roleInfo);
	}

	/** Shows the exit prompt: recorded; the listener hears of it only through confirmExit. */
	public static void exitSdk(Activity activity, Bundle extras, OnExitListener listener) {
		calls.record("exitSdk");
		exitListener = listener;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.record("onActivityResult", requestCode, resultCode, data);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		calls.record("onNewIntent", intent);
	}

	public static void onBackPressed(Activity activity) {
		calls.record("onBackPressed");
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
