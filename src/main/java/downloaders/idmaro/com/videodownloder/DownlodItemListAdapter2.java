/*
 * Shows the download tasks of a DownloadManagerPro in a list, and turns a video page URL into a
 * chosen download. The constructor loads the stored Tasks through dm's task data source, marks
 * each one that is not complete (state 5) as paused (state 3), and maps ids to list positions in
 * helper. getView binds one row per Task by its state: a tap pauses, resumes or opens the file,
 * and a long press deletes the task from dm, then from objects, then from helper. AddVediovimio
 * hands a VideoCash to Brain with this adapter as listener, and OnThreadResult lists the found
 * URLs in a dialog whose choice goes to AddNewDownload. Interstitial ads are loaded on some taps
 * and dialogs, paced by counters kept in shared preferences.
 */
package downloaders.idmaro.com.videodownloder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import downloaders.idmaro.com.videodownloder.dummy.Brain;
import downloaders.idmaro.com.videodownloder.dummy.VideoCash;
import downloaders.idmaro.com.videodownloder.dummy.VideoData;
import downloaders.idmaro.com.videodownloder.dummy.utlis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mathe.asdlibs.DownloadManagerPro;
import mathe.asdlibs.database.elements.Task;

    public abstract class DownlodItemListAdapter2 extends BaseAdapter implements View.OnClickListener, Brain.extractorlistener {

        /**
         * Holds the last list of VideoData passed to OnThreadResult.
         */
        private List<VideoData> urls;
        private  boolean start;
        /**
         * Created with no Looper argument, so it runs on the thread that builds the adapter. Each
         * message refreshes the list only while MainActivity.show is true; otherwise the message
         * is dropped and nothing redraws.
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (MainActivity.show)
                    DownlodItemListAdapter2.this.notifyDataSetChanged();
            }
        };
        /**
         * Has an empty body here. The quality dialog in OnThreadResult calls it with the chosen
         * VideoCash name and DownloadUrl, chunk 6, overwrite true and priority false.
         */
        public void AddNewDownload(String saveName,String url,int chunk,boolean overwrite,boolean priority){

        }

        /**
         * Hidden folder for thumbnail cache files. createBitmapfromPath writes each file, named by
         * the decimal hashCode of the task name, and initializeViews reads it back through
         * decodeFile under the same name.
         */
        String file_pathcashe = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.private";

        /**
         * Groups one row's views. getView fills a new holder on every bind and never stores it,
         * because the row's tag is used for the position instead.
         */
        class ViewHolder {
            private long id;
            private CardView cardView;
            private ImageViewLonger imageView;
            private TextView duration;
            private TextView title;
            private TextView channel;
            private RelativeLayout typeHouse;
            private TextView type;
            private RelativeLayout percentHouse;
            private TextView percent;
             private ImageView completeIndic;
            private RelativeLayout errorIndic;
            private TextView message;
            private ProgressBar progressBar;
        }

        /**
         * The Tasks shown, in list order. Row positions index into this list, and helper must be
         * rebuilt whenever items are removed so that its positions stay correct.
         */
        private List<Task> objects;
        DownloadManagerPro dm;
        private static final String DEFAULT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/download/";
        /**
         * Maps a task id to its index in objects. Putpostasks rebuilds it in full; Putpostask adds
         * a single entry.
         */
        public HashMap<Integer,Integer> helper =new HashMap<>() ;
        private Context context;
        private LayoutInflater layoutInflater;
        private int ss=1;
       /**
        * Filled by addTaskForViewHoder, keyed by task id; a second put with the same id replaces
        * the first Task.
        */
       private SparseArray<Task> taskSparseArray = new SparseArray<Task>();
        /**
         * Static, so ShowAds, ShowAdsg and the static ShowAdsss all share it; each ad call
         * replaces it with a new InterstitialAd.
         */
        private static InterstitialAd interstitial;
        /**
         * Init runs before dm is read on the next lines. Every task whose state is not 5 is set to
         * 3 on the loaded Task objects, so a task saved while downloading shows as paused and is
         * resumed by a tap.
         */
        public DownlodItemListAdapter2(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.objects = new ArrayList<Task>();
            Init();
            objects = dm.gettasksDataSource().getAllTasks();

            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).state!=5){objects.get(i).state=3;}
            }
            // Indexes the loaded list, so getcorrectpos works from the first bind.
            Putpostasks(objects);
        }
        /**
         * For a YouTube URL with "v=", the id is the text between "v=" and the next "&". The added
         * "&" gives the last parameter an end, so a URL ending in "v=abc" yields "abc". Other URLs
         * leave the id empty. The VideoCash gets an empty URL, which OnThreadResult fills in once
         * Brain reports back.
         */
        public void AddVediovimio(String url, String Name,String siteCode) {
            String IdVedio ="";
            if (url.contains("youtube.com") && url.contains("v=")) {
                IdVedio = utlis.GetTextbetween(url + "&", "v=", "&");
            }
            VideoCash vedio = new VideoCash();
            vedio.setName(Name);
            vedio.setPath(Name +".mp4");
            vedio.setUrl("");
            vedio.setState("Playing");
            vedio.setVideoId(IdVedio);
            vedio.setData("0;0");
            // Passing this as listener routes Brain's results to OnStartThread and OnThreadResult.
            new Brain(context, vedio, this).GenreteVedioUrls(IdVedio, siteCode);
                }
        public void addTaskForViewHoder(Task task) {
            taskSparseArray.put(task.id, task);
        }
        /**
         * Rebuilds helper from scratch, so stale entries vanish. If two tasks share an id, the
         * later index wins.
         */
        void Putpostasks(List<Task> ts){
            helper = new HashMap<Integer,Integer>() ;
            for (int i = 0; i <ts.size() ; i++) {
                helper.put(ts.get(i).id,i);
            }
        }
        /**
         * Maps the id to the last index, so it must run after the task is appended to objects.
         * With 4 tasks in objects after the add, the id maps to 3.
         */
        void Putpostask(Task ts){
            helper.put(ts.id,objects.size()-1);
                   }
        /**
         * The long id is cast to int for the lookup. An id missing from helper gives null, and
         * unboxing that null to int throws NullPointerException.
         */
        int getcorrectpos(long id){
            return helper.get((int)id);
        }
        /**
         * The final rebuild from objects is what brings helper in line with the list. Callers
         * therefore remove the Task from objects first, as the delete dialog does.
         */
        void remove(long id){
            helper.remove(helper.get((int)id));
            Putpostasks(objects);
        }
        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Task getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the task id; callers that need the id read it from
            // getItem.
            return position;
        }

        @Override
        public View getView(int position, View vi, ViewGroup parent) {
            // view holder design pattern
            View convertView=vi;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.downlod_item_listn, null);
            }
            ViewHolder holder = new ViewHolder();
            holder.cardView = (CardView) convertView.findViewById(R.id.card_view);
            holder.imageView = (ImageViewLonger) convertView.findViewById(R.id.image_view);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.channel = (TextView) convertView.findViewById(R.id.channel);
            holder.typeHouse = (RelativeLayout) convertView.findViewById(R.id.type_house);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.percentHouse = (RelativeLayout) convertView.findViewById(R.id.percent_house);
            holder.percent = (TextView) convertView.findViewById(R.id.percent);
            holder.completeIndic = (ImageView) convertView.findViewById(R.id.complete_indic);
            holder.errorIndic = (RelativeLayout) convertView.findViewById(R.id.error_indic);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            // The tag carries the position. The click handlers below are attached again on every
            // bind and read the tag when fired, so they look up the Task that the row shows at
            // that moment.
            convertView.setTag(position);
            initializeViews(this.getItem(position), holder, getItem(position));
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Task t = getItem((Integer) v.getTag());
              ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setMessage("هل تريد حذف الفيديو من البرنامج ؟")
                                    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Order matters: dm deletes the task and its file flag
                                            // first, then objects loses the Task, and only then
                                            // remove() rebuilds helper, so the rebuilt positions
                                            // no longer include it.
                                            dm.delete(t.id, true);
                                            objects.remove(t);
                                            remove(t.id);
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }
                    });
                    // Returning true consumes the long press, so the tap handler does not run too.
                    return true;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Task t = getItem((Integer) view.getTag());
                    // States other than 3 and 5, such as 2 (downloading), ask before pausing.
                    // State 3 resumes at once, and state 5 opens the finished file in a video
                    // player.
                    if (t.state != 3 && t.state != 5) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(context)
                                        .setMessage(context.getResources().getString(R.string.pause))
                                        .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dm.pauseDownload(t.id);
                                            }
                                        })
                                        .setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .show();
                            }
                        });}else if (t.state==3){
                        try {
                            // Pausing before starting resumes through dm's normal start path. An
                            // IOException is only printed, and the row keeps its state.
                            dm.pauseDownload(t.id);
                            dm.startDownload(t.id);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else if (t.state==5){
                        // Same save_address/name path that getduration and createBitmapfromPath
                        // read.
                        File file = new File(t.save_address, t.name);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "video/mp4");

                        // Counts the tap toward ShowAds' every-third-call pacing before the player
                        // opens.
                        ShowAds();
                        context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
        /**
         * object and task are the same Task in getView's call; only object is read.
         */
        private void initializeViews(Task object, ViewHolder holder, Task task) {
            // State codes: -1 reading file info, 1 ready and creating chunks, 2 downloading, 3
            // paused, 4 finished, 5 complete. What a complete task's row hides or fills in is first
            // set back as the layout has it, so a recycled row shows none of it; any other value
            // sets nothing more.
            holder.channel.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.musiccircle);
            holder.duration.setText("");
            switch (object.state) {
                case -1:
                    holder.title.setText(object.name);
                    holder.message.setText("Get Information File");
                    holder.channel.setText("Init File ...");
                    holder.progressBar.setIndeterminate(true);
                    // The percent text is set, but its box is hidden on the next lines, so only
                    // the indeterminate bar shows while file info is read.
                    holder.percent.setText(String.valueOf(object.percent) + "%");
                    holder.completeIndic.setVisibility(View.GONE);
                    holder.percentHouse.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.title.setText(object.name);
                    holder.message.setText("Download Ready ...");
                    holder.channel.setText("Create Chunks ...");
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(object.percent);
                    holder.percent.setText(String.valueOf(object.percent) + "%");
                    holder.completeIndic.setVisibility(View.GONE);
                    holder.percentHouse.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.title.setText(object.name);
                    holder.channel.setText("Downloading ...");
                    holder.message.setText(object.massege);
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(object.percent);
                    holder.percent.setText(String.valueOf(object.percent) + "%");
                    holder.completeIndic.setVisibility(View.GONE);
                    holder.percentHouse.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.title.setText(object.name);
                    holder.channel.setText("Download Paused...");
                    holder.message.setText(object.massege);
                    holder.progressBar.setMax(100);
                    holder.channel.setVisibility(View.VISIBLE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // A paused row shows a running indeterminate bar, so the stored percent is not
                    // drawn as a fill level; the percent box is hidden too.
                    holder.progressBar.setIndeterminate(true);
                    holder.progressBar.setProgress(object.percent);
                    holder.percent.setText(String.valueOf(object.percent));
                    holder.completeIndic.setVisibility(View.GONE);
                    holder.percentHouse.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.title.setText(object.name);
                    holder.channel.setText("Download Finished...");
                    holder.message.setText(object.massege);
                    holder.progressBar.setIndeterminate(true);
                    holder.progressBar.setProgress(object.percent);
                    holder.percent.setText("100%");
                    holder.completeIndic.setVisibility(View.GONE);
                    holder.percentHouse.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.title.setText(object.name);
                    holder.channel.setText("Complete");
                    holder.message.setText("saved to " + object.save_address);
                    holder.channel.setVisibility(View.GONE);
                    holder.progressBar.setMax(100);
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.setProgress(object.percent);
                    holder.percent.setText("100%");
                    holder.completeIndic.setVisibility(View.VISIBLE);
                    holder.percentHouse.setVisibility(View.GONE);
                    // Caches the decoded thumbnail on the Task, so the file is read only once per
                    // Task object. A missing cache file leaves thumbnail null.
                    if (object.thumbnail == null) {
                        // The file name is the decimal string of name.hashCode(), for example
                        // "-123", the same key createBitmapfromPath writes.
                        object.thumbnail = decodeFile(new File(file_pathcashe, "" + object.name.hashCode()));
                    }
                    if (object.thumbnail != null)
                    {
                        holder.imageView.setImageBitmap(object.thumbnail);
                    }

                    // extension holds the duration text. When it is empty, getduration fills it
                    // and saves the Task, but this bind keeps the blank text set above; the
                    // duration appears on the next bind.
                    if (object.extension.equals("")){

                        object.extension = getduration(object);
                    }else{
                        holder.duration.setVisibility(View.VISIBLE);
                        holder.duration.setText(object.extension);
                    }

                    break;
            }
        }

        /**
         * Reads the file twice: first for its size only, then to decode at a power-of-two sample
         * size. The size is halved while both halves stay at least 230. For 1000x600, the first
         * halving gives 500x300; the next would give 250x150, and 150 is under 230, so scale is 2.
         * Images with both sides at most 230 keep scale 1. A missing file gives null without a log
         * line; other read errors are printed and give null.
         */
        private Bitmap decodeFile(File f) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(f);
                BitmapFactory.decodeStream(fis, null, o);
                fis.close();
                int scale = 1;
                int REQUIRED_SIZE=230;
                if (o.outWidth > REQUIRED_SIZE || o.outHeight > REQUIRED_SIZE) {
                    while (true) {
                        if (o.outWidth / 2 < REQUIRED_SIZE || o.outHeight / 2 < REQUIRED_SIZE) {
                            break;
                        }
                        o.outWidth /= 2;
                        o.outHeight /= 2;
                        scale *= 2;
                    }
                }
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                fis = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fis, null, o2);
                fis.close();
            } catch (FileNotFoundException e) {
                bitmap = null;
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }
        /**
         * digitGroups is the floor of log base 1024 of the size. For 1536 it is 1, so the result
         * is 1536/1024 = 1.5, formatted as "1.5 kB" with at most one decimal. Sizes of zero or
         * less give "0".
         */
        public  String readableFileSize(long size) {
            if (size <= 0) return "0";
            final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        /**
         * Blocks the calling thread on the network, so it must not run on Android's main thread. A
         * malformed URL or a failed connection or read gives null, with the exception printed.
         */
        public static Bitmap getBitMapFromUrl(String url) {
            URL myFileUrl = null;
            Bitmap bitmap = null;
            try {
                myFileUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        /**
         * Any failure while opening or decoding the asset is swallowed and gives null.
         */
        private Bitmap getBitmapFromAsset(String filePath) {
            AssetManager assetManager = context.getAssets();
            InputStream istr;
            Bitmap bitmap =null;
            try {
                istr = assetManager.open(filePath);
                bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
            } catch (Exception e) {
            }

            return bitmap;
        }
  /**
   * Row taps are handled by the listener set in getView, not here.
   */
  @Override
        public void onClick(View view) {
        }
        @Override
        public boolean OnStartThread(int id) {

            // Answers false for every id Brain reports.
            return false;
        }

        /**
         * The first VideoData provides the VideoCash URL and image. An empty list throws at
         * get(0), which the catch prints, and no dialog is shown. The dialog is posted to the main
         * looper after 800 ms, so this method can be called from another thread.
         */
        @Override
        public void OnThreadResult(final List<VideoData> urls, final VideoCash vd) {
            try {
                this.urls = urls;
                vd.setUrl(urls.get(0).DownloadUrl);
                vd.setBitmap(urls.get(0).VedioImage);
                vd.setState("Playing");
                final List<String> names = new ArrayList<>();
                for (int i = 0; i < urls.size(); i++) {
                    names.add(urls.get(i).DescribeVedio());
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MaterialDialog qualityDialog = new MaterialDialog.Builder(context)
                                        .title("Urls of " + vd.getName())
                                        .items(names.toArray(new CharSequence[names.size()]))
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                                // The dialog's content view tag holds [urls, vd],
                                                // set below before show. which indexes urls in the
                                                // same order that names was built, so the selected
                                                // label matches its DownloadUrl.
                                                AddNewDownload(((VideoCash) ((ArrayList) dialog.getContentView().getTag()).get(1)).getName(), ((List<VideoData>) ((ArrayList) dialog.getContentView().getTag()).get(0)).get(which).DownloadUrl, 6, true,false);
                                            }
                                        })
                                        .positiveText(android.R.string.ok)


                                        .build();
                                ArrayList<Object> tag = new ArrayList<Object>();
                                tag.add(urls);
                                tag.add(vd);
                                qualityDialog.getContentView().setTag(tag);
                                qualityDialog.show();
                               // Unlike ShowAds, this loads an interstitial every time a quality
                               // dialog opens.
                               ShowAdsg();


                            }
                        });
                    }
                }, 800);
                          notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }        }

        /**
         * Only calls StartTimer, which has an empty body here.
         */
        public void Init() { StartTimer();        }

        public String Getfilename(String s){

            // URLUtil.guessFileName derives a file name from the URL, using the extension found in
            // the URL as its type hint.
            return  URLUtil.guessFileName(s, null, MimeTypeMap.getFileExtensionFromUrl(s));
        }

        /**
         * Hours are not wrapped at 24, and minutes and seconds are remainders. For 3,725,000 ms: 1
         * hour, 62 - 60 = 2 minutes, 3725 - 3720 = 5 seconds, giving "01:02:05".
         */
        public  static String getDurationBreakdown(long millis)
        {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
        /**
         * The divisions are on longs, so each value is already truncated before Math.ceil sees it,
         * and nothing rounds up. 3,725,000 ms gives "01:02:05"; 125,000 ms has no full hour and
         * gives "02:05"; anything under 1000 ms gives "00:00".
         */
        public String getTimeFormat(long tim) {
            if (tim/1000/3600>0)
                return String.format("%02d:%02d:%02d",(long)Math.ceil(tim/1000/3600), (long) Math.ceil( (tim/1000%3600)/60) , tim/1000%60);
            else
                return String.format("%02d:%02d", (long)Math.ceil(tim/1000/60),tim/1000%60);
        }
        /**
         * Replaces everything from the last dot with ".mp4": "clip.webm" gives "clip.mp4", "a.b.c"
         * gives "a.b.mp4", and a name with no dot just gets ".mp4" appended.
         */
        String gettype(String urlname){
            String fileName="";
            if (urlname.contains(".")){
                fileName = urlname.substring(0, urlname.lastIndexOf("."));  }else{fileName=urlname;} fileName=fileName+".mp4";
            return fileName;
        }

        /**
         * Reads the duration in milliseconds from the saved file, formats it with getTimeFormat,
         * and stores it in t.extension through the task data source. If the file cannot be read or
         * the metadata is missing, so that parseInt throws, the exception is swallowed, extension
         * stays as it was, and that value is returned.
         */
        String getduration(Task t){
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try{
                mmr.setDataSource(t.save_address + "/" + t.name);
                t.extension = getTimeFormat(Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                dm.gettasksDataSource().update(t);
            }catch (IllegalArgumentException ee){

            }catch (Exception e){

            }finally {
                // Runs on success and on failure, so the retriever is released either way.
                try { mmr.release(); } catch (IOException ignored) { }
            }


            return t.extension;
        }

        /**
         * Writes the thumbnail as PNG, whose encoder ignores the quality value 85, into the cache
         * folder under the name initializeViews looks for. When no thumbnail can be made, an empty
         * file is still created, and decodeFile later returns null for it.
         */
        Bitmap createBitmapfromPath(Task task)
        {
        // The result is null when no frame can be extracted.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(new File(task.save_address+"/"+task.name).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
      File dir = new File(file_pathcashe);
        if (!dir.exists())
        {
            // Creates the hidden cache folder on first use, so the file stream below can be
            // opened.
            dir.mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(new File(dir, "" + task.name.hashCode()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // nothing to cache into: the thumbnail is still returned
            return thumbnail;
        }
        if (thumbnail!=null)
        thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  thumbnail;
    }

    /**
     * Each call queues a single refresh; repeated refreshes need repeated calls, and several calls
     * within 1500 ms queue several refreshes.
     */
    void update() {


        // Schedules one refresh 1500 ms later through refreshHandler.
        refreshHandler.sendMessageDelayed(Message.obtain(),1500);

    }
    /**
     * Has an empty body here, so Init starts nothing.
     */
    void StartTimer() {

    }

    /**
     * Reads the "countads" counter from the "rate_app" preferences, defaulting to 1, and shows an
     * ad when the value before the increment is divisible by 3. Calls one and two see 1 and 2 and
     * show nothing; the third sees 3 and loads an ad, which shows as soon as it has loaded.
     * ShowAdsg increments the same counter, which shifts this cadence.
     */
    public void ShowAds() {
        final SharedPreferences prefs = context.getSharedPreferences(
                "rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("countads", 1);
        if(launch_count %3==0)
        {

            interstitial = new InterstitialAd((Activity) context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        launch_count += 1;
        // commit writes the new count synchronously before returning.
        editor.putLong("countads", launch_count).commit();
    }

    /**
     * Loads and shows an interstitial on every call. It still increments "countads", so each
     * quality dialog moves ShowAds one step closer to its next ad.
     */
    public void ShowAdsg() {
        final SharedPreferences prefs = context.getSharedPreferences(
                "rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("countads", 1);

            interstitial = new InterstitialAd((Activity) context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdClosed() {
                }
            });



        launch_count += 1;
        editor.putLong("countads", launch_count).commit();
    }
    /**
     * Static, so it needs a Context that is an Activity, because of the cast below. It keeps its
     * own "countadss" counter and shows an ad on every fourth call: 1, 2 and 3 show nothing, and 4
     * loads one. It writes into the same static interstitial field as the instance methods.
     */
    public static void ShowAdsss(Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences(
                "rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("countadss", 1);
        if(launch_count %4==0)
        {

            interstitial = new InterstitialAd((Activity) mContext);
            interstitial.setAdUnitId(mContext.getString(R.string.interstitial_ad_unit_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        launch_count += 1;
        editor.putLong("countadss", launch_count).commit();
    }
    }
