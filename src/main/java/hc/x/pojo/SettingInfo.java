/*
 * Holds the game's on-device file layout, file names and server endpoints as mutable settings with
 * fixed defaults. Directory paths start empty and are only computed by resetSettingPaths from a
 * base directory plus gameDocName, gameResDirName and the Lib name. setGameDocName and
 * setGameResDirName change those inputs and then call initSetting, which does nothing, so the
 * derived paths change only on the next resetSettingPaths call. getLogFileName depends on gameDir
 * as well. The unzip callback URLs are String.format templates that callers fill in.
 */
package hc.x.pojo;

import android.os.Build;

import java.io.File;

public class SettingInfo {
	
	public static final String TAG = "SettingInfo";

	public  static final String NOMEDIA_FILE_NAME = ".nomedia";
	
	public static final String APK_SAVE_NAME= "dbUpdate.apk";
	
	public static final String SERVER_NAME = "/RxhzwControl/servlet/";
	
	public static final String JSON_CONTROL_IP = "control_ip";

	public static final String RES_VERSION_JSON_NAME="version.json";
	
	public static final String RES_VERSION_2_JSON_NAME="version2.json";
	
	public static final String RES_ZIP_NAME="Resources.zip";
	
	public static final String RES_VERSION_JSON_MEMBER_SIZE="size";
	
	public static final String RES_VERSION_JSON_MEMBER="version";
	
	public static final String GAME_LIB_NAME="Lib";
	
	public static final String GAME_SETCFG_NAME="set.cfg";
	
	/**
	 * setGameDocName changes it, and resetSettingPaths reads it.
	 */
	public String gameDocName="DBZXY";
	
	private String loginActionField="_LoginAction_";
	
	// 控制器的名字
	private String controler="";
	// 游戏资源文件的存储路径
	private String gameResDir="";
	// 游戏文件存储路径
	private String gameDir="";
	// 游戏资源存放的目录名
	private String gameResDirName="Resource";
	// 游戏so文件的存储路径
	private String gameLibDir="";
	// apk下载后存储的文件路径
	private String apkSavePath="";
	//Lib的so文件名
	private String soFileName="libzxy.so";
	//Lib的so库名
	private String soLibName="zxy";
	
	/**
	 * Whitespace-stripped device model, captured once when the instance is created.
	 */
	private String MODEL=Build.MODEL.replaceAll("\\s*", "");
	//从服务器下载的列表文件名
	private String fileListName="list.json";
	//列表json中成员的名字
	private String fileListNameMember="list";
	
	//日志文件名
	private String logFileName="log";
	//upload 服务端的log存储文件夹
	private String logDirName = "log";
	//打包后的文件名
	private String logZipName = "android_crash.zip";
	
	// 客户端连接的大web（主控服）的地址
	private String controlHostUrl = "http://master-server.example/NYControl/";
	// 大web登录日志api地址
	private String controlLoginLogAPI = "servlet/LoginLog3";
	//用户日志文件上传地址
	private String upLoadFileUrl = "http://control-server.example/ZxyControl/LogUpload";
	
	public static final String APK_UPDATE_ACTION = "APK_UPDATE";
	public static final String UPDATE_APP_ACTION= "AppUpdateCheck";

	
	/**
	 * Positional template for String.format: %1$s fills type, %2$s mobile, %3$s platform and %4$s
	 * old_version. The filename parameter is left empty, and info ends the string with no value.
	 */
	private String finishUnzipCBUrl ="http://control-server.example/ZxyControl/servlet/DownloadFinish?type="
		    +"%1$s"+"&mobile="+"%2$s"+"&platform="+"%3$s"+"&filename="+"&old_version="+"%4$s"+"&info=";
	/**
	 * Starts as the same text as finishUnzipCBUrl, and the two differ only if one of their setters
	 * is called.
	 */
	private String beginUnzipCBUrl="http://control-server.example/ZxyControl/servlet/DownloadFinish?type="
		    +"%1$s"+"&mobile="+"%2$s"+"&platform="+"%3$s"+"&filename="+"&old_version="+"%4$s"+"&info=";
	
	//TalkingData 配置
	private String talkingdata_appid_="";
	private String talkingdata_channelid_="";
	
	public SettingInfo(){
		initSetting();
	}

