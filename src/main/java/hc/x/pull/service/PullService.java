/*
 * Runs a sticky service that fetches tasks from a server, first after 100 ms and then every five
 * minutes, and stores them through DBManager. Each request carries the highest stored task id and
 * the highest id among tasks of type -1; the JSON reply supplies new tasks, ids to cancel and a cd
 * value. After every fetch, successful or not, it broadcasts the checktask action. On creation it
 * sets a one-minute wakeup alarm broadcasting gettask to BootReceiver, and on destroy it
 * broadcasts gettask.
 */
package hc.x.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import hc.x.api.NetCallbackListener;
import hc.x.db.DBManager;
import hc.x.pull.obj.TaskObject;
import hc.x.pull.receiver.BootReceiver;
import hc.x.tools.DBLog;
import hc.x.tools.NetTools;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends Service{
	public static GetThread getThread=null;
	private Timer timer;
	/**
	 * Starts at one minute in milliseconds and is overwritten by the cd field of each successful
	 * response.
	 */
	private static int cd = 60*1000;

    TimerTask task = new TimerTask() {
        public void run() {
        	DBLog.v("PullService TimerTasking");
        	

        	// No catch here, so a runtime exception thrown by onGeting ends this Timer's thread
        	// and every later scheduled fetch.
        	onGeting();
		 }
    };
    
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		return super.onStartCommand(intent,Service.START_STICKY,startId);
	}

	/**
	 * Sent from both the finish and error callbacks, so it follows every fetch whatever the
	 * outcome.
	 */
	private void finishedOnStart(){
		Intent i = new Intent("hc.x.pull.receiver.checktask");
		this.sendBroadcast(i);
	}
	private void wakeGeting(){
		Intent i = new Intent(this, BootReceiver.class);
		i.setAction("hc.x.pull.receiver.gettask");
		// The gettask action makes this intent differ from CheckTaskService's checktask one, so
		// the two alarms coexist rather than replacing each other.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
		
		// ELAPSED_REALTIME_WAKEUP类型的闹钟，在设置的时间到来的时候，闹钟会唤醒系统。 
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 60*1000, sender); 
	}

    @Override 
    public void onCreate() { 
    	super.onCreate(); 
		DBLog.e("Pull  onCreate");
		
		wakeGeting();
		
    	timer = new Timer(true); 
    	timer.schedule(task, 100, 300000);
    }

	private long getMaxIdTask() {
		List<TaskObject> ls_taskList = null;
		TaskObject taskVal = null;
		try{
			// The IN subquery keeps rows whose taskId equals the table's maximum; the loop keeps
			// the last row returned, and an empty result or a query exception gives 0.
			ls_taskList = DBManager
					.getDBManager()
					.getTask2TaskTable(
							("taskId"
									+ " IN (SELECT max("
									+ "taskId"
									+ ") FROM " + "task"+ ")"));
		}catch(Exception ex){
			
		}
		if (ls_taskList != null) {
			for (Iterator<TaskObject> it = ls_taskList.iterator(); it.hasNext();) {
				taskVal = it.next();
			}
		}
		
		// Long.parseLong throws NumberFormatException if the stored id is not numeric.
		return taskVal == null ? 0 : Long.parseLong(taskVal.getTaskId());
	}
	
	private long getMaxIdTaskCanceled() {
		List<TaskObject> ls_taskList = null;
		TaskObject taskVal = null;
		try{
			// Like getMaxIdTask, but the maximum is taken only over rows with type -1; with no
			// such rows the result is 0.
			ls_taskList = DBManager
					.getDBManager()
					.getTask2TaskTable(
							("taskId"
									+ " IN (SELECT max("
									+ "taskId"
									+ ") FROM " + "task"+ " where "
									+"type"
									+ " = -1)"));
		}catch(Exception ex){
			
		}
		if (ls_taskList != null) {
			for (Iterator<TaskObject> it = ls_taskList.iterator(); it.hasNext();) {
				taskVal = it.next();
			}
		}
		
		return taskVal == null ? 0 : Long.parseLong(taskVal.getTaskId());
	}
	
	private void onGeting(){
    	// initDBManager must run before the two lookups, which call getDBManager.
    	DBManager.initDBManager(this);
    	long taskId = getMaxIdTask();
		
		long ctaskId = getMaxIdTaskCanceled();
		
		String pname = this.getPackageName();
		// With max id 42, package p, passport u and cancelled max id 7, the query part reads
		// ?taskId=42&packName=p&userId=u&ctaskId=7.
		String url = getHost()+"/db_common/push/android/push?taskId="+taskId+"&packName="+pname+"&userId="+this.getPassport()+"&ctaskId="+ctaskId;
		DBLog.e("url = "+url);
		
		NetTools.defaultHttpGetAsy(url,new NetCallbackListener<String>(){

			@Override
			public void onCreate(String message) {
			}

			@Override
			public void onFinish(String response) {
				try {
					JSONObject jsobj = new JSONObject(response);
					JSONArray jsarr;

					DBLog.e(response);
					
					DBManager.initDBManager(PullService.this);
					// Insert failures are swallowed so the cancel list and cd are still processed.
					try{
					    DBManager.getDBManager().insertData2TaskTable(jsobj.getJSONArray("taskList"));
					}catch(Exception ex){
						}
					    
					    // A missing cancelList throws JSONException, which skips the cancellations
					    // and the cd update but still reaches finally.
					    jsarr = jsobj.getJSONArray("cancelList");
					    for(int i =0;i<jsarr.length();i++)
					    {
					    	int cancelid=jsarr.getInt(i);
					        // Each integer id is passed to cancelData2TaskTableById as its decimal
					        // string.
					        DBManager.getDBManager().cancelData2TaskTableById(cancelid+"");
					    }
					    // cd is read only after every cancellation has been applied.
					    cd = jsobj.getInt("cd");	
							  
					    
					    
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
			    	finishedOnStart();
				}
					
			}

			@Override
			public void onError(String message) {
				finishedOnStart();
			}
			
		});	
		
	}
	
	@Override
	public void onStart(Intent intent,int startId){
		DBLog.e("Pull onStart");
		
	}
	@Override
	public void onDestroy(){
		timer.cancel();
		Intent i = new Intent("hc.x.pull.receiver.gettask");
		this.sendBroadcast(i);

		super.onDestroy();
		DBLog.e("pull onDestroy");
	}
    private String getHost() {
        SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile",
    			Context.MODE_PRIVATE);
    	
        return prefs.getString("SETTINGS_PULL_HOST",	"");
    }
    
    private String getPassport() {
        SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile",
    			Context.MODE_PRIVATE);
    	
        // The value stored under pp is sent as the userId parameter; it is empty when unset.
        return prefs.getString("pp",	"");
    }
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	class GetThread extends Thread{

		public void run() {
			try {
					while (true) {
						onGeting();
						
						DBLog.e("pulling now:"+System.currentTimeMillis()/1000);
						sleep(60000);
					}
			}catch (InterruptedException e) {
				System.out.println("\u951f\u7aed\u7b79\u62f7\u951f\u53eb\u8bb9\u62f7\u951f\u5c4a\u5e38");
			}
		}
	}
	
}
