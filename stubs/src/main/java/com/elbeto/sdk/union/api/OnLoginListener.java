// Stand-in for the union SDK's sign-in callback (see com.elbeto.sdk.union.api.JzUnionSDK).
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnLoginListener {
	void onLoginSuccess(Bundle bundle);

	void onLoginFailed(String msg);
}
