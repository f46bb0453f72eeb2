package hc.x.handler;

import android.os.Handler;

import hc.x.sdk.ui.GameAcitivity;

/**
 * Handler on the main thread of the game activity.
 */
public class DBHandler extends Handler {

	public DBHandler(GameAcitivity game) {
		super(game.getMainLooper());
	}
}
