// Stand-in for the union SDK's OnLogoutListener callback (see com.elbeto.sdk.union.api.JzUnionSDK).
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnLogoutListener {
	void onLogout(Bundle bundle);
}
