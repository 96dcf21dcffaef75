/*
 * Holds the table name, the download-id column used in every where clause of TasksDataSource, and
 * the CREATE statement that the helper runs once on a new database.
 */
package mathe.asdlibs.database.constants;

/**
 * The task table. Its columns are the keys that Task.convertToContentValues writes and
 * Task.cursorToTask reads.
 */
public class TASKS {
    public static final String TABLE_NAME = "tasks";
    public static final String COLUMN_DownloadID = "download_id";

    /**
     * id is AUTOINCREMENT, so query's ordering by id follows insertion order.
     */
    public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DownloadID + " INTEGER, "
            + "name TEXT, size INTEGER, state INTEGER, url TEXT, percent INTEGER, chunks INTEGER, "
            + "notify INTEGER, resumable INTEGER, save_address TEXT, save_address1 TEXT, "
            + "extension TEXT, priority INTEGER)";
}
