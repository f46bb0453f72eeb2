package hc.x.api;

import hc.x.pojo.PayInfo;

import org.json.JSONObject;

/**
 * The calls the game makes on its activity; each channel implements them over its SDK.
 */
public interface DBSDKImpl {
	void initGame();

	void initSDK();

	void gotoLogin();

	void gotoHome();

	void gotoPay(PayInfo payInfo);

	void exitSDK();

	/**
	 * Stores the signed-in user's data as the login message.
	 */
	void createSid(JSONObject data);

	void doActionFromGame(String action, String para);
}
