/*
 * Holds one download task's record and moves it between a database row (ContentValues and Cursor),
 * a JSON object and a Parcel, with a download id that is derived lazily from the URL and its
 * default save path. It also carries per-request HTTP headers that are copied onto an
 * HttpURLConnection, and a background probe that reads the server's content length into size and
 * the URL's extension into extension. Speed is tracked in bytes per millisecond: markStartDownload
 * sets a baseline for calcAverageSpeed, while calcSpeed keeps its own moving baseline and
 * recomputes at most once per interval. Progress is stored only as a percent, so bytes so far are
 * derived from size.
 */
package mathe.asdlibs.database;

import android.content.ContentValues;
import android.database.Cursor;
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
import mathe.asdlibs.database.constants.TASKS;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListenerModerator;
import mathe.asdlibs.report.listener.InfoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadTransferModel implements Parcelable {

    /**
     * A value of 0 counts as unset, and convertToContentValues then leaves the id column out.
     */
    public int id;
    public String name;
    public long size;
    public int state;
    public String url;
    /**
     * Whole percent of size; getSoFar turns it back into bytes, so progress finer than one percent
     * is lost.
     */
    public int percent;
    public int chunks;
    public boolean notify;
    public boolean resumable;
    public String save_address, save_address1;
    public String extension;
    public boolean priority;
    public Parcel in;

    private long startDownloadTime;  //record the total downloading time
    /**
     * Bytes already downloaded when markStartDownload ran; calcAverageSpeed does nothing while
     * this is 0.
     */
    private long startDownloadSofar;
    //record the bytes has downloaded at a certain time.
    private long lastCalcSpeedSofar;
    //record the time spot. {@link #getSpeed()} {@link #calcSpeed(long)} {@link #calcAverageSpeed(long)}
    private long lastCalcSpeedSofarTime;
    /**
     * Minimum milliseconds between speed recomputations in calcSpeed; a value of 0 or less turns
     * calcSpeed off entirely.
     */
    private long minIntervalUpdateSpeed = 1_000;
    //a record of current speed.
    private int speed;
    private Runnable cacheRunnable;
    private Object tag;
    private SparseArray<Object> keyedTags;
    private FileDownloadHeader header;
    /**
     * Guards only the creation of header and the null check in removeAllHeaders, not later header
     * changes.
     */
    private final Object headerCreateLock = new Object();
    /**
     * Volatile so a mark set on one thread is seen by readers on another without locking.
     */
    private volatile boolean isMarkedAdded2List = false;
    /**
     * 0 means not yet derived; getDownloadId fills it on first use and caches it.
     */
    public int downloadId;

    /**
     * Strings start as empty rather than null, so convertToContentValues and toJsonObject write
     * empty values for a fresh model.
     */
    public FileDownloadTransferModel() {
        id = 0;
        downloadId = 0;
        name = "";
        size = 0;
        state = 0;
        url = "";
        percent = 0;
        chunks = 0;
        notify = true;
        resumable = true;
        save_address = "";
        save_address1 = "";
        extension = "";
        priority = false;
    }

    /**
     * The id stays 0 and downloadId is left to be derived later from url; the listener is kept in
     * listenr.
     */
    public FileDownloadTransferModel(long size, String name, String url, int status,
                                     int chunks, String sdCardFolderAddress, String sdCardFolderAddress1, boolean priority,
                                     DownloadManagerListenerModerator listener) {
        this.id = 0;
        this.name = name;
        this.size = size;
        this.state = status;
        this.url = url;
        this.percent = 0;
        this.chunks = chunks;
        this.notify = true;
        this.resumable = true;
        this.save_address = sdCardFolderAddress;
        this.save_address1 = sdCardFolderAddress1;
        this.extension = "";
        this.priority = priority;
        this.listenr = listener;
    }

    /**
     * Copies only the persisted fields; downloadId, listener, headers, tags and speed state keep
     * their defaults.
     */
    public FileDownloadTransferModel(Task task) {
        this.id = task.id;
        this.name = task.name;
        this.size = task.size;
        this.state = task.state;
        this.url = task.url;
        this.percent = task.percent;
        this.chunks = task.chunks;
        this.notify = task.notify;
        this.resumable = task.resumable;
        this.save_address = task.save_address;
        this.save_address1 = task.save_address1;
        this.extension = task.extension;
        this.priority = task.priority;
    }

    public ContentValues convertToContentValues() {
        ContentValues values = new ContentValues();

        if (id != 0) values.put("id", id);
        // getDownloadId stores its result in downloadId, so the next line writes the derived
        // value; it stays 0 when url or the derived path is empty.
        if (downloadId == 0) this.getDownloadId();
        values.put(TASKS.COLUMN_DownloadID, downloadId);
        values.put("name", name);
        values.put("url", url);
        values.put("size", size);
        values.put("state", state);
        values.put("percent", percent);
        values.put("chunks", chunks);
        values.put("notify", notify);
        values.put("resumable", resumable);
        values.put("save_address", save_address);
        values.put("save_address1", save_address1);
        values.put("extension", extension);
        values.put("priority", priority);

        return values;
    }

    /**
     * Booleans are stored as integers, so any value above 0 reads back as true.
     */
    public void cursorToTask(Cursor cursor) {
        Log.d("dd", cursor.toString());
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.downloadId = cursor.getInt(cursor.getColumnIndex(TASKS.COLUMN_DownloadID));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.size = cursor.getLong(cursor.getColumnIndex("size"));
        this.state = cursor.getInt(cursor.getColumnIndex("state"));
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        this.percent = cursor.getInt(cursor.getColumnIndex("percent"));
        this.chunks = cursor.getInt(cursor.getColumnIndex("chunks"));
        this.notify = (cursor.getInt(cursor.getColumnIndex("notify")) > 0);
        this.resumable = (cursor.getInt(cursor.getColumnIndex("resumable")) > 0);
        this.save_address = cursor.getString(cursor.getColumnIndex("save_address"));
        this.save_address1 = cursor.getString(cursor.getColumnIndex("save_address1"));
        this.extension = cursor.getString(cursor.getColumnIndex("extension"));
        this.priority = (cursor.getInt(cursor.getColumnIndex("priority")) > 0);
    }

    /**
     * Leaves out downloadId, the listener, headers, tags and speed state; if a put throws, the
     * object is returned with only the keys added before it.
     */
    public JSONObject toJsonObject() {

        JSONObject object = new JSONObject();

        try {
            object.put("id", this.id)
                    .put("name", this.name)
                    .put("size", this.size)
                    .put("state", this.state)
                    .put("url", this.url)
                    .put("percent", this.percent)
                    .put("chunks", this.chunks)
                    .put("notify", this.notify)
                    .put("resumable", this.resumable)
                    .put("save_address", this.save_address)
                    .put("save_address1", this.save_address1)
                    .put("extension", this.extension)
                    .put("priority", this.priority);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public FileDownloadTransferModel setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The sparse array is created on the first keyed set, so getTag(key) returns null for every
     * key until then.
     */
    public FileDownloadTransferModel setTag(final int key, final Object tag) {
        if (keyedTags == null) {
            keyedTags = new SparseArray<>(2);
        }
        keyedTags.put(key, tag);
        return this;
    }

    public Object getTag() {
        return this.tag;
    }

    public Object getTag(final int key) {
        return this.keyedTags == null ? null : this.keyedTags.get(key);
    }

    /**
     * Creates the parent directories only when neither the file nor its parent exists.
     */
    private void _checkFile(String path) {
        final File file = new File(path);
        if (!file.exists() && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * Returns this so several headers can be chained; the header holder is created on first use.
     */
    public FileDownloadTransferModel addHeader(String name, String value) {
        checkAndCreateHeader();
        header.add(name, value);
        return this;
    }

    FileDownloadHeader getHeader() {
        return header;
    }

    private void checkAndCreateHeader() {
        if (header == null) {
            synchronized (headerCreateLock) {
                // Second check inside the lock stops two threads that both passed the outer check
                // from each creating a header and losing one's values.
                if (header == null) {
                    header = new FileDownloadHeader();
                }
            }
        }
    }

    /**
     * Removes every value stored under name; when no header was ever created there is nothing to
     * remove.
     */
    public FileDownloadTransferModel removeAllHeaders(String name) {
        if (header == null) {
            synchronized (headerCreateLock) {
                if (header == null)
                    return this;
            }
        } else {
            header.removeAll(name);
        }
        return this;
    }

    void markAdded2List() {
        isMarkedAdded2List = true;
    }

    void clearMarkAdded2List() {
        isMarkedAdded2List = false;
    }

    boolean isMarkedAdded2List() {
        return isMarkedAdded2List;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.save_address1);
        // writeValue accepts only types Parcel can write, so the listener, like tag, must be such
        // a type or null.
        dest.writeValue(this.listenr);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeInt(this.state);
        dest.writeString(this.url);
        dest.writeInt(this.percent);
        dest.writeInt(this.chunks);
        dest.writeByte(this.notify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.resumable ? (byte) 1 : (byte) 0);
        dest.writeString(this.save_address);
        dest.writeString(this.extension);
        dest.writeByte(this.priority ? (byte) 1 : (byte) 0);
        dest.writeValue(this.tag);
        dest.writeSparseArray(this.keyedTags);
        dest.writeParcelable(this.header, flags);
        dest.writeInt(this.downloadId);
        dest.writeInt(this.speed);
        dest.writeLong(this.startDownloadTime);
        dest.writeLong(this.lastCalcSpeedSofar);
        dest.writeLong(this.lastCalcSpeedSofarTime);
        dest.writeLong(this.minIntervalUpdateSpeed);
        dest.writeLong(this.startDownloadSofar);
        dest.writeByte(this.isMarkedAdded2List ? (byte) 1 : (byte) 0);
    }

    protected FileDownloadTransferModel(Parcel in) {
        // Reads in exactly the order writeToParcel wrote, starting with save_address1 and the
        // listener.
        this.save_address1 = in.readString();
        this.listenr = (DownloadManagerListenerModerator) in.readValue(DownloadManagerListenerModerator.class.getClassLoader());
        this.id = in.readInt();
        this.name = in.readString();
        this.size = in.readLong();
        this.state = in.readInt();
        this.url = in.readString();
        this.percent = in.readInt();
        this.chunks = in.readInt();
        this.notify = in.readByte() != 0;
        this.resumable = in.readByte() != 0;
        this.save_address = in.readString();
        this.extension = in.readString();
        this.priority = in.readByte() != 0;
        this.tag = in.readValue(Object.class.getClassLoader());
        this.keyedTags = in.readSparseArray(Object.class.getClassLoader());
        this.header = in.readParcelable(FileDownloadHeader.class.getClassLoader());
        this.downloadId = in.readInt();
        this.speed = in.readInt();
        this.startDownloadTime = in.readLong();
        this.lastCalcSpeedSofar = in.readLong();
        this.lastCalcSpeedSofarTime = in.readLong();
        this.minIntervalUpdateSpeed = in.readLong();
        this.startDownloadSofar = in.readLong();
        this.isMarkedAdded2List = in.readByte() != 0;
    }


    public static final Creator<FileDownloadTransferModel> CREATOR = new Creator<FileDownloadTransferModel>() {
        @Override
        public FileDownloadTransferModel createFromParcel(Parcel source) {
            return new FileDownloadTransferModel(source);
        }

        @Override
        public FileDownloadTransferModel[] newArray(int size) {
            return new FileDownloadTransferModel[size];
        }
    };

    /**
     * Derives the id from the URL and its default save path through FileUtils.generateId and takes
     * the absolute value; returns 0 without caching when either is empty, so later calls try
     * again.
     */
    public int getDownloadId() {
        if (downloadId != 0)
            return downloadId;
        String path = createPath(url);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url))
            return 0;
        downloadId = Math.abs(FileUtils.generateId(url, path));
        return downloadId;
    }

    public void SupportCooki() {
        // Flushes pending WebView cookies first, so the Cookie header added for url matches what
        // the WebView cookie store currently holds.
        CookieSyncManager.getInstance().sync();
        addHeader("Cookie", CookieManager.getInstance().getCookie(url));
    }

    /**
     * getNamesAndValues is a flat array alternating name and value, so pair i sits at 2i and 2i+1;
     * a length of 4 sets two properties. setRequestProperty replaces an earlier value, so for a
     * repeated name only the last value is sent.
     */
    public void FillHeader(HttpURLConnection conn) {
        if (header != null) {
            String[] namesAndValues = header.getNamesAndValues();
            for (int i = 0; i < (namesAndValues.length / 2); i++) {
                conn.setRequestProperty(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
            }
        }
    }

    private InfoListener infoListener;

    /**
     * Runs the size probe on a low-priority thread and posts the result to the main looper as a
     * Message with what 120.
     */
    public void getInfo(InfoListener info) {
        this.infoListener = info;
        Thread thread = new Thread(
                new Runnable() {
                    public void run() {
                        Object[] fileInfo = getTaskFileInfo();
                        Message msg = new Message();
                        // 120 is the tag the main-thread handler below checks for.
                        msg.what = 120;
                        msg.obj = fileInfo;
                        // the worker thread has no looper, so the result is posted to the main thread
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            public void handleMessage(Message msg) {
                                if (msg.what == 120) {
                                    if (infoListener != null) {
                                    }
                                }
                            }
                        };
                        handler.sendMessage(msg);
                    }
                }
        );
        thread.setPriority(Thread.MIN_PRIORITY);
        try {
            thread.start();
        } catch (IllegalThreadStateException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Returns {size, true} on success and {null, false} on any failure, or when the server sends
     * no length.
     */
    private Object[] getTaskFileInfo() {
        // The outer try covers building the URL; the inner one covers opening the connection and
        // reading its length.
        try {
            URL temp_url = new URL(url);
            try {
                HttpURLConnection http = (HttpURLConnection) temp_url.openConnection();
                // Headers must be set before the connection is made; getContentLengthLong below is
                // what triggers connecting.
                FillHeader(http);
                if (http == null) {
                    Log.d("Exception", "openConnection");
                    return new Object[]{null, false};
                } else if (http != null) {
                    // getContentLengthLong gives -1 when the server sends no length; the lookup
                    // then fails.
                    size = http.getContentLengthLong();
                    http.disconnect();
                    // The extension comes from the URL text, not the response type, and can be
                    // empty when the URL has none.
                    extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    // Example: a length of 5_242_880 gives {5242880, true}; a missing length
                    // leaves size at -1 and gives {null, false}.
                    return size < 0 ? new Object[]{null, false} : new Object[]{size, true};
                } else {
                    Log.d("Exception", "connectionError");
                    return new Object[]{null, false};
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("Exception", "urlInvalid");
                return new Object[]{null, false};
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Exception", "openConnection");
                return new Object[]{null, false};
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("Exception", "urlInvalid");
            return new Object[]{null, false};
        }
    }

    /**
     * Returns null for a null or empty URL, which makes getDownloadId return 0.
     */
    public String createPath(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return FileUtils.getDefaultSaveFilePath(url);
    }

    public int getStatus() {
        return state;
    }

    public long getTotal() {
        return size;
    }

    /**
     * Example: size 2_000_000 at percent 37 gives 2_000_000 × 0.37 = 740_000 bytes.
     */
    public long getSoFar() {
        return (long) (size * (percent / 100.0));
    }

    public String generateEventId() {
        return this.toString();
    }

    @Override
    public String toString() {
        // Combines the download id with Object's class-name-and-hash form; calling it can derive
        // and cache downloadId as a side effect.
        return String.format("%d@%s", getDownloadId(), super.toString());
    }

    public boolean isSyncCallback() {
        return true;
    }

    public DownloadManagerListenerModerator listenr;

    /**
     * Created once and cached, so every call returns the same Runnable instance.
     */
    private Runnable _getOverCallback() {
        if (cacheRunnable != null)
            return cacheRunnable;
        cacheRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        return cacheRunnable;
    }

    public void resetSpeed() {
        // Clearing the time makes the next calcSpeed call only set a new baseline instead of
        // computing a speed.
        speed = 0;
        lastCalcSpeedSofarTime = 0;
    }

    public void markStartDownload() {
        // Uses uptimeMillis, which counts from boot and is unaffected by changes to the wall
        // clock.
        startDownloadTime = SystemClock.uptimeMillis();
        startDownloadSofar = getSoFar();
    }

    /**
     * calculate average speed since {@link #markStartDownload()}
     * at {@param overSofar}
     * speed = (overSofar - startDownloadSofar) / (now - startDownloadTime);
     */
    public void calcAverageSpeed(long overSofar) {
        // Skipped unless markStartDownload ran with a non-zero byte count. Example: started at
        // 1_000_000 bytes, overSofar 3_000_000 after 2_000 ms gives 2_000_000 / 2_000 = 1_000
        // bytes per ms.
        if (startDownloadTime > 0 && startDownloadSofar > 0) {
            long downloadSize = overSofar - startDownloadSofar;
            // Resetting this makes the next calcSpeed start a fresh baseline rather than measure
            // across the average.
            lastCalcSpeedSofarTime = 0;
            long dur = SystemClock.uptimeMillis() - startDownloadTime;
            if (dur <= 0) {
                // With no measurable elapsed time the raw byte count is stored as the speed.
                speed = (int) downloadSize;
            } else {
                speed = (int) (downloadSize / dur);
            }
        }
    }

    /**
     * calculate speed every time at update
     * at {@param sofar}
     * if (lastCalcSpeedSofarTime > 0) {
     * speed = (sofar - lastCalcSpeedSofar) / (now - lastCalcSpeedSofarTime);
     * } else init the {@link #lastCalcSpeedSofarTime} and {@link #lastCalcSpeedSofar}
     */
    public void calcSpeed(long sofar) {
        if (minIntervalUpdateSpeed > 0) {
            boolean isUpdateData = false;
            // The first call, or the first after a reset, only records a baseline and leaves speed
            // unchanged.
            if (lastCalcSpeedSofarTime == 0) {
                isUpdateData = true;
            } else {
                long dur = SystemClock.uptimeMillis() - lastCalcSpeedSofarTime;
                // Recomputes once the interval has passed, or earlier while speed is still 0 and
                // some time has elapsed. Example: baseline 500_000 bytes at t=10_000 ms, call at
                // t=11_250 with 1_750_000 bytes gives 1_250_000 / 1_250 = 1_000 bytes per ms.
                if (dur >= minIntervalUpdateSpeed || (speed == 0 && dur > 0)) {
                    speed = (int) ((sofar - lastCalcSpeedSofar) / dur);
                    // A byte count below the baseline would give a negative rate, so it is clamped
                    // to 0.
                    speed = Math.max(0, speed);
                    isUpdateData = true;
                }
            }
            // The baseline moves only when a speed was computed, so calls inside the interval are
            // all measured from the same earlier point.
            if (isUpdateData) {
                lastCalcSpeedSofar = sofar;
                lastCalcSpeedSofarTime = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * In bytes per millisecond, as computed by calcSpeed or calcAverageSpeed.
     */
    public int getSpeed() {
        return speed;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
