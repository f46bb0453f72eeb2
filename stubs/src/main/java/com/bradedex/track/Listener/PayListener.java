// Stand-in for the channel SDK's billing callback (see com.bradedex.track.JKSdk).
package com.bradedex.track.Listener;

public interface PayListener {
	void onSuccess(int code, String message);

	void onFail(int code, String message);

	void onCancel(int code, String message);

	void onProcessing(int code, String message);
}
