/*
 * Collects a login report for one session as a flat string map, which getUrlParm builds by calling
 * every getter in turn. The version getters re-read the Cocos2dx preferences file on each call and
 * overwrite their cached field, and getP_name does the same with AppManager's platform info. The
 * GameAcitivity given to the constructor backs the preference reads and the network lookup. A null
 * activity makes the preference reads throw, while getNet reports "0".
 */
package hc.x.pojo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import hc.x.AppManager;
import hc.x.ndk.api.DBJNIInterface;
import hc.x.sdk.ui.GameAcitivity;
import hc.x.tools.NetTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginLogObj {

	/**
	 * Never reassigned, so the report's os value is always "2".
	 */
	private String os="2";
	private String apk_ver="";
	private String so_ver="";
	private String res1_ver="";
	private String res2_ver="";
	
	private String p_name="";
	private String uid="";
	private String state="";
	

	private GameAcitivity game=null;
	
	public LoginLogObj(GameAcitivity g,String userid){
		uid=userid;
		game=g;
	}
	
	public String getTime() {
		
		 // A new formatter is built on each call in the device's default time zone, giving a
		 // 19-character stamp with no zone suffix.
		 SimpleDateFormat formatter = new SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");     
	     Date   curDate   =  new Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}
	public String getOs() {
		return os;
	}
	public String getApk_ver() {
		// A key that is absent from the preferences file yields "", so a missing version is sent
		// as an empty string.
		apk_ver=getValueFromUserDefine("app_v");
		return apk_ver;
	}
	public String getSo_ver() {
		so_ver=getValueFromUserDefine("lib_v");
		return so_ver;
	}
	public String getRes1_ver() {
		res1_ver=getValueFromUserDefine("res1_v");
		return res1_ver;
	}
	public String getRes2_ver() {
		res2_ver=getValueFromUserDefine("res2_v");
		return res2_ver;
	}
	public String getP_name() {
		p_name=AppManager.getAppManager().getPlatformInfo().getName();
		return p_name;
	}
	public String getNet() {
		int net_=0;
		
		try{
			// Any exception here, including one from a null activity, leaves net_ at 0, so the
			// result is "0" rather than an error.
			net_=NetTools.getNetConnectionType(game);
		}
		catch (Exception e) {
		}
		
		
		return String.valueOf(net_);
	}
	
	public String getImei() {
		return DBJNIInterface.getPhoneIMEI();
	}
	public String getMac() {
		return DBJNIInterface.getPhoneMAC();
	}
	public String getModel() {
		// The pattern \s* removes all whitespace, so a model "Pixel 7 Pro" becomes "Pixel7Pro".
		return Build.MODEL.replaceAll("\\s*", "");
	}
	public String getIsp() {
		return String.valueOf(DBJNIInterface.getPhoneIMSI());
	}

	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * Derived on each call: "0" when uid is null or empty, otherwise "1".
	 */
	public String getState() {
		state="1";
		if((uid==null) || ("".equals(uid))){
			state="0";
		}
		return state;
	}

	private String getValueFromUserDefine(String key){
		// Reads the preferences file Cocos2dx uses for its user defaults, in private mode.
		SharedPreferences read=  game.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		
		return read.getString(key, "");
	}
	/**
	 * Returns a fresh map with 14 keys on each call, so callers may modify it; the "imsi" value
	 * comes from getIsp.
	 */
	public Map<String, String> getUrlParm(){
		Map<String, String> s=new HashMap<String, String>();
		
		s.put("t", this.getTime());
		s.put("os", this.getOs());
		s.put("apk_ver", this.getApk_ver());
		s.put("so_ver", this.getSo_ver());
		s.put("res1_ver", this.getRes1_ver());
		s.put("res2_ver", this.getRes2_ver());
		s.put("p_name", this.getP_name());
		s.put("net", this.getNet());
		s.put("imei", this.getImei());
		s.put("mac", this.getMac());
		s.put("model", this.getModel());
		s.put("imsi", this.getIsp());
		s.put("uid", this.getUid());
		s.put("state", this.getState());
		return s;
	}
	
	

}
