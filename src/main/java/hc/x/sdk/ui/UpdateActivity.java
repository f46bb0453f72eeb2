/*
 * Base activity that decides how to load the native game library before entering the game, and
 * holds wake locks while it is on screen. initGame runs platform setup and then soVersionCheck.
 * That check compares a locally stored library version with one from the activity's meta-data. It
 * then loads the packaged library by name, loads a file from the app's libs directory by path, or
 * first copies the SD card file there on a background thread and checks again. Both load paths end
 * in enterGame.
 */
package hc.x.sdk.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import hc.x.AppManager;
import hc.x.api.CopyFileListener;
import hc.x.api.UpdateImpl;
import hc.x.pojo.UpdateResult;
import hc.x.tools.DBLog;
import hc.x.tools.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class UpdateActivity extends BaseActivity implements UpdateImpl{
	public UpdateResult updateResult;
	public ProgressDialog downloadBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Paired with the releases in onPause and onDestroy; onResume takes the lock again after a
		// pause.
		AppManager.getAppManager().acquireDBWakeLock();
	}
	
	@Override
	public void initGame() {
		initPlatform();
		// Platform setup finishes before soVersionCheck, which in every branch except the copy
		// loads the library and calls enterGame synchronously.
		soVersionCheck();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseDBWakeLock();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().acquireDBWakeLock();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseDBWakeLock();
	}
	/**
	 * 获取应用的版本号
	 * 
	 * @return String
	 */
	public String getVersionName() {
		// Stays "0" when the package lookup throws.
		String versionName = "0";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 比较版本号
	 * 
	 * @param gameVersion
	 * @param apkVersion
	 * @return boolean
	 */

	// 版本号格式：0.1.0
	protected boolean compareVersionString(String gameVersion, String apkVersion) {
		DBLog.e("gameVersion" + gameVersion + "apkVersion" + apkVersion);
		boolean result = false;
		// Only the first three dot-separated parts are compared; fewer parts cause an index error,
		// and a non-numeric part makes parseInt throw.
		String[] gv = gameVersion.split("\\.");
		String[] av = apkVersion.split("\\.");
		// True only when gameVersion is strictly higher. For example, 1.2.10 against 1.2.9 passes
		// on the third part, 1.3.0 against 1.2.9 passes on the second, and equal versions give
		// false.
		if (  (Integer.parseInt(gv[0]) > Integer.parseInt(av[0])   ) ||
		      (Integer.parseInt(gv[0]) == Integer.parseInt(av[0]) && Integer.parseInt(gv[1]) > Integer.parseInt(av[1])) ||
		      (Integer.parseInt(gv[0]) == Integer.parseInt(av[0]) && Integer.parseInt(gv[1]) == Integer.parseInt(av[1]) && Integer.parseInt(gv[2]) > Integer.parseInt(av[2])) 
		) {
			result = true;
		}
		return result;
	}
	
	
	/**
	 * agent 有separate的so时候的 统一检查接口
	 */
	protected void soVersionCheck() {
		String soVersionKey = "DB_SO_VERSION";
		// The version last recorded locally is read from the Cocos2d-x preferences file; when the
		// key is absent it is 0.0.0.
		String soVersionLocal = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE)
				.getString(soVersionKey, "0.0.0");
		ActivityInfo ai = null;
		try {
			ai = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String soVersionDefault = "0.0.0";
		if (ai != null && ai.metaData != null) {
			// The version bundled with the package comes from this activity's meta-data under the
			// same key, falling back to 0.0.0.
			soVersionDefault = ai.metaData.getString(soVersionKey, soVersionDefault);
		}

		// A local version not above the bundled one, such as 0.1.0 against 0.1.0, means the
		// packaged library is loaded by name.
		if (!compareVersionString(soVersionLocal,soVersionDefault)) {
			// 本地记录的so版本不高于包内版本，直接加载系统库
			systemLoadLibrary(AppManager.getAppManager().getSettingInfo()
					.getSoLibName());
		} else{
			// 比较SD卡与包内so的MD5，决定加载或复制
			String soFileName=AppManager.getAppManager().getSettingInfo().getSoFileName();
			// Target path in a libs directory beside the app's files directory; the copy step
			// writes here and the by-path load reads from here.
			String pathInApk=getFilesDir().getAbsolutePath() + File.separatorChar + ".." + File.separatorChar + "libs" + File.separatorChar + soFileName;
			DBLog.e("so pathInApk : "+pathInApk);
			String MD5InApk=FileTools.getFileMD5(pathInApk);
			System.out.println("MD5InApk:"+MD5InApk);
			
			String pathInSDCard=AppManager.getAppManager().getSettingInfo().getGameLibDir()+soFileName;
			DBLog.e("so pathInSDCard : "+pathInSDCard);
			String MD5InSDCard=FileTools.getFileMD5(pathInSDCard);
			System.out.println("MD5InSDCard:"+MD5InSDCard);
			
			// An empty SD card digest leads to loading the packaged library by name.
			if (MD5InSDCard.equals("")) {
				systemLoadLibrary(AppManager.getAppManager().getSettingInfo()
						.getSoLibName());
			}else{
				// Matching digests mean the same file already sits at pathInApk, so it is loaded
				// by absolute path.
				if(MD5InSDCard.equals(MD5InApk)){
					DBLoadLibrary(pathInApk);
				}else{
					// Otherwise the SD card file is copied over pathInApk; the recheck after the
					// copy compares the digests again before loading.
					copySO2AbsolutePath(pathInSDCard,pathInApk);
				}
			}
		}
	}

	/**
	 * 将SD卡中的so复制到指定绝对路径，完成后重新检查并加载
	 */
	protected void copySO2AbsolutePath(String pathInSDCard,String pathInApk) {
		
		// Copying runs off the UI thread; each listener callback posts its work back with
		// runOnUiThread because it touches dialogs.
		new Thread() {
			@Override
			public void run() {
				FileInputStream inputStream=null;
				try {
					inputStream = new FileInputStream(pathInSDCard);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				FileTools.copyFile(inputStream, pathInApk, new CopyFileListener<String>() {

					@Override
					public void update(final long progress, String type) {
						runOnUiThread(new Runnable() {
							public void run() {
								updateCopyProgress(progress);
							}
						});
					}

					@Override
					public void onFinish(String type) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The recheck, and with it the library load, runs only while the
								// copy progress dialog exists.
								if (copyProgress!=null) {
									copyProgress.dismiss();
									soVersionCheck();
								}
							}
						});
					}

					@Override
					public void onError(String type) {
						runOnUiThread(new Runnable() {	
							public void run() {
								// Retry re-runs the whole check, which copies again if the digests
								// still differ; the other button uses endGameOnClickListener.
								confirm(new DialogInterface.OnClickListener(){

									public void onClick(
											DialogInterface dialog,
											int id) {
										soVersionCheck();
										//检查版本号
									}},
							         new endGameOnClickListener(),"错误提示","真不好意思，不小心安装失败了。（请点击重试完成再次安装，如果您有任何疑问请联系我们）",
									"重试","退出");
							}
						});
					}

					@Override
					public void onCreate(final int canReadLength, String value) {
						runOnUiThread(new Runnable() {
							public void run() {
								showCopyProgress(canReadLength);
							}
						});
					}

				});
			}
		}.start();
	}

	/**
	 * 按绝对路径加载so
	 */

	protected void DBLoadLibrary(String soPath) {
		// Loads by absolute path, whereas systemLoadLibrary resolves a library name.
		System.load(soPath);
		enterGame();
	}

	protected void systemLoadLibrary(String libName) {
		System.loadLibrary(libName);
		enterGame();
	}

	/**
	 * 安装指定路径的apk
	 * 
	 * @param filepath
	 */
	protected void installUpdate(String filepath) {
		// 安装新版本
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type lets the system package installer handle the file URI.
		intent.setDataAndType(Uri.fromFile(new File(filepath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}


	public void enterGame(){	
		// Both load methods end here; it takes a separate wake lock from the DB one that the
		// lifecycle methods manage.
		AppManager.getAppManager().acquireWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu keys are consumed, so they do nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
