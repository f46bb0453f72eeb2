/*
 * Static wrappers send messages to the Android log under one shared tag, at error, verbose,
 * warning or info level. Each writes only while AppManager's print-log flag is on, and a null
 * message is logged as the text "null".
 */
package hc.x.tools;

import android.util.Log;

import hc.x.AppManager;

public class DBLog {
	public static String DBLOGTAG = "JAVA-VLOG";
	public static void  e(String msg){
		if(msg==null){
			msg="null";
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.e(DBLOGTAG, msg);
		}
	}
	public static void  v(String msg){
		if(msg==null){
			msg="null";
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.v(DBLOGTAG, msg);
		}
	}
	public static void  w(String msg){
		if(msg==null){
			msg="null";
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.w(DBLOGTAG, msg);
		}
	}
	public static void  i(String msg){
		if(msg==null){
			msg="null";
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.i(DBLOGTAG, msg);
		}
	}
}
