/*
 * Stores pulled tasks parsed from JSON in one SQLite task table and marks them done, cancelled or
 * rescheduled. A single lazily created instance serves all callers. initDBManager must set its
 * Context before any other call, because open builds a DatabaseHelper from it. Each task operation
 * opens the database, works through the shared sqLiteDatabase field and closes it again, so
 * nothing stays open between calls. All task operations except cancelData2TaskTable are
 * synchronized on the instance, so one caller's open cannot replace the helper another caller is
 * still using. Rows are keyed by an auto id, and the server's taskId is checked before each
 * insert.
 */
package hc.x.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hc.x.pull.obj.TaskObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
    /**
     * Valid only between open and close. It is set by open and is not cleared by close.
     */
    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper dbHelper;
    private static DBManager dbManager;
    /**
     * Result of the last open; false means the database was opened read-only.
     */
    private boolean isWriteable = true;
    private Context context;

    /**
     * Sets the context on the singleton, creating it if needed. This must run before open.
     */
    public static void initDBManager(Context context){
        DBManager.getDBManager().context = context;
    }
    /**
     * 打开数据库
     */
    public boolean open() {

        // A new helper is made on every open. If the writable database fails, it falls back to
        // read-only, and open() returns false until a later open gets it writable again.
        dbHelper = new DatabaseHelper(context);
        try {

            sqLiteDatabase = dbHelper.getWritableDatabase();
            isWriteable = true;
        } catch (Exception e) {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            isWriteable = false;
        }
        return isWriteable;
    }


    /**
     * 关闭数据库
     */
    public void close() {
        // Closing the helper closes the database it handed out. The helper is dropped so that the
        // next open makes a new one.
        if (dbHelper != null) {

            dbHelper.close();
            dbHelper = null;
        }
    }

    public static DBManager getDBManager() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    /**
     * 往表格里添加数据
     *
     * @param array
     * @return
     * @throws JSONException
     * @throws Exception
     */
    public synchronized boolean insertData2TaskTable(JSONArray array) throws JSONException, Exception {
        // Returns true whenever the array is non-null and open() succeeds, even when rows were
        // skipped as duplicates. A missing field throws JSONException mid-loop, with earlier rows
        // already inserted; the database is closed either way.
        boolean success = false;
        try {
            // Short-circuit evaluation skips open() for a null array. A read-only open skips every
            // insert.
            if (array != null && open()) {
                success = true;
                int i;

                for (i = 0; i < array.length(); i++) {

                    ContentValues cv = new ContentValues();
                    JSONObject jsonObj = array.getJSONObject(i);
                    cv.put(DatabaseHelper.TASK_KEY_TASKID_NAME, jsonObj.getString(DatabaseHelper.TASK_KEY_TASKID_NAME));
                    cv.put(DatabaseHelper.TASK_KEY_TASKMSG_NAME, jsonObj.getString(DatabaseHelper.TASK_KEY_TASKMSG_NAME));
                    cv.put(DatabaseHelper.TASK_KEY_TYPE_NAME, jsonObj.getString(DatabaseHelper.TASK_KEY_TYPE_NAME));
                    cv.put(DatabaseHelper.TASK_KEY_TIME_NAME, jsonObj.getString(DatabaseHelper.TASK_KEY_TIME_NAME));
                    cv.put(DatabaseHelper.TASK_KEY_TITTLE_NAME, jsonObj.getString(DatabaseHelper.TASK_KEY_TITTLE_NAME));
                    // Every new row starts not done. The flag is stored as the text "false" to
                    // match the TEXT done column.
                    cv.put(DatabaseHelper.TASK_KEY_DONE_NAME, "false");
                    // Each row is checked against the table as it stands, including rows inserted
                    // earlier in this same loop, so a taskId repeated inside the array is inserted
                    // only once.
                    if (checkTask2TaskTable(jsonObj.getString(DatabaseHelper.TASK_KEY_TASKID_NAME))) {
                        sqLiteDatabase.insert(DatabaseHelper.TASK_TABLE_NAME, DatabaseHelper.TASK_KEY_ID_NAME, cv);
                    }
                }

            }
        } finally {
            close();
        }
        return success;
    }

    /**
     * 如果有相同的任务ID，则返回false
     *
     * @param key
     * @return
     * @throws Exception
     */
    private boolean checkTask2TaskTable(String key) throws Exception {
        // Returns true when no row has this taskId, which means the caller may insert. It reads
        // the matching rows into TaskObjects only to count them, and the key is bound as a query
        // argument.
        boolean success = true;

        Cursor cursor = sqLiteDatabase.query(DatabaseHelper.TASK_TABLE_NAME, new String[]
                        {DatabaseHelper.TASK_KEY_ID_NAME, DatabaseHelper.TASK_KEY_TASKID_NAME, DatabaseHelper.TASK_KEY_TITTLE_NAME,
                                DatabaseHelper.TASK_KEY_TASKMSG_NAME, DatabaseHelper.TASK_KEY_TYPE_NAME, DatabaseHelper.TASK_KEY_TIME_NAME, DatabaseHelper.TASK_KEY_DONE_NAME},
                DatabaseHelper.TASK_KEY_TASKID_NAME + "=?", new String[]{key}, null, null, null);

        List<TaskObject> taskObjects = new ArrayList<TaskObject>();
        // On an empty result the cursor counts as after the last row, so the loop does not run.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            taskObjects.add(new TaskObject(cursor));
            cursor.moveToNext();
        }
        // 只关闭游标，数据库还要继续用于插入
        cursor.close();
        if (taskObjects.size() >= 1) {
            success = false;
        }
        return success;
    }

    /**
     * 得到任务
     *
     * @param where
     * @return
     * @throws Exception
     */
    public synchronized List<TaskObject> getTask2TaskTable(String where) throws Exception {
        // The where string is used as given, with no bound arguments, and null returns every row.
        // The open result is ignored, so a read-only database is still queried.
        open();

        Cursor cursor = sqLiteDatabase.query(DatabaseHelper.TASK_TABLE_NAME, new String[]
                        {DatabaseHelper.TASK_KEY_ID_NAME, DatabaseHelper.TASK_KEY_TASKID_NAME, DatabaseHelper.TASK_KEY_TITTLE_NAME,
                                DatabaseHelper.TASK_KEY_TASKMSG_NAME, DatabaseHelper.TASK_KEY_TYPE_NAME, DatabaseHelper.TASK_KEY_TIME_NAME, DatabaseHelper.TASK_KEY_DONE_NAME},
                where, null, null, null, null);
        List<TaskObject> taskObjects = new ArrayList<TaskObject>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            taskObjects.add(new TaskObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return taskObjects;
    }

    /**
     * 完成任务
     *
     * @param taskObject
     */
    public synchronized void updateData2TaskTable(TaskObject taskObject) {
        if (open()) {

            // type is parsed again at each comparison. A non-numeric type throws
            // NumberFormatException, and any value other than 1 or 2 changes nothing.
            if (Integer.parseInt(taskObject.getType()) == 1) {
                // Type 1 is one-off: the row is only marked done.
                ContentValues cv = new ContentValues();
                cv.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
                sqLiteDatabase.update(DatabaseHelper.TASK_TABLE_NAME,
                        cv, DatabaseHelper.TASK_KEY_ID_NAME + " = " + taskObject.getId(), null);

            } else if (Integer.parseInt(taskObject.getType()) == 2) {
                ContentValues cv = new ContentValues();
                long time = Long.parseLong(taskObject.getTime());
                // Type 2 repeats: done is cleared and 86400 is added to the stored time, so a time
                // of 1000 becomes 87400.
                time += 24 * 3600;
                cv.put(DatabaseHelper.TASK_KEY_DONE_NAME, "false");
                cv.put(DatabaseHelper.TASK_KEY_TIME_NAME, time);
                sqLiteDatabase.update(DatabaseHelper.TASK_TABLE_NAME,
                        cv, DatabaseHelper.TASK_KEY_ID_NAME + " = " + taskObject.getId(), null);
            }
        }
        // close runs even when open returned false, which releases the read-only helper.
        close();
    }

    /**
     * 完成任务
     *
     * @param taskObject
     */
    public void cancelData2TaskTable(TaskObject taskObject) {
        // Marks the row done by its local auto id without changing its type, so a later
        // updateData2TaskTable call can still reschedule a type 2 task.
        if (open()) {

            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
            sqLiteDatabase.update(DatabaseHelper.TASK_TABLE_NAME,
                    cv, DatabaseHelper.TASK_KEY_ID_NAME + " = " + taskObject.getId(), null);
        }
        close();
    }

    /**
     * 完成任务
     *
     * @param id
     */
    public synchronized void cancelData2TaskTableById(String id) {
        if (open()) {

            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
            // Type -1 makes later updateData2TaskTable calls match neither branch. The id is the
            // server's taskId, bound as an argument, not concatenated.
            cv.put(DatabaseHelper.TASK_KEY_TYPE_NAME, "-1");
            sqLiteDatabase.update(DatabaseHelper.TASK_TABLE_NAME,
                    cv, DatabaseHelper.TASK_KEY_TASKID_NAME + " = ?", new String[]{id});
        }
        close();
    }
}
