// Stand-in for the union SDK's OnTrumpetSwitchListener callback (see com.elbeto.sdk.union.api.JzUnionSDK).
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnTrumpetSwitchListener {
	void onTrumpetSwitch(Bundle bundle);
}
