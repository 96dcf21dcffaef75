/*
 * A plain holder of one cache row: an id and seven strings, each with a getter and setter that
 * check nothing, so nulls pass through.
 */
package downloaders.idmaro.com.videodownloder.dummy;

/** One row of the "Catching" table (see CashingDataSource): a video being looked up or saved. */
public class VideoCash {
    /**
     * Every field starts at 0 or null until it is set.
     */
    private long id;
    private String name;
    private String path;
    private String url;
    private String state;
    private String videoId;
    private String data;
    /**
     * Held as a String, not as an image object.
     */
    private String bitmap;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getBitmap() { return bitmap; }
    public void setBitmap(String bitmap) { this.bitmap = bitmap; }
}
