package downloaders.idmaro.com.videodownloder.dummy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Schema for the Catching table. Every column except _id is not null, so an insert must supply all
 * seven values.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

  public static final String TABLE_Catching = "Catching";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_Path = "path";
  public static final String COLUMN_URL = "url";
  public static final String COLUMN_Name = "name";
  public static final String COLUMN_VideoID = "v_id";
  public static final String COLUMN_data = "data";
  public static final String COLUMN_STATE = "state";
  public static final String COLUMN_Bitmap = "bitt";


  /**
   * Changing the file name starts a fresh, empty database and does not migrate the old one.
   */
  private static final String DATABASE_NAME = "commments.db";
  /**
   * Raising this makes onUpgrade run on existing installs, which drops the table and loses every
   * stored row.
   */
  private static final int DATABASE_VERSION = 1;

  // Database creation sql statement
  private static final String DATABASE_CREATE = "create table "
      + TABLE_Catching + "(" + COLUMN_ID
      + " integer primary key autoincrement," + COLUMN_Name
      + " text not null," 
      + COLUMN_Path+ " text not null," 
      + COLUMN_URL+ " text not null," 
      + COLUMN_STATE+ " text not null,"
      + COLUMN_VideoID+ " text not null," 
      + COLUMN_data+ " text not null,"
      + COLUMN_Bitmap+ " text not null"
      + ");";

  public MySQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(MySQLiteHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_Catching);
    onCreate(db);
  }
}
