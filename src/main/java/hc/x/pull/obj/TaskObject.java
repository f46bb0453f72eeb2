/*
 * Maps one task-table row to a serializable object. The constructor copies each column of the
 * cursor's current row as a string, so the object stays usable after the cursor moves or closes.
 */
package hc.x.pull.obj;

import android.database.Cursor;

import hc.x.db.DatabaseHelper;

import java.io.Serializable;

/**
 * One row of the task table. Every column is kept as text, as the cursor gives it.
 */
public class TaskObject implements Serializable {
	/**
	 * A fixed id keeps stored tasks readable while the field list stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String taskId;
	private String tittle;
	private String taskMsg;
	private String type;
	private String time;
	private String done;

	/**
	 * Reads the row the cursor stands on.
	 */
	public TaskObject(Cursor cursor) {
		// Each column is looked up by name, so a query lacking any of the seven columns fails here
		// with IllegalArgumentException instead of giving a half-filled task; the cursor must
		// already stand on a row.
		id = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_ID_NAME));
		taskId = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_TASKID_NAME));
		tittle = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_TITTLE_NAME));
		taskMsg = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_TASKMSG_NAME));
		type = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_TYPE_NAME));
		time = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_TIME_NAME));
		done = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.TASK_KEY_DONE_NAME));
	}

	public String getId() {
		return id;
	}
	public String getTaskId() {
		return taskId;
	}
	public String getTittle() {
		return tittle;
	}
	public String getTaskMsg() {
		return taskMsg;
	}
	public String getType() {
		return type;
	}
	public String getTime() {
		return time;
	}

	/**
	 * Labels tittle as "title", and is the only place done is exposed.
	 */
	@Override
	public String toString() {
		return "TaskObject [id=" + id + ", taskId=" + taskId + ", title=" + tittle + ", taskMsg=" + taskMsg
				+ ", type=" + type + ", time=" + time + ", done=" + done + "]";
	}
}
