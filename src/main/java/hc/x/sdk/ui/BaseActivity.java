/*
 * Provides a base screen that other activities extend for blocking dialogs, a horizontal copy
 * progress bar and startup checks. onCreate registers the instance with AppManager as the current
 * activity and then calls the subclass's initGame. dbInit resets the setting paths to an
 * app-specific external folder, then checks network, storage mount state and the game directory in
 * that order, stopping at the first failure, before calling initGame. The two inner listeners let
 * a dialog button either kill the process or rerun dbInit.
 */
package hc.x.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;

import hc.x.AppManager;
import hc.x.tools.FileTools;
import hc.x.tools.NetTools;

import java.io.File;

public abstract class BaseActivity extends Activity {

	/**
	 * Holds the dialog from showLoading; hideLoading dismisses it and clears the reference, so a
	 * second hideLoading does nothing.
	 */
	private ProgressDialog progressDialog;
	public ProgressDialog copyProgress;
	private final String LOCK_TAG = "DBLOCKED";
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Each call replaces the field with a new non-cancelable dialog, so only the latest one can be
	 * dismissed by hideLoading.
	 */
	public void showLoading(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Not cancelable, so the dialog closes only through its single positive button.
	 */
	public void alert(DialogInterface.OnClickListener listener, String title, String message, String buttonString) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(buttonString, listener).show();
	}

	public void confirm(DialogInterface.OnClickListener trueListener, DialogInterface.OnClickListener cancelListener,
			String title, String message, String ok, String cancel) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(ok, trueListener).setNegativeButton(cancel, cancelListener).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initGame, so the activity is already registered as current when subclass
		// setup starts.
		AppManager.getAppManager().setCurActivity(this);
		initGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void dbInit() {
		String documentPath = this.getExternalFilesDir("gdGameData").getAbsolutePath();
		// Paths are reset before any check, so they point at the gdGameData folder even when a
		// later check stops setup.
		AppManager.getAppManager().getSettingInfo().resetSettingPaths(documentPath);
		// Each failed check returns silently without calling initGame, so the caller sees no error
		// here.
		if (!checkIsNetWorking()) {
			return;
		}
		if (!checkExternalStorageState()) {
			return;
		}
		if (!checkGameResDir()) {
			return;
		}
		initGame();
	}

	protected boolean checkIsNetWorking() {
		return NetTools.isNetAvailable(this);
	}

	protected boolean checkGameResDir() {
		// mk1 stays true when the directory already exists and turns false only when mkdir fails;
		// mkdir creates just the last path segment, so a missing parent makes it fail.
		boolean mk1 = true;
		File f1 = new File(AppManager.getAppManager().getSettingInfo().getGameDir());
		if (!f1.exists()) {
			mk1 = f1.mkdir();
		}
		File f2 = new File(AppManager.getAppManager().getSettingInfo().getGameDir());
		if (mk1 && !f2.exists()) {
			mk1 = f2.mkdir();
		}
		return mk1;
	}

	protected boolean checkExternalStorageState() {
		int sdsr = FileTools.getExternalStorageState();
		// Only the not-mounted and read-only codes count as failure; any other state code is
		// treated as usable.
		if (sdsr == FileTools.MEDIA_NO_MOUNTED || sdsr == FileTools.MEDIA_MOUNTED_READ_ONLY) {
			return false;
		}
		return true;
	}

	public void showCopyProgress(int max) {
		copyProgress = new ProgressDialog(this);
		copyProgress.setTitle("正在准备数据");
		copyProgress.setMessage("请稍候...");
		copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		copyProgress.setCancelable(false);
		copyProgress.show();
		// updateCopyProgress casts its long to int, so progress values should stay within the int
		// range set here as max.
		copyProgress.setMax(max);
	}

	public void updateCopyProgress(long progress) {
		if (copyProgress != null) {
			copyProgress.setProgress((int) progress);
		}
	}

	public void finishCopyProgress() {
		if (copyProgress != null) {
			// The reference is left set after dismissal.
			copyProgress.dismiss();
		}
	}

	public abstract void initGame();

	public void endGame() {
		// Kills the whole process at once instead of finishing the activity, so callbacks such as
		// onDestroy are not guaranteed to run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	class endGameOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			endGame();
		}
	}

	/**
	 * Lets a retry button rerun the full dbInit sequence, including the path reset.
	 */
	class reTryDBInitOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dbInit();
		}
	}
}