	/**
	 * With path "/sdcard", gameDocName "DBZXY" and the defaults, this gives "/sdcard/DBZXY/",
	 * "/sdcard/DBZXY/Resource/" and "/sdcard/DBZXY/Lib/". A path ending in a separator yields a
	 * doubled separator.
	 */
	public void resetSettingPaths(String path){
		//游戏存储的主目录
		gameDir=path+File.separatorChar+gameDocName+File.separatorChar;
		//游戏资源存放目录
		gameResDir=gameDir+
				gameResDirName+File.separatorChar;
		//游戏so存放目录
		gameLibDir=gameDir+
				GAME_LIB_NAME+File.separatorChar;
		
	}
	
	public String getGameResDir() {
		return gameResDir;
	}

	public String getGameDir() {
		return gameDir;
	}

	public String getGameLibDir() {
		return gameLibDir;
	}

	public String getControler() {
		return controler;
	}

	public void setControler(String c) {
		this.controler = c;
	}



	public String getMODEL() {
		return MODEL;
	}



	public String getApkSavePath() {
		return apkSavePath;
	}
	
	/**
	 * The stored gameDir is not rebuilt here, so resetSettingPaths must be called again for the
	 * new name to take effect.
	 */
	public void setGameDocName(String gameDocName) {
		this.gameDocName = gameDocName;
		initSetting();
	}
	
	

	public String getGameResDirName() {
		return gameResDirName;
	}



	/**
	 * As with the doc name, gameResDir keeps its old value until resetSettingPaths runs again.
	 */
	public void setGameResDirName(String gameResDirName) {
		this.gameResDirName = gameResDirName;
		initSetting();
	}



	public String getSoFileName() {
		return soFileName;
	}



	public void setSoFileName(String soFileName) {
		this.soFileName = soFileName;
	}

	


	public String getSoLibName() {
		return soLibName;
	}



	public void setSoLibName(String soLibName) {
		this.soLibName = soLibName;
	}



	public String getFileListName() {
		return fileListName;
	}



	public void setFileListName(String fileListName) {
		this.fileListName = fileListName;
	}



	public String getFileListNameMember() {
		return fileListNameMember;
	}



	public void setFileListNameMember(String fileListNameMember) {
		this.fileListNameMember = fileListNameMember;
	}
	
	



	public String getLoginActionField() {
		return loginActionField;
	}



	public void setLoginActionField(String actionFiled) {
		this.loginActionField = actionFiled;
	}



	public String getFinishUnzipCBUrl() {
		return finishUnzipCBUrl;
	}



	public void setFinishUnzipCBUrl(String finishUnzipCBUrl) {
		this.finishUnzipCBUrl = finishUnzipCBUrl;
	}



	public String getBeginUnzipCBUrl() {
		return beginUnzipCBUrl;
	}



	public void setBeginUnzipCBUrl(String beginUnzipCBUrl) {
		this.beginUnzipCBUrl = beginUnzipCBUrl;
	}
	





	/**
	 * Both TalkingData values stay "" until their setters are called.
	 */
	public String getTalkingdataAppid() {
		return talkingdata_appid_;
	}
	public String getTalkingdataChannelid() {
		return talkingdata_channelid_;
	}


	private void initSetting() {
		
	}

	/**
	 * Concatenates with no separator and relies on gameDir ending in one, giving
	 * "/sdcard/DBZXY/log" after a reset, or just "log" before any reset.
	 */
	public String getLogFileName() {
		return gameDir+logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public String getUpLoadFileUrl() {
		return upLoadFileUrl;
	}

	public void setUpLoadFileUrl(String upLoadFileUrl) {
		this.upLoadFileUrl = upLoadFileUrl;
	}

	public String getLogZipName() {
		return logZipName;
	}

	public void setLogZipName(String logZipName) {
		this.logZipName = logZipName;
	}

	public String getLogDirName() {
		return logDirName;
	}

	public void setLogDirName(String logDirName) {
		this.logDirName = logDirName;
	}

	public String getControlHostUrl() {
		return controlHostUrl;
	}

	public void setControlHostUrl(String controlHostUrl) {
		this.controlHostUrl = controlHostUrl;
	}

	public String getControlLoginLogAPI() {
		return controlLoginLogAPI;
	}
	
	public void setControlLoginLogAPI(String controlLoginLogAPI) {
		this.controlLoginLogAPI = controlLoginLogAPI;
	}


	public void setTalkingdataAppid(String appid) {
		talkingdata_appid_=appid;
	}

	public void setTalkingdataChannelid(String channelId) {
		talkingdata_channelid_=channelId;
	}

}
