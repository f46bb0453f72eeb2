// Stand-in for the billing framework's plug-in base. The framework creates the plug-in, sets its
// platformListener and mPayListener, and calls initSdk(activity), which keeps the activity and
// registers the plug-in on the EventBus, so it hears every posted event in onEvent.
package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.util.JsonUtils;

public abstract class CommonPurchase implements EventBus.OnEventListener {
	/** The framework's side of sign-in. */
	public interface PlatformListener {
		void onLogoutSuccess();

		void onLoginError(String msg);
	}

	/** The framework's side of unpaid orders. */
	public interface PayListener {
		void payFail(String info);

		void payCancel(String info);
	}

	public PlatformListener platformListener;
	public PayListener mPayListener;
	protected Activity mActivity;

	public void initSdk(Activity activity) {
		mActivity = activity;
		EventBus.getInstance().register(this);
	}

	public void login() {
		LogUtils.d(getClass().getSimpleName() + " login");
	}

	public void logout() {
		LogUtils.d(getClass().getSimpleName() + " logout");
	}

	@Override
	public void onEvent(int eventCode, Object data) {
	}

	/** The message the framework's pay listener reads: the order's ids, a status code and its text. */
	protected String getPayMessage(String iapId, String orderId, int status, String msg, String cpOrderId) {
		return new JsonUtils().toJson("iap_id", iapId).toJson("order_id", orderId).toJson("status", status)
				.toJson("msg", msg).toJson("cp_order_id", cpOrderId).toString();
	}
}
