/*
 * Collects the files in a log directory, zips them, uploads the zip with device and version
 * fields, then clears the directory and closes the screen. onCreate first copies optional intent
 * extras into the shared setting info, before super.onCreate and getZip read those settings.
 * getZip runs on the UI thread behind a loading dialog; the upload is asynchronous, and both of
 * its result callbacks return to the UI thread to call delLogDir, which recreates the directory
 * empty, hides the dialog and finishes. If zipping fails, the logs stay in place and the screen
 * finishes at once.
 */
package hc.x.sdk.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import hc.x.AppManager;
import hc.x.api.NetCallbackListener;
import hc.x.pojo.FormFile;
import hc.x.tools.FileTools;
import hc.x.tools.NetTools;
import hc.x.tools.SocketHttpRequester;
import hc.x.tools.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorActivity extends BaseActivity {
	StringBuilder reportContent;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.v("ErrorActivity", "ErrorActivity::onCreate...");
		// Only the last path segment is stored; for example "/sdcard/a/b.doc" is saved as "b.doc".
		String gameDocName = getIntent().getStringExtra("GAME_DOC_NAME");
		// Each extra is applied only when present and non-empty, so a missing extra keeps whatever
		// value the setting info already held.
		if (gameDocName != null && !gameDocName.equals("")) {
			File file = new File(gameDocName);
			Log.e("ErrorActivity", "" + gameDocName);
			Log.e("ErrorActivity", "" + file.getName());
			AppManager.getAppManager().getSettingInfo().setGameDocName(file.getName());
		}
		String url = getIntent().getStringExtra("UPLOAD_LOG_FILE_URL");
		if (url != null && !url.equals("")) {
			AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl(url);
		}
		String logDir = getIntent().getStringExtra("LOG_DIR_NAME");
		if (logDir != null && !logDir.equals("")) {
			AppManager.getAppManager().getSettingInfo().setLogDirName(logDir);
		}
		String logZipName = getIntent().getStringExtra("LOG_ZIP_NAME");
		if (logZipName != null && !logZipName.equals("")) {
			AppManager.getAppManager().getSettingInfo().setLogZipName(logZipName);
		}
		// Called only after the settings are updated, so BaseActivity's setup and getZip both see
		// the new values.
		super.onCreate(savedInstanceState);
		try {
			getZip();
		} catch (IOException e) {
			errorAlert();
			e.printStackTrace();
		}
	}

	/**
	 * Runs after both a successful and a failed upload, so the logs are discarded either way and
	 * the directory is recreated empty.
	 */
	private void delLogDir(final String fileName) {
		File logFile = new File(fileName);
		if (logFile.exists()) {
			FileTools.delete(logFile);
		}
		logFile.mkdirs();
		hideLoading();
		errorAlert();
	}

	private void getZip() throws IOException {

		Log.e("ErrorActivity", "getZip");
		showLoading("正在收集错误日志.....");
		final String logDirName = AppManager.getAppManager().getSettingInfo().getLogDirName();
		// Paths are joined by plain concatenation, so getGameDir must end with a separator for
		// logDirName and zipName to land inside it.
		final String fileName = AppManager.getAppManager().getSettingInfo().getGameDir() + logDirName;
		Log.e("ErrorActivity", "ziping");

		ArrayList<File> files = FileTools.refreshFileList(fileName);
		boolean isOk = false;
		String zipName = AppManager.getAppManager().getSettingInfo().getLogZipName();
		final File zipFile = new File(AppManager.getAppManager().getSettingInfo().getGameDir() + zipName);
		try {
			Log.e("ErrorActivity", "zipFile" + fileName + ".zip");
			ZipUtils.zipFiles(files, zipFile);
			isOk = true;
		} catch (Exception e) {
			isOk = false;
			e.printStackTrace();
		}
		Log.e("ErrorActivity", "isOk=" + isOk);
		Log.e("ErrorActivity", "fileName=" + fileName);
		String url = AppManager.getAppManager().getSettingInfo().getUpLoadFileUrl();
		Map<String, String> p = new HashMap<String, String>();
		// The regex removes all whitespace from the model name, for example "Pixel 4 XL" becomes
		// "Pixel4XL".
		p.put("mobile", Build.MODEL.replaceAll("\\s*", ""));
		// netType stays 0 if the lookup throws, so the net field is still sent.
		int netType = 0;
		try {
			netType = NetTools.getNetConnectionType(this);
		} catch (Exception e) {
		}
		p.put("net", "" + netType);
		// Missing preference keys yield "", so each of these fields is always present, possibly
		// empty.
		p.put("app_v", "" + getValueFromUserDefine("app_v"));
		p.put("res1_v", "" + getValueFromUserDefine("res1_v"));
		p.put("res2_v", "" + getValueFromUserDefine("res2_v"));
		p.put("lib_v", "" + getValueFromUserDefine("lib_v"));
		p.put("os", "" + getValueFromUserDefine("os"));
		p.put("os_v", "" + getValueFromUserDefine("os_v"));
		p.put("cpu_api", "" + getValueFromUserDefine("cpu_api"));
		String passPort = getPassPort();
		// A missing "pp" preference is sent as "-1".
		if (passPort == null) {
			p.put("passport", "-1");
		} else {
			p.put("passport", passPort);
		}

		FormFile formfile = new FormFile(zipFile.getName(), zipFile, "file", "application/octet-stream");
		// The upload is attempted only when zipping reported success and the file is on disk;
		// otherwise the dialog is hidden and the screen closes with the logs kept.
		if (isOk && zipFile.exists()) {
			Log.e("ErrorActivity", "ziping");
			SocketHttpRequester.postAsy(url, p, formfile, new NetCallbackListener<String>() {

				@Override
				public void onFinish(String o) {
					Log.e("ErrorActivity", "onFinish=" + o);
					// The zip is deleted on this callback thread, while delLogDir goes through
					// runOnUiThread because it dismisses a dialog and finishes the activity.
					zipFile.delete();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							delLogDir(fileName);
						}
					});
				}

				@Override
				public void onError(String m) {
					Log.e("ErrorActivity", "onError=" + m);
					zipFile.delete();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							delLogDir(fileName);
						}
					});

				}

				@Override
				public void onCreate(String m) {
					// Only logs; cleanup is left to onFinish and onError.
					Log.e("ErrorActivity", "upLoading.....onCreate=" + m);
				}
			});

		} else {
			hideLoading();
			errorAlert();
		}
	}

	/**
	 * Only finishes the activity; no dialog is shown.
	 */
	private void errorAlert() {
		finish();
	}

	@Override
	public void initGame() {
	}

	private String getPassPort() {
		SharedPreferences ppref = this.getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		return ppref.getString("pp", null);
	}

	private String getValueFromUserDefine(String key) {
		// Reads the same "Cocos2dxPrefsFile" store in private mode as getPassPort, but with "" as
		// the default instead of null.
		SharedPreferences ppref = this.getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		return ppref.getString(key, "");
	}

}
