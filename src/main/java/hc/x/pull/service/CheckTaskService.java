/*
 * Runs a sticky service that, every 20 seconds, looks up tasks due around now and posts the first
 * one through Notifier. On creation it also sets a repeating one-minute wakeup alarm that
 * broadcasts the checktask action to BootReceiver, which starts both services; on destroy it sends
 * the checktask broadcast itself.
 */
package hc.x.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import hc.x.db.DBManager;
import hc.x.pull.obj.TaskObject;
import hc.x.pull.receiver.BootReceiver;
import hc.x.pull.receiver.Notifier;
import hc.x.tools.DBLog;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckTaskService extends Service{
	private Timer timer;
	public static CheckThread checkThread=null;

    TimerTask task = new TimerTask() {
        public void run() {
        	DBLog.v("CheckTaskService TimerTasking");
        	
			// Exceptions are swallowed because an uncaught one would end the Timer's thread and
			// stop every later check.
			try {
				onChecking();
			} catch (Exception e) {
			}
		 }
    };    
    
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		return super.onStartCommand(intent,Service.START_STICKY,startId);
	}
	@Override
    public void onCreate() {
		super.onCreate();
		DBLog.e("CheckTaskService  onCreate");
		
		Intent i = new Intent(this, BootReceiver.class);
		i.setAction("hc.x.pull.receiver.checktask");
		// Request code 0 with an equal intent yields the existing PendingIntent, so a repeated
		// onCreate replaces the alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  

		// ELAPSED_REALTIME_WAKEUP类型的闹钟，在设置的时间到来的时候，闹钟会唤醒系统。 
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 60*1000, sender); 

		timer = new Timer(true); 
		timer.schedule(task, 100, 20000); 
		
	}
	
	private void onChecking() throws Exception {
		DBManager.initDBManager(this);
		
    	// The window runs from five minutes ago to five minutes ahead, in seconds: at now =
    	// 1000000 it matches times strictly between 999700 and 1000300.
    	long curTime = System.currentTimeMillis()/1000-300;
		long nextCheckTime = curTime + 600;
    	DBLog.i("curtime = "+curTime+" nextCheckTime = "+nextCheckTime);
    	// Tasks with time 0 match regardless of the clock, as long as done is the text 'false'.
    	List<TaskObject> ls_taskList = DBManager.getDBManager().getTask2TaskTable("done = 'false' and ((" + "time >" +curTime+" and time < "+nextCheckTime	+ ") or (time == 0)" + ")");
		
		// only the first due task is notified per run
		if (ls_taskList != null) {
			Iterator<TaskObject> it = ls_taskList.iterator();
			if (it.hasNext()) {
				TaskObject task = it.next();
				DBLog.e(task.toString());
				Notifier notifier = new Notifier(this);
				notifier.notify(task);
			}
		} 
	}
	
	@Override
	public void onStart(Intent intent,int startId){
		DBLog.i("CheckTaskService onStart");
	}
	@Override
	public void onDestroy(){
		// The timer is cancelled before the checktask broadcast so this instance stops checking.
		timer.cancel();

		Intent i = new Intent("hc.x.pull.receiver.checktask");
		this.sendBroadcast(i);

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	class CheckThread extends Thread{

		public void run() {
			try {
					while (true) {
						DBLog.e("checking now:"+System.currentTimeMillis()/1000);
						sleep(30000);
					}
			}catch (InterruptedException e) {
				System.out.println("线程中断异常");
			}
		}
	}
	
}
