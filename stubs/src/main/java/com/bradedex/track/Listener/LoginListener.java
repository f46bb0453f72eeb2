// Stand-in for the channel SDK's sign-in callback (see com.bradedex.track.JKSdk).
package com.bradedex.track.Listener;

public interface LoginListener {
	void onSuccess(int code, String message);

	void onFail(int code, String message);

	void onLogout(int code, String message);
}
