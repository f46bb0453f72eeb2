/*
 * Handles the broadcast sent when a task notification is tapped and brings the app to the front.
 * With no current activity it starts the package's launch activity. Otherwise, on API 11 and above
 * it moves the current activity's task forward; below 11 it relaunches the current activity's
 * class if the app process is not in the foreground.
 */
package hc.x.pull.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import hc.x.AppManager;
import hc.x.pull.obj.TaskObject;
import hc.x.tools.DBLog;

import java.util.List;

public class NotifierReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
    	DBLog.e("onNotifierReceiver..................Pull done.................");
    	// Other actions, and intents without a "task" extra, are ignored.
    	if(intent != null && intent.getAction().equals("hc.x.pull.receiver.success")){
    		if(intent.getSerializableExtra("task")!=null){
    			TaskObject taskOb = (TaskObject) intent.getSerializableExtra("task");
    			System.out.println(taskOb.getTaskMsg());
    			
    		    if (AppManager.getAppManager().getCurActivity() == null) {
    		        Intent myintent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    		        // CLEAR_TOP removes activities above the launch activity when it is already in
    		        // the task.
    		        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        ctx.startActivity(myintent);
    		    } else {
    		    	// On API 11 and above the current activity's task is moved to the front. Below
    		    	// 11, the current activity's class is relaunched unless the app process is
    		    	// already in the foreground.
    		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      		    		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);  
      	    		    int id = AppManager.getAppManager().getCurActivity().getTaskId();
      	    		    // Flag 0 moves the task with no extra options; moveTaskToFront needs the
      	    		    // REORDER_TASKS permission.
      	    		    am.moveTaskToFront(id, 0);
      		    	}else{
      		    		if(!isTopActivity(ctx.getPackageName(), ctx)){
      		    			Intent launchIntent= new Intent(Intent.ACTION_MAIN); 
      		    	        
      		    	        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);      
      		    	        // NEW_TASK is required because the receiver's context is not an
      		    	        // activity.
      		    	        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      		    	        launchIntent.setClass(ctx, AppManager.getAppManager().getCurActivity().getClass());
      		    	        ctx.startActivity(launchIntent); 
      		    		}
      		    	}  		        
    		    }
    		}
    	}    	
    }
    
    // true if the process with the given name is running in the foreground
    private boolean isTopActivity(String packageName,Context context){
    	    ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    	    List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
      	    // An empty process list is treated as not in the foreground.
      	    if(processInfos.size()==0) return false;
    	    for(ActivityManager.RunningAppProcessInfo processInfo : processInfos){
    	    	DBLog.e("~~~"+Integer.toString(processInfo.importance));
    	    	DBLog.e(processInfo.processName);
    		    // Only a process whose name equals the package name, that is the app's default
    		    // process, can match.
    		    if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName))
    		    	return true;
    	    }
    	    return false;
    	}
}
