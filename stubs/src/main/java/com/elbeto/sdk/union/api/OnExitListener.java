// Stand-in for the union SDK's OnExitListener callback (see com.elbeto.sdk.union.api.JzUnionSDK).
package com.elbeto.sdk.union.api;

public interface OnExitListener {
	void onSdkExit();
}
