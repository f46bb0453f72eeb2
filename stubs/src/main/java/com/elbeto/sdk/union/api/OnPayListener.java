// Stand-in for the union SDK's billing callback (see com.elbeto.sdk.union.api.JzUnionSDK).
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnPayListener {
	void onPaySuccess(Bundle bundle);

	void onPayFailed(String msg);

	void onPayCancel();
}
