// Stand-in for the channel SDK's loader callback (see com.bradedex.track.JKSdk).
package com.bradedex.track.Listener;

public interface LoaderListener {
	void onSuccess();

	void onFail();
}
