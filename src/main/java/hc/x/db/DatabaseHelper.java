/*
 * Defines the single task table in pull.db and its column names. DBManager also uses these names
 * as the JSON keys it reads when inserting. SQLiteOpenHelper creates the table on first open and
 * rebuilds it when the version is raised.
 */
package hc.x.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pull.db";// 数据库参数
    private static final int DB_VERSION = 1;
    public static final String TASK_KEY_ID_NAME = "id";
    public static final String TASK_KEY_TASKID_NAME = "taskId";
    public static final String TASK_KEY_TASKMSG_NAME = "taskMsg";
    public static final String TASK_KEY_TIME_NAME = "time";
    public static final String TASK_KEY_TYPE_NAME = "type";
    public static final String TASK_KEY_DONE_NAME = "done";
    public static final String TASK_KEY_TITTLE_NAME = "title";

    public static final String TASK_TABLE_NAME = "task";

    /**
     * taskId, type and time are INTEGER columns even though DBManager inserts them as JSON
     * strings; SQLite's type affinity stores numeric text as integers. done holds the text true or
     * false.
     */
    public static String TASK_TABLE_CREATE_SQL = "CREATE TABLE '" + TASK_TABLE_NAME + "' ("
            + "'" + TASK_KEY_ID_NAME + "'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "'" + TASK_KEY_TASKID_NAME + "'  INTEGER NOT NULL,"
            + "'" + TASK_KEY_TASKMSG_NAME + "'  TEXT NOT NULL,"
            + "'" + TASK_KEY_TITTLE_NAME + "'  TEXT NOT NULL,"
            + "'" + TASK_KEY_TYPE_NAME + "'  INTEGER NOT NULL,"
            + "'" + TASK_KEY_TIME_NAME + "'  INTEGER NOT NULL,"
            + "'" + TASK_KEY_DONE_NAME + "'  TEXT NOT NULL" + ")";


    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TASK_TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored task before recreating the table, so an upgrade loses all rows.
        db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE_NAME);
        onCreate(db);
    }
}
