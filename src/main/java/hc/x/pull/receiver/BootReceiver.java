/*
 * On any received broadcast, starts CheckTaskService on the first timer tick and PullService on
 * the second, then cancels the timer, so the two services start about 100 ms apart.
 */
package hc.x.pull.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hc.x.pull.service.CheckTaskService;
import hc.x.pull.service.PullService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * onReceive starts the services through startTimer. Its task fires every 100 ms on a daemon Timer.
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Step counter read on the timer thread: 1 starts the check service and advances to 2; 2
	 * starts the pull service and stops the timer.
	 */
	private int count=1;
	private Timer timer;
	/**
	 * Stored by onReceive before startTimer; both start helpers do nothing while it is null.
	 */
	private Context context;
	
	TimerTask task = new TimerTask() { 
		public void run() { 
			switch (count) {
				case 1: 
					startCheckTaskService();
					count++;
					break;
				case 2: 
					startPullService();
					timer.cancel();
					break;
				case 3: 
					startCheckTaskService();
					timer.cancel();
					break;
			}
		} 
	};
	
	private void startCheckTaskService(){
		if(context!=null){
        	Intent intentService=new Intent(context, CheckTaskService.class);
	        context.startService(intentService);
		}
	}
	private void startPullService(){
		if(context!=null){
        	Intent intentService=new Intent(context, PullService.class);
	        context.startService(intentService);
		}
	}
	
	public void startTimer(){
		timer = new Timer(true); 
		timer.schedule(task, 100, 100); 
	}

    @Override
    public void onReceive(Context ctx, Intent intent) {
    	context = ctx;
    	startTimer();
    }
}
