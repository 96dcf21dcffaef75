/*
 * Stores download records as rows of the SQLite table "Catching", opened through MySQLiteHelper,
 * and maps each row to a VideoCash by column position. open must be called before any other
 * method, since every query uses the database field it sets; close releases the helper. Rows are
 * addressed by _id: insert reads the new row back, so the returned object carries its id for later
 * update and delete.
 */
package downloaders.idmaro.com.videodownloder.dummy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CashingDataSource {

  // Database fields
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  /**
   * The order matters: cursorToVedioCash reads columns by index 0 to 7 in exactly this order, so
   * reordering this array shifts every field.
   */
  private String[] allColumns = { "_id","name","path", "url","state","v_id","data","bitt"};

  public CashingDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
    }

  public void close() {
    dbHelper.close();
  }

  /**
   * Returns the new row as read back by its id. SQLiteDatabase.insert returns -1 on failure; the
   * query then finds no row, and reading the empty cursor throws.
   */
  public VideoCash createVideoCash(String Name,String Path,String Url,String State,String VideoId,String data,int extra,String bitmap) {
    ContentValues values = new ContentValues();
    values.put("name", Name);
    values.put("path", Path);
    values.put("url", Url);
    values.put("state", State);
    values.put("v_id", VideoId);
    values.put("data", data);
    values.put("bitt", bitmap);
    long insertId = database.insert("Catching", null,
        values);
    Cursor cursor = database.query("Catching",
        allColumns, "_id" + " = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    VideoCash newVideo = cursorToVedioCash(cursor);
    cursor.close();
    return newVideo;
  }

  public void deleteVedio(VideoCash video) {
    long id = video.getId();
    // Deletes by the object's id; if no row has that id, nothing changes.
    database.delete("Catching", "_id"
        + " = " + id, null);
  }

public void deleteAllVedio() {
	
	    database.delete("Catching", null,null);
}
  /**
   * Writes all seven non-id columns from the object, so any field left null overwrites the stored
   * value with null.
   */
  public void UpdateVedio(VideoCash video) {
	    long id = video.getId();
	    ContentValues values = new ContentValues();
	    values.put("name", video.getName());
	    values.put("path", video.getPath());
	    values.put("url", video.getUrl());
	    values.put("state", video.getState());
	    values.put("v_id", video.getVideoId());
	    values.put("data", video.getData());
	    values.put("bitt", video.getBitmap());
	    database.update("Catching", values, "_id"
	        + " = " + id, null);
	  }

  public ArrayList<VideoCash> getAllVedio() {
    ArrayList<VideoCash> videos = new ArrayList<VideoCash>();

    Cursor cursor = database.query("Catching",
        allColumns, null, null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      VideoCash video = cursorToVedioCash(cursor);
      videos.add(video);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return videos;
  }
  /**
   * Counts rows whose state is not exactly "Complete". Rows with a NULL state are not counted,
   * because SQL's != is never true against NULL.
   */
  public int getCountIncomplete() {
	    Cursor cursor = database.query("Catching",
	        allColumns,"state" +
	        " != '" + "Complete"+"'", null, null, null, null);

	    cursor.moveToFirst();
	    
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	  }

  private VideoCash cursorToVedioCash(Cursor cursor) {
    VideoCash video = new VideoCash();
    video.setId(cursor.getLong(0));
    video.setName(cursor.getString(1));
    video.setPath(cursor.getString(2));
    video.setUrl(cursor.getString(3));
    video.setState(cursor.getString(4));
    video.setVideoId(cursor.getString(5));
    video.setData(cursor.getString(6));
    video.setBitmap(cursor.getString(7));
    return video;
  }
}
