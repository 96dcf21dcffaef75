/*
 * Keeps download tasks in a SQLite table through one SQLiteOpenHelper, which runs TASKS.SQL_CREATE
 * the first time the database is opened. insert, update and delete write through the writable
 * database. getTaskInfo and getAllTasks both use query, which turns each cursor row into a Task
 * through cursorToTask. Every public method is synchronized on the data source, so calls from
 * different threads run one after another.
 */
package mathe.asdlibs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mathe.asdlibs.database.constants.TASKS;
import mathe.asdlibs.database.elements.Task;

/**
 * The stored download tasks, one row per task, found by download id.
 */
public class TasksDataSource {
    private static final String DATABASE_NAME = "download_tasks.db";
    private static final int DATABASE_VERSION = 1;
    private final SQLiteOpenHelper helper;

    public TasksDataSource(Context context) {
        // The helper opens the file lazily: nothing is created until the first getWritableDatabase
        // or getReadableDatabase call.
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(TASKS.SQL_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores a new task and gives it the row id.
     */
    public synchronized void insert(Task task) {
        // Task.id takes the row id that SQLite assigns; SQLiteDatabase.insert returns -1 when the
        // row cannot be written, and that value is stored as well.
        task.id = (int) helper.getWritableDatabase().insert(TASKS.TABLE_NAME, null, task.convertToContentValues());
    }

    public synchronized void update(Task task) {
        // Rows are matched on download_id, not on the row id, so every row that shares that
        // download id gets the task's values.
        helper.getWritableDatabase().update(TASKS.TABLE_NAME, task.convertToContentValues(),
                TASKS.COLUMN_DownloadID + " = ?", new String[]{String.valueOf(task.getDownloadId())});
    }

    public synchronized void delete(int downloadId) {
        helper.getWritableDatabase().delete(TASKS.TABLE_NAME, TASKS.COLUMN_DownloadID + " = ?",
                new String[]{String.valueOf(downloadId)});
    }

    /**
     * The stored task with this download id, or null.
     */
    public synchronized Task getTaskInfo(int downloadId) {
        List<Task> found = query(TASKS.COLUMN_DownloadID + " = ?", new String[]{String.valueOf(downloadId)});
        // When several rows share the download id, the one with the lowest id comes first, because
        // query sorts by id.
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized List<Task> getAllTasks() {
        return query(null, null);
    }

    private List<Task> query(String selection, String[] args) {
        List<Task> tasks = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TASKS.TABLE_NAME, null, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Task task = new Task();
                task.cursorToTask(cursor);
                tasks.add(task);
            }
        } finally {
            // Closed in finally, so an exception in cursorToTask does not leave the cursor open.
            cursor.close();
        }
        return tasks;
    }
}
