/*
 * Builds and posts a status-bar notification for a task, taking icon, sound and vibrate settings
 * from the Cocos2dxPrefsFile preferences, then updates the task through DBManager. Tapping the
 * notification sends the hc.x.pull.receiver.success broadcast carrying the task as the
 * serializable extra "task".
 */
package hc.x.pull.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import hc.x.R;
import hc.x.db.DBManager;
import hc.x.pull.obj.TaskObject;
import hc.x.tools.DBLog;

import java.util.Random;

public class Notifier {
	// Random number generator for notification ids
	private static final Random random = new Random(System.currentTimeMillis());

	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;

	private Context context;

	public Notifier(Context c) {
		context = c;
		sharedPrefs = context.getSharedPreferences("Cocos2dxPrefsFile",
				Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	public void notify(TaskObject task) {
		DBLog.i("notify &task = "+task.toString());
		if (isNotificationEnabled()) {

			Notification notification = new Notification(
					getNotificationIcon(), task.getTaskMsg(),
					System.currentTimeMillis());

			// to set some specific "flags" for notifications:
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Lights are always on; sound and vibration are added only when their settings are
			// true or absent, since both default to true.
			int defaults = 0;
			defaults |= Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotificationVibrateEnabled()) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.defaults = defaults;

			// broadcast sent when the user clicks the notification
			Intent segueIntent = new Intent("hc.x.pull.receiver.success");
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", task);
			segueIntent.putExtras(bundle);
			// The action was already set by the constructor, so types below 1000 get the same
			// action again; a type that is not a number throws NumberFormatException here, before
			// anything is posted.
			if (Integer.parseInt(task.getType())<1000) {
				segueIntent.setAction("hc.x.pull.receiver.success");
			}

			// Every notification uses this same request code and an intent with the same action,
			// so FLAG_UPDATE_CURRENT replaces the stored extras; tapping an older notification
			// delivers the newest task.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					R.string.app_name, segueIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, task.getTittle(),
					task.getTaskMsg(), contentIntent);

			// A random id keeps earlier notifications on screen instead of replacing them; two
			// equal draws would replace one.
			notificationManager.notify(random.nextInt(), notification);

			
			DBManager.initDBManager(context);
			// The database update happens only after the notification has been posted.
			DBManager.getDBManager().updateData2TaskTable(task);
			
		} else {
			DBLog.e("Notificaitons disabled.");
		}
	}

	/**
	 * Falls back to the bundled notification icon when no NOTIFICATION_ICON value is stored.
	 */
	private int getNotificationIcon() {
		return sharedPrefs.getInt("NOTIFICATION_ICON",
				R.drawable.notification_icon);
	}

	private boolean isNotificationEnabled() {
		return true;
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

	private boolean isNotificationToastEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", false);
	}
}
