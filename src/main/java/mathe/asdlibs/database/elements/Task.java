/*
 * Holds one download record and converts it to and from SQLite ContentValues and Cursor rows,
 * JSON, a FileDownloadTransferModel and a Parcel. downloadId is worked out lazily from the url and
 * its default save path, and is filled in before a row is written. getInfo runs getTaskFileInfo on
 * a background thread, which sends the stored headers and WebView cookies through FillHeader and
 * overwrites size and extension; the result then goes to an InfoListener on the main looper. The
 * speed fields are shared by markStartDownload, calcAverageSpeed and calcSpeed, and averaging
 * needs markStartDownload to run first.
 */
package mathe.asdlibs.database.elements;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mathe.asdlibs.Utils.helper.FileUtils;
import mathe.asdlibs.database.FileDownloadHeader;
import mathe.asdlibs.database.FileDownloadTransferModel;
import mathe.asdlibs.database.constants.TASKS;
import mathe.asdlibs.report.listener.DownloadManagerListenerModerator;
import mathe.asdlibs.report.listener.InfoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {

    /**
     * Database row key; 0 means the record has no stored id yet, so convertToContentValues leaves
     * the column out.
     */
    public int id;
    /**
     * Derived from url and the default save path by getDownloadId; 0 means not yet computed.
     */
    public int downloadId;
    public String name;
    public long size;
    public int state;
    public String url;
    /**
     * Read by getSoFar as a whole-number share of size, so progress has a resolution of one
     * percent.
     */
    public int percent;
    public int chunks;
    public boolean notify, resumable;
    /**
     * save_address1 is the folder that share joins with name, using "/", to find the saved file.
     */
    public String save_address ,save_address1;
    public String extension;
    public boolean priority;
    public DownloadManagerListenerModerator listenr;
    public String massege ="";
    /**
     * Built on the first getOverEvent call and reused by every later one.
     */
    private Runnable cacheRunnable;
    public Bitmap thumbnail;

    /**
     * Blank record with notify and resumable on and extension "mp4"; downloadId stays 0 until
     * getDownloadId runs.
     */
    public Task() {
        id = 0;
        name = "";
        size = 0;
        state = 0;
        url = "";
        percent = 0;
        chunks= 0;
        notify = true;
        resumable = true;
        save_address = "";
        save_address1 = "";
        extension = "mp4";
        priority = false;
    }

    /**
     * id and percent start at 0, so the task counts as new and not yet started.
     */
    public Task(long size, String name,String url, int state,int chuncks ,String save_address, String save_address1,boolean priority,String extension, DownloadManagerListenerModerator listenr){
        id = 0;
        this.name = name;
        this.size = size;
        this.state = state;
        this.url = url;
        this.percent = 0;
        this.chunks = chuncks;
        this.notify = true;
        this.resumable = true;
        this.save_address = save_address;
        this.save_address1 = save_address1;
        this.extension = extension;
        this.priority = priority;
        this.listenr = listenr;

    }


    /**
     * Copies the persisted fields only; downloadId, listener, tags, headers and speed state keep
     * their defaults.
     */
    public Task(FileDownloadTransferModel model) {
        id = model.id;
        name = model.name;
        size = model.size;
        state = model.state;
        url = model.url;
        percent = model.percent;
        chunks = model.chunks;
        notify = model.notify;
        resumable = model.resumable;
        save_address = model.save_address;
        save_address1 = model.save_address1;
        extension = model.extension;
        priority = model.priority;

    }
    /**
     * Same copy as the model constructor but into this instance, keeping listener, tags, headers
     * and speed state, and returns this for chaining.
     */
    public Task TaskUpdate(FileDownloadTransferModel model){
        id = model.id;
        name = model.name;
        size = model.size;
        state = model.state;
        url = model.url;
        percent = model.percent;
        chunks = model.chunks;
        notify = model.notify;
        resumable = model.resumable;
        save_address = model.save_address;
        save_address1 = model.save_address1;
        extension = model.extension;
        priority = model.priority;

        return this;
    }

    /**
     * Column names here must match the ones cursorToTask reads back; downloadId is computed first
     * when still 0, and it stays 0 if url is empty.
     */
    public ContentValues convertToContentValues() {
        ContentValues contentValues = new ContentValues();

        if (id != 0)
            contentValues.put("id", id);

        if (downloadId == 0)
            getDownloadId();
        contentValues.put(TASKS.COLUMN_DownloadID, downloadId);

        contentValues.put("name", name);
        contentValues.put("size", size);
        contentValues.put("state", state);
        contentValues.put("url", url);

        contentValues.put("percent", percent);
        contentValues.put("chunks", chunks);

        // Booleans go in through ContentValues and come back in cursorToTask as integers tested
        // with > 0.
        contentValues.put("notify", notify);
        contentValues.put("resumable", resumable);
        contentValues.put("save_address", save_address);
        contentValues.put("save_address1", save_address1);
        contentValues.put("extension", extension);
        contentValues.put("priority", priority);
        return contentValues;
    }

    /**
     * Reads the current row of the cursor; the caller must have moved it onto a row whose columns
     * match those written by convertToContentValues.
     */
    public void cursorToTask(Cursor cursor) {
        Log.d("dd",cursor.toString());
        id = cursor.getInt(cursor.getColumnIndex("id"));
        downloadId = cursor.getInt(cursor.getColumnIndex(TASKS.COLUMN_DownloadID));
        name = cursor.getString(cursor.getColumnIndex("name"));
        size = cursor.getLong(cursor.getColumnIndex("size"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
        url = cursor.getString(cursor.getColumnIndex("url"));

        percent = cursor.getInt(cursor.getColumnIndex("percent"));
        chunks = cursor.getInt(cursor.getColumnIndex("chunks"));

        // Any positive stored integer becomes true, and 0 becomes false.
        notify = cursor.getInt(cursor.getColumnIndex("notify")) > 0;
        resumable = cursor.getInt(cursor.getColumnIndex("resumable")) > 0;
        save_address = cursor.getString(cursor.getColumnIndex("save_address"));
        save_address1 = cursor.getString(cursor.getColumnIndex("save_address1"));
        extension = cursor.getString(cursor.getColumnIndex("extension"));
        priority = cursor.getInt(cursor.getColumnIndex("priority")) > 0;

    }

    /**
     * Speed state: minIntervalUpdateSpeed is the minimum gap in milliseconds between samples in
     * calcSpeed, the lastCalc fields hold the previous sample, and speed is in bytes per
     * millisecond.
     */
    private long minIntervalUpdateSpeed = 1000L;
    private long lastCalcSpeedSofar;
    private long lastCalcSpeedSofarTime;
    private int speed;
    private long startDownloadTime, startDownloadSofar;
    /**
     * Rebuilds tasks through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public Parcel in;
    private Parcel source;
    private Task task ;
    /**
     * Fields are read in a fixed order that begins with save_address1; anything writing the parcel
     * must use exactly this order and these types, or every later value shifts. The first
     * assignment of minIntervalUpdateSpeed is replaced by the parcel value.
     */
    protected Task(Parcel in) {
        minIntervalUpdateSpeed = 1000L;
        save_address1 = in.readString();
        listenr = (DownloadManagerListenerModerator) in.readValue(DownloadManagerListenerModerator.class.getClassLoader());
        id = in.readInt();
        name = in.readString();
        size = in.readLong();
        state = in.readInt();
        url = in.readString();
        percent = in.readInt();
        chunks = in.readInt();
        notify = in.readByte() != 0;
        resumable = in.readByte() != 0;
        save_address = in.readString();
        extension = in.readString();
        priority = in.readByte() != 0;
        tag = in.readValue(Object.class.getClassLoader());
        keyedTags = in.readSparseArray(Object.class.getClassLoader());
        header = in.readParcelable(FileDownloadHeader.class.getClassLoader());
        downloadId = in.readInt();
        speed = in.readInt();
        startDownloadTime = in.readLong();
        lastCalcSpeedSofar = in.readLong();
        lastCalcSpeedSofarTime = in.readLong();
        minIntervalUpdateSpeed = in.readLong();
        startDownloadSofar = in.readLong();
        isMarkedAdded2List = in.readByte() != 0;
    }
    public void share(Context activity){

        Uri uri = Uri.fromFile(new File(save_address1+"/"+name));
        Intent intent = new Intent(Intent.ACTION_SEND,uri);
        intent.setDataAndType(uri, "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, "Share video using"));
    }
    // extra fields for internal engine.
    private Object tag;
    /**
     * Created with capacity 2 on the first keyed setTag call.
     */
    private SparseArray<Object> keyedTags;
    private InfoListener infoListener;


    /**
     * Single untyped tag, separate from the keyed tags.
     */
    public Task setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Task setTag(int key, Object tag) {
        if (keyedTags == null) keyedTags = new SparseArray<>(2);
        keyedTags.put(key, tag);
        return this;
    }

    /**
     * Uses the same keys as convertToContentValues except downloadId; a JSONException is only
     * logged, so a partly filled object can be returned.
     */
    public JSONObject toJsonObject(){
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("id",id).put("name",name).put("size",size).put("state",state).
                    put("url",url).put("percent",percent).put("chunks",chunks).put("notify",notify).
                    put("resumable",resumable).put("save_address",save_address).put("save_address1",save_address1).
                    put("extension",extension).put("priority",priority);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataObject;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns null when no keyed tag has ever been set, as well as when the key is absent.
     */
    public Object getTag(int key) {
        return keyedTags == null ? null : keyedTags.get(key);
    }


    // start : public with file downloader.
    // create dir and file parent dir.
    private void _checkFile(String path) {
        // Creates the parent folders only when neither the file nor its parent exists yet.
        File f = new File(path);
        if (f.exists() || f.getParentFile().exists()) return;

        f.getParentFile().mkdirs();
    }

    // header
    private FileDownloadHeader header;
    /**
     * Guards the lazy creation of header so that concurrent callers create it once.
     */
    private  final Object headerCreateLock = new Object();

    /**
     * Creates the header container on first use, so callers need no setup first.
     */
    public Task addHeader(String name, String value) {
        checkAndCreateHeader();
        header.add(name, value);
        return this;
    }

    FileDownloadHeader getHeader() {
        return header;
    }

    /**
     * Double-checked creation: the check under the lock stops a second thread from replacing a
     * header that was just created.
     */
    private void checkAndCreateHeader() {
        if (header == null) {
            // when need to use header, must be init.
            synchronized (headerCreateLock) {
                if (header == null) header = new FileDownloadHeader();
            }
        }
    }


    /**
     * With no header yet there is nothing to remove, so it returns without creating one.
     */
    public Task removeAllHeaders(String name) {
        if (header == null) {
            synchronized (headerCreateLock) {
                if (header == null) return this;
            }
        } else {
            header.removeAll(name);
        }
        return this;
    }

    /**
     * Volatile so that a change made on one thread is seen by readers on other threads.
     */
    private volatile boolean isMarkedAdded2List = false;

    void markAdded2List() {
        isMarkedAdded2List = true;
    }

    void clearMarkAdded2List() {
        isMarkedAdded2List = false;
    }

    boolean isMarkedAdded2List() {
        return isMarkedAdded2List;
    }

    // end : public with file downloader

    // start: with directly download.
    public int getDownloadId() {
        // Once nonzero, the id is cached and never recomputed.
        if (this.downloadId!=0) return this.downloadId;

        final String path = createPath(url);
        // An empty url gives 0, and 0 is not cached, so the next call tries again.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) return 0;
        // Math.abs makes the id non-negative except for Integer.MIN_VALUE, which abs returns
        // unchanged.
        this.downloadId = Math.abs(FileUtils.generateId(this.url, path));

        return this.downloadId;
    }

    /**
     * Enables WebView cookies, syncs the store, then looks up the cookies for url and puts them on
     * the connection as a request property.
     */
    public void  SupportCooki(HttpURLConnection urldownload){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();

        String cookie = null;
        if (cookie == null) {
            cookie = cookieManager.getCookie(url);
            Log.e("3131313131313131", "313131313131313313131");
        }

        if (cookie == null) {
            cookie = CookieManager.getInstance().getCookie(url);
            Log.e("323232323232332", "323232322323232323");
        }

        // The cookie is also kept in header, so FillHeader's header loop sets it on the connection
        // again.
        if (cookie != null)
            addHeader("Cookie", cookie);

        urldownload.setRequestProperty("Cookie", cookie);
    }
    /**
     * Request properties must be set before the connection connects, so this runs right after
     * openConnection. namesAndValues alternates name and value, so a length of 4 gives the pairs
     * (0,1) and (2,3).
     */
    public void FillHeader(HttpURLConnection urldownload ){
            SupportCooki(urldownload);
        if(header != null) {
            String[] namesAndValues = header.getNamesAndValues();
            for (int i = 0; i < namesAndValues.length / 2; i++)
                urldownload.setRequestProperty(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
    }
    /**
     * Keeps the listener, runs the size lookup on a minimum-priority thread and posts the result
     * to the main looper, so OnDownloadInfo runs on the UI thread.
     */
    public void getInfo(InfoListener listener) {
        infoListener =listener;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Message message = new Message();
                message.what = 120;
                message.obj = getTaskFileInfo();

                // deliver the result on the main thread
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {

                        // 120 is the code this method gives the info message.
                        if (msg.what == 120) {

                            if (infoListener != null) {
                                // Index 0 holds the Long size (null on failure) and index 1 holds
                                // the Boolean success flag.
                                infoListener.OnDownloadInfo(Task.this,((Long) ((Object[]) msg.obj)[0]),((Boolean) ((Object[]) msg.obj)[1]));
                            }
                        }
                    }
                }.sendMessage(message);
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        // A failure to start is only logged, and the listener is then never called.
        try{
            thread.start();
        }
        catch (java.lang.IllegalThreadStateException ex){ex.printStackTrace();}
    }

    /**
     * Returns {Long size, Boolean true} on success or {null, false} on any URL or I/O error, or
     * when the server sends no length. It also overwrites the size and extension fields.
     */
    private Object [] getTaskFileInfo(){

        Object [] returnedData =null;
        try {
            URL  u =new URL(url);
            Log.e("ZZZZZZZZZZZZZZZZ","ZZZZZZZZZZZZZZZZZ"+u);
            try {
                Log.e("XXXXXXXXXXXXXXXXXXXX","XXXXXXXXXXXXXXXXXX");
                // Headers and cookies are applied before getContentLengthLong, which is the first
                // call that connects.
                HttpURLConnection urld = (HttpURLConnection) u.openConnection();
                FillHeader(urld);
                if(urld == null)
                {
                    Log.d("Exception","openConnection");
                    returnedData =  new Object[] {null,false};
                }else if (urld != null){
                    //size, -1 when the server sends no length: the lookup then fails
                    size = urld.getContentLengthLong();
                    // The length has already been read, so the connection is released without
                    // reading the body.
                    urld.disconnect();
                    //type
                    extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    // For example, a length of 5000 gives {5000L, true}, and -1 gives {null,
                    // false} while the size field keeps -1.
                    returnedData = size < 0 ? new Object[] {null,false} : new Object[] {size,true};
                } else{
                    Log.d("Exception","connectionError");
                    returnedData =  new Object[] {null,false};
                }
            }
            catch (MalformedURLException malformedException){
                malformedException.printStackTrace();
                Log.d("Exception","urlInvalid");
                returnedData =  new Object[] {null,false};}
            catch (IOException ioException){ioException.printStackTrace();
                Log.d("Exception","openConnection");
                returnedData =  new Object[] {null,false};
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("Exception","urlInvalid");
            returnedData =  new Object[] {null,false};
        }

       return returnedData;
    }

    /**
     * Null for an empty url; otherwise FileUtils gives the default save path, which getDownloadId
     * feeds into the id.
     */
    public String createPath(String url) {
        if (TextUtils.isEmpty(url)) return null;

        return FileUtils.getDefaultSaveFilePath(url);
    }

    public int getStatus() {
        return state;
    }

    public long getTotal() {
        return size;
    }

    /**
     * For example, size 2000 and percent 25 give 2000 * 0.25 = 500 bytes.
     */
    public long getSoFar() {
        return (long) (size * (percent / 100.0));
    }

    public String generateEventId() {
        return toString();
    }

    @Override
    public String toString() {
        // Formats as downloadId@identity string; calling it also computes and caches downloadId.
        return String.format("%d@%s", getDownloadId(), super.toString());
    }

    FileDownloadEvent getIngEvent() {
        return new FileDownloadEvent(this);
    }
    /**
     * Always true.
     */
    public boolean isSyncCallback() {
        return true;
    }
    public FileDownloadEvent getOverEvent() {
        return new FileDownloadEvent(this).callback(_getOverCallback());
    }

    /**
     * The callback does nothing and is created once, then shared by every over event.
     */
    private Runnable _getOverCallback() {
        if (cacheRunnable != null) return cacheRunnable;

        cacheRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        return cacheRunnable;
    }

    /**
     * With lastCalcSpeedSofarTime at 0, the next calcSpeed only records a baseline sample.
     */
    public void resetSpeed() {
        speed = 0;
        lastCalcSpeedSofarTime = 0;
    }

    /**
     * Records the bytes already downloaded as the starting amount for averaging.
     */
    public void markStartDownload() {
        // uptimeMillis does not count deep sleep, so time spent suspended does not lower the
        // average.
        startDownloadTime = SystemClock.uptimeMillis();
        startDownloadSofar = getSoFar();
    }

    public void calcAverageSpeed(long current) {
        // Averages only after markStartDownload has stored a start time and a non-zero start
        // amount; with nothing downloaded at the mark the speed is left unchanged.
        if (startDownloadTime > 0 && startDownloadSofar > 0) {
            // For example, a start amount of 1000, current 51000 and 10000 ms elapsed give 50000 /
            // 10000 = 5 bytes per millisecond.
            long byteSpeed = current - startDownloadSofar;
            lastCalcSpeedSofarTime = 0;
            // reset the lastCalcTime, make the next average time start correct.

            long time = SystemClock.uptimeMillis() - startDownloadTime;
            if (time <= 0) {
                // the time is too short, so, can't get a average speed.
                speed = (int) byteSpeed;
            } else {
                speed = (int) (byteSpeed / time);
            }
        }
    }

    /**
     * The first call, or the first after resetSpeed, only records a baseline. Later calls compute
     * once minIntervalUpdateSpeed has passed, or sooner while speed is still 0. For example, 10000
     * bytes then 30000 bytes 1000 ms later give 20 bytes per millisecond.
     */
    public void calcSpeed(long sofar) {
        // A non-positive interval turns speed sampling off entirely.
        if (minIntervalUpdateSpeed <= 0) return;

        boolean doCalc = false;
        if (lastCalcSpeedSofarTime == 0) {
            doCalc = true;
        } else {
            long read = SystemClock.uptimeMillis() - lastCalcSpeedSofarTime;

            if (read >= minIntervalUpdateSpeed || (speed == 0 && read > 0)) {
                // ensure first published into speed > 0.
                speed = (int) ((sofar - lastCalcSpeedSofar) / read);
                // If sofar is lower than the last sample, the negative result is clamped to 0.
                speed = Math.max(0, speed);

                doCalc = true;
            }
        }

        // The baseline moves only when a sample is taken, so bytes between samples build up into
        // the next one.
        if (doCalc) {
            lastCalcSpeedSofar = sofar;
            lastCalcSpeedSofarTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Bytes per millisecond from whichever of calcSpeed or calcAverageSpeed wrote last.
     */
    public int getSpeed() {
        return speed;
    }

}
