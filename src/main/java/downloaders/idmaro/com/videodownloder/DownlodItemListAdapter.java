/*
 * Backs a list of download rows. The constructor loads every stored Task from the download
 * manager, marks each unfinished one as state 3, which draws as paused, and maps task ids to list
 * positions in helper. getview binds a recycled ViewHolder to a task, registers the task in
 * taskSparseArray and hangs the holder on the task as its tag, so the DownloadManagerListener
 * callbacks can find and redraw that row while its download runs. checkState draws a row from the
 * state stored in the data source and wires its share, remove and play/pause buttons. New
 * downloads come in directly through AddNewDownload, or through AddVediovimio, whose extractor
 * callback OnThreadResult lets the user pick one quality before AddNewDownload adds and starts it.
 */
package downloaders.idmaro.com.videodownloder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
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
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import dmax.dialog.SpotsDialog;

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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mathe.asdlibs.DownloadManager;
import mathe.asdlibs.Utils.helper.FileUtils;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;

/**
 * Serves as the list adapter and also as the extractor listener that Brain calls back with the
 * qualities it found for a video; the View.OnClickListener part has an empty onClick.
 */
public class DownlodItemListAdapter extends BaseAdapter implements View.OnClickListener , Brain.extractorlistener {
    /**
     * Rows in display order. helper maps each task id to its index here, so every add or remove in
     * this list has to be followed by Putpostask or Putpostasks to keep the two in step.
     */
    private List<Task> objects;
    private Context context;
    private List<VideoData> urls;
    /**
     * Spinner that AddVediovimio shows while Brain extracts URLs; OnThreadResult dismisses it on
     * both the success path and the failure path.
     */
    private SpotsDialog dialog;
    private boolean start;
    /**
     * Static, so every adapter instance and the static ShowAdsss share this one ad and overwrite
     * each other's instance.
     */
    private static InterstitialAd interstitial;
    private LayoutInflater layoutInflater;
   private static final String DEFAULT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/download/";
    /**
     * Created without a Looper argument, so it delivers on the thread that builds the adapter.
     * update() posts to it, and it refreshes rows only while MainActivity.show is true.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
           if(MainActivity.show){
            notifyDataSetChanged();
            }
        }
    };
    /**
     * Created by Init, which the constructor runs before anything reads dm; every status lookup,
     * pause, start and delete goes through it.
     */
    DownloadManager dm;
    /**
     * Folder of cached thumbnails. Each file is named by the decimal hashCode of a task name;
     * createBitmapfromPath writes these files and decodeFile reads them.
     */
    String file_pathcashe = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.private";
    /**
     * Bound to the main looper so that OnThreadResult can post its dialogs and toasts to the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Task id to index in objects. getcorrectpos and AddNewDownload read it, so it goes out of
     * date whenever objects changes without a rebuild.
     */
    public HashMap<Integer, Integer> helper = new HashMap<Integer, Integer>();
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
    /**
     * Download id to Task for the rows bound now; updateViewHolder can attach a holder only to a
     * task registered here.
     */
    private SparseArray<Task> taskSparseArray = new SparseArray<>();
    private int ss = 1;

    /**
     * Replaced with a fresh ad each time getview inflates a row; showAdmobInterstitial shows it
     * only after it has loaded.
     */
    private InterstitialAd mInterstitialAdMob;
    public DownlodItemListAdapter(Context context) {
        this.context = context;

        layoutInflater = LayoutInflater.from(context);
        objects = new ArrayList<>();
        // Init must run first because it creates dm, which the next line reads.
        Init();
        objects=dm.tasksDataSource.getAllTasks();
        // Every task whose state is not 5 is set to state 3, so after a restart each unfinished
        // download is drawn with the paused text and the play icon.
        for(int x=0;x<objects.size();x++){
            if(objects.get(x).state !=5){
                objects.get(x).state =3;
            }
        }
        // Builds the id-to-index map for the freshly loaded list.
        Putpostasks(objects);
    }

    /**
     * Starts link extraction for one video: it shows the spinner, then asks Brain for the
     * available URLs, and the result comes back through OnThreadResult.
     */
    public void AddVediovimio(String url, String Name, String siteCode) {
        String IdVedio = "";
        if (url.contains("youtube.com") && url.contains("v=")) {
            IdVedio = utlis.GetTextbetween(url + "&", "v=", "&");
        }
        VideoCash vedio = new VideoCash();

        vedio.setName(Name);
        vedio.setPath(Name + ".mp4");
        vedio.setUrl("");
        vedio.setState("Playing");
        vedio.setVideoId(IdVedio);
        vedio.setData("0;0");
        // This adapter is passed as the listener, so Brain reports back through OnStartThread and
        // OnThreadResult.
        Brain brain = new Brain(context, vedio, this);
        dialog=new SpotsDialog(context);
        // The spinner has to be up before the request starts, since OnThreadResult dismisses it.
        dialog.show();
        brain.GenreteVedioUrls(IdVedio, siteCode);
    }

    /**
     * Rebuilds helper as a new map from the given list; if an id appears twice, the later index
     * wins.
     */
    void Putpostasks(List<Task> ts) {
        helper = new HashMap<Integer, Integer>();
        for (int t = 0; t < ts.size(); t++) {
            helper.put(ts.get(t).id, t);
        }
    }

    /**
     * Assumes ts was just appended to objects, so its index is size - 1; AddNewDownload adds the
     * task to objects on the line before calling this.
     */
    void Putpostask(Task ts) {
        helper.put(ts.id, objects.size() - 1);

    }
    /**
     * The id must be in helper. A missing key returns null, and unboxing that null to int throws
     * NullPointerException. The long id is cast to int for the lookup.
     */
    int getcorrectpos(long id) {
        return helper.get((int) id);
    }

    void remove(long id) {
        helper.remove((helper.get((int) id)));
        // helper is rebuilt from objects after the removal, so callers take the task out of
        // objects first, as both delete handlers in checkState do.
        Putpostasks(objects);

    }


    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Task getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, not a task or download id.
        return i;
    }


    /**
     * Binds one row. A ViewHolder is inflated and filled only when no view is recycled, and then
     * the holder is tied to the task so that listener callbacks can reach it.
     */
    public View getview(int position, View vi, ViewGroup parent) {
        View convertView = vi;
        final Task task = getItem(position);


        final ViewHolder viewHolder;

        if (convertView == null) {
            // Each newly inflated row creates and loads a fresh interstitial, which replaces the
            // one in mInterstitialAdMob.
            convertView = layoutInflater.inflate(R.layout.cell, null);
            mInterstitialAdMob = showAdmobFullAd();
            // loadAdmobAd reads mInterstitialAdMob, so showAdmobFullAd has to assign it first.
            loadAdmobAd();

            viewHolder = new ViewHolder();
            viewHolder.cardView = (CardView) convertView.findViewById(R.id.card_view);
            viewHolder.imageView = (ImageViewLonger) convertView.findViewById(R.id.image_view);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.speed = (TextView) convertView.findViewById(R.id.speed);

            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            viewHolder.remove = (ImageView) convertView.findViewById(R.id.remove);
            viewHolder.control = (ImageView) convertView.findViewById(R.id.Img_clic);
            viewHolder.share = (ImageView) convertView.findViewById(R.id.share);


            viewHolder.percentHouse = (RelativeLayout) convertView.findViewById(R.id.percent_house);
            viewHolder.percent = (TextView) convertView.findViewById(R.id.percent);
            viewHolder.completeIndic = (ImageView) convertView.findViewById(R.id.complete_indic);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            // The holder rides on the view, so a recycled view skips all of the findViewById calls
            // above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Order matters here. The task is registered first, then the holder records the task's
        // download id, and then updateViewHolder finds the task by that id and sets the holder as
        // its tag.
        addTaskForViewHoder(task);
        viewHolder.update(task.getDownloadId(), position);
        // A recycled holder may still be the tag of the task it showed before; checkCurrentHolder
        // rejects that older task's events because the holder id no longer matches.
        updateViewHolder(viewHolder.id, viewHolder);
        if (task != null) {
            // Progress values are passed as zero here; live numbers arrive later through
            // taskDownloadListener.
            checkState(task,getStatus(task.getDownloadId()) , viewHolder, 0 , 0 , 0);
        }

        return convertView;
    }

    /**
     * Wires this row's three buttons and then draws it. The branch comes from the state stored in
     * dm.tasksDataSource for the task, not from the state argument; sofar, total and speed only
     * feed the texts and the bar.
     */
    private void checkState(final Task object,int state, ViewHolder view, long sofar, long total, int speed) {

        // The task rides on the button as its tag, so a click acts on whatever task the row shows
        // at that moment, even after the view is recycled.
        view.share.setTag(object);
        view.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v1) {
             ((Task)v1.getTag()).share(v1.getContext());
               // The interstitial appears only if the current ad has already loaded.
               showAdmobInterstitial();
            }
        });
        view.remove.setTag(object);
        view.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v1) {
                // The task is read from the tag at click time, not captured when the listener was
                // created.
                final Task task = (Task) v1.getTag();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.delete);
                        // Positive choice: the manager deletes the task by download id, the row
                        // leaves objects, helper is rebuilt, and the list redraws on the UI
                        // thread.
                        builder.setPositiveButton(R.string.yesfrom, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dm.delete(task.getDownloadId(), true);
                                objects.remove(task);
                                remove(task.id);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });

                            }
                        });

                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // Negative choice does the same removal as positive, and after that it
                        // also deletes the file named task.name under save_address1 through
                        // FileUtils.
                        builder.setNegativeButton(R.string.nofrom, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dm.delete(task.getDownloadId(), true);
                                objects.remove(task);
                                remove(task.id);

                                notifyDataSetChanged();
                                FileUtils.delete(task.save_address1, task.name);

                            }
                        });
                        builder.show();


                    }

                });
            }
        });

        // The control button carries the holder rather than the task, so the click uses the
        // download id the row is bound to at that moment.
        view.control.setTag(view);
        view.control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v1) {

                final ViewHolder viewHolder = (ViewHolder) v1.getTag();
                // The state is read fresh from the data source at click time, and that fresh value
                // decides which of the three actions runs.
                final Task t = dm.tasksDataSource.getTaskInfo(viewHolder.id);

                // Any state other than 3 or 5 asks for confirmation before pausing; the ad appears
                // only when Yes is chosen.
                if ((t.state != 3) && (t.state != 5)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(context.getResources().getString(R.string.pause)).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dm.pauseDownload(t.getDownloadId());
                                    showAdmobInterstitial();
                                }
                            }).setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        }
                    });
                } else if (t.state == 3) {
                    // From state 3, the download is paused and then restarted with
                    // taskDownloadListener. The task that startDownload returns is registered and
                    // the holder is reattached, so progress callbacks reach this row.
                    dm.pauseDownload(t.getDownloadId());
                    try {
                        addTaskForViewHoder(dm.startDownload(viewHolder.id, taskDownloadListener));
                        updateViewHolder(viewHolder.id, viewHolder);
                    } catch (IOException e) {
                        // A failed start is only logged, and the row is not redrawn.
                        e.printStackTrace();
                    }
                } else if (t.state == 5) {
                    // State 5 opens the saved file from save_address1 with ACTION_VIEW and the
                    // type video/mp4, whatever the file's real format is.
                    File file = new File(t.save_address1, t.name);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/mp4");
                    showAdmobInterstitial();
                    context.startActivity(intent);
                }
            }

        });


        // taskInfo is a separate lookup by download id, and its fields, not object's, fill the
        // row.
        Task taskInfo = dm.tasksDataSource.getTaskInfo(object.getDownloadId());
        switch (taskInfo.state) {
            // State -1 shows an indeterminate bar while file information is fetched. When called
            // from getview, total is 0, so the size reads as zero.
            case -1:


                view.title.setText(taskInfo.name);
                view.message.setText("Get Information File");
                view.progressBar.setIndeterminate(true);
                view.size.setText(Formatter.formatFileSize(context, total));
                view.speed.setText("0");
                view.duration.setText("");
                view.control.setImageResource(R.mipmap.ic_pause);

                view.percent.setText(String.valueOf(taskInfo.percent) + "%");
                break;
            // State 1 shows the stored percent on the bar and falls back to the placeholder image.
            case 1:
                view.control.setImageResource(R.mipmap.ic_pause);
                view.title.setText(taskInfo.name);
                view.message.setText("Download Ready ...");
                view.duration.setText("");
                view.size.setText(Formatter.formatFileSize(context,  total));
                view.speed.setText("" + speed);
                view.progressBar.setIndeterminate(false);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText(String.valueOf(taskInfo.percent) + "%");
                view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.imageView.setImageResource(R.drawable.musiccircle);
                break;
            case 2:
                // Progress is sofar / total in floating point: 2,500,000 of 10,000,000 bytes gives
                // 0.25, shown as 25 % with the bar at 25.
                float percent = (float)sofar / total;
            {
                view.control.setImageResource(R.mipmap.ic_pause);
                view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.imageView.setImageResource(R.drawable.musiccircle);
                view.title.setText(taskInfo.name);
                view.size.setText(Formatter.formatFileSize(context, sofar));
                view.speed.setText("" + speed);

                view.message.setText("Donwloading " + (int) (percent * 100) + " % , Speed " + speed + " Kb/s");
                view.progressBar.setIndeterminate(false);
                view.progressBar.setProgress((int) (percent * 100));
                view.percent.setText(String.valueOf((int) (percent * 100) ) + "%");
                view.progressBar.setVisibility(View.VISIBLE);
                // Returns instead of breaking; nothing follows the switch, so the effect is the
                // same as a break.
                return;
            }
            // State 3 takes its size from the manager's bytes so far and shows an indeterminate
            // bar; this branch writes the percent text without a '%' sign.
            case 3:
                view.control.setImageResource(R.mipmap.ic_play);
                view.size.setText(Formatter.formatFileSize(context,  dm.getSoFar(taskInfo.getDownloadId())));
                view.title.setText(taskInfo.name);
                view.duration.setText("");
                view.message.setText("Download Paused...");
                view.progressBar.setMax(100);
                view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.imageView.setImageResource(R.drawable.musiccircle);
                view.message.setVisibility(View.VISIBLE);
                view.progressBar.setVisibility(View.VISIBLE);
                view.progressBar.setIndeterminate(true);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText(String.valueOf(taskInfo.percent));

                break;
            // State 4 sets only the icon, title, message, bar and percent, so the other views keep
            // whatever the recycled row held before.
            case 4:
                view.control.setImageResource(R.mipmap.ic_pause);
                view.title.setText(taskInfo.name);
                view.message.setText("Download Finished...");
                view.progressBar.setIndeterminate(true);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText("100 %");
                break;

            // State 5 is the finished file: launch icon, size taken from taskInfo.size, and the
            // bar hidden.
            case 5:
                view.control.setImageResource(R.mipmap.luanch);
                view.size.setText(Formatter.formatFileSize(context, taskInfo.size));
                view.speed.setText("" + taskInfo.getSpeed());

                view.title.setText(taskInfo.name);
               view.message.setText("saved to " + taskInfo.save_address1);
                view.progressBar.setMax(100);
                view.progressBar.setIndeterminate(false);

                view.progressBar.setVisibility(View.GONE);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText("100%");

                // A missing thumbnail is loaded from the cache file named by the name's hashCode
                // and stored on taskInfo; if there is no such file, decodeFile returns null and
                // the placeholder is used.
                if (taskInfo.thumbnail == null) {
                    taskInfo.thumbnail = decodeFile(new File(file_pathcashe, taskInfo.name.hashCode() + ""));
                }

                if (taskInfo.thumbnail != null) {
                    view.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.imageView.setImageBitmap(taskInfo.thumbnail);

                } else {
                    view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    view.imageView.setImageResource(R.drawable.musiccircle);
                }
                // Here extension holds display text. When it is empty, getduration fills it with
                // the play length and saves the task, and the row shows it on a later draw. The
                // value 'mp4' hides the duration view; any other value is shown.
                if (taskInfo.extension.equals("")) {
                    taskInfo.extension = getduration(taskInfo);
                } else {

                    if (taskInfo.extension.equals("mp4")) {
                        view.duration.setVisibility(View.GONE);
                    } else view.duration.setVisibility(View.VISIBLE);

                    view.duration.setText(taskInfo.extension);
                }

            break;
            default:
                break;
        }
    }

    /**
     * The framework's entry point; all binding goes through getview and the cell layout.
     */
    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        return getview(position, vi, parent);
    }

    /**
     * Binds a row with the downlod_item_listn layout through initializeViews. The position is
     * stored in the view tag so that the click handlers read the task shown now.
     */
    public View getView1(int position, View vi, ViewGroup parent) {
        View convertView = vi;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.downlod_item_listn, null);
        }
        CardView cardView = (CardView) convertView.findViewById(R.id.card_view);
        ImageViewLonger imageView = (ImageViewLonger) convertView.findViewById(R.id.image_view);
        TextView duration = (TextView) convertView.findViewById(R.id.duration);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView channel = (TextView) convertView.findViewById(R.id.channel);
        RelativeLayout typeHouse = (RelativeLayout) convertView.findViewById(R.id.type_house);
        TextView type = (TextView) convertView.findViewById(R.id.type);
        RelativeLayout percentHouse = (RelativeLayout) convertView.findViewById(R.id.percent_house);
        TextView percent = (TextView) convertView.findViewById(R.id.percent);
        ImageView completeIndic = (ImageView) convertView.findViewById(R.id.complete_indic);
        RelativeLayout errorIndic = (RelativeLayout) convertView.findViewById(R.id.error_indic);
        TextView message = (TextView) convertView.findViewById(R.id.message);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        convertView.setTag(position);
        initializeViews(getItem(position), cardView, imageView, duration, title, channel, typeHouse, type, percentHouse, completeIndic, errorIndic, percent, message, progressBar);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v1) {
                // A long press asks for confirmation, then deletes by t.id, drops the row and
                // rebuilds helper.
                final Task t = getItem((Integer) v1.getTag());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("\u0647\u0644 \u062a\u0631\u064a\u062f \u062d\u0630\u0641 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0645\u0646 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c \u061f");
                        builder.setPositiveButton("\u0646\u0639\u0645", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dm.delete(t.id, true);
                                objects.remove(t);
                                remove(t.id);
                                notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("\u0644\u0627", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    }
                });
                // Returning true consumes the long press, so the tap handler does not run too.
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                final Task t = getItem((Integer) v1.getTag());
                // A tap follows the same state rules as the control button in checkState, with
                // three differences: it pauses by t.id, it does not restart a task in state 3, and
                // it opens files from save_address.
                if ((t.state != 3) && (t.state != 5)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(context.getResources().getString(R.string.pause)).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dm.pauseDownload(t.id);
                                }
                            }).setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        }
                    });
                } else if (t.state == 3) {
                    dm.pauseDownload(t.id);
                } else if (t.state == 5) {
                    File file = new File(t.save_address, t.name);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/mp4");
                    showAdmobInterstitial();
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Uses base-1024 units. For 1,572,864, log10 ratio is about 2.06, so digitGroups is 2, and
     * 1,572,864 / 1,048,576 = 1.5 gives '1.5 MB'. Zero or negative sizes give '0'.
     */
    public String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Fetches and decodes an image over HTTP. Returns null when the connection throws IOException
     * or when the bytes cannot be decoded.
     */
    public static Bitmap getBitMapFromUrl(String url) {

        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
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
     * Returns null on any failure, including a missing asset, because the exception is swallowed.
     */
    private Bitmap getBitmapFromAsset(String fileName) {
        Bitmap image = null;
        InputStream is;
        try {
            is = context.getAssets().open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
        }
        return image;
    }


    /**
     * Holds the row views plus the download id and position it is bound to; checkCurrentHolder
     * compares id to decide whether a callback still belongs to this row.
     */
    class ViewHolder {
        private CardView cardView;
        private ImageViewLonger imageView;
        private TextView duration;
        private TextView title;
        private TextView speed;
        private TextView size;

        private ImageView remove;
        private ImageView control;
        private ImageView share;

        private RelativeLayout percentHouse;
        private TextView percent;
        private ImageView completeIndic;

        private TextView message;
        public int id;
        public int position;
        private ProgressBar progressBar;

        public void update(int id, int position) {
            this.id = id;
            this.position = position;
        }

        /**
         * When end is 5, the thumbnail is built and cached, the state is set to 5 and the duration
         * is read, all before checkState draws the row. Any other end value only redraws.
         */
        public void updateDownloaded(Task task , int end) {
            if (end == 5){
                task.thumbnail =createBitmapfromPath(task);
               task.state=5;
                task.extension = getduration(task);
            }
            checkState(task,end,this, 0, 0, 0);
        }


        /**
         * This and the next two methods only forward to checkState, which still draws from the
         * stored state.
         */
        public void updateNotDownloaded(Task task, int status, long sofar, long total) {
            checkState(task,status,this, sofar, total, 0);
        }

        public void updateDownloading(Task task, int status, long sofar, long total, int speed) {
            checkState(task,status,this, sofar, total, speed);
        }
        public void updateRebuild(Task task,int status) {
            checkState(task,status,this, 0, 0, 0);
        }
    }


    /**
     * Fills a downlod_item_listn row from the in-memory object.state, whereas checkState reads the
     * data source.
     */
    private void initializeViews(Task object, CardView cardView, ImageViewLonger imageView, TextView duration, TextView title, TextView channel, RelativeLayout typeHouse, TextView type, RelativeLayout percentHouse, ImageView completeIndic, RelativeLayout errorIndic, TextView percent, TextView message, ProgressBar progressBar) {
        int status = object.state;


        switch (status) {

            case -1:

                title.setText(object.name);
                message.setText("Get Information File");
                channel.setText("Init File ...");
                progressBar.setIndeterminate(true);
                percent.setText(String.valueOf(object.percent) + "%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.GONE);
                break;
            case 1:


                title.setText(object.name);
                message.setText("Download Ready ...");
                channel.setText("Create Chunks ...");
                progressBar.setIndeterminate(false);
                progressBar.setProgress(object.percent);
                percent.setText(String.valueOf(object.percent) + "%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.VISIBLE);
                break;
            case 2:

                title.setText(object.name);
                channel.setText("Downloading ...");
                message.setText(object.massege);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(object.percent);
                percent.setText(String.valueOf(object.percent) + "%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:

                title.setText(object.name);
                channel.setText("Download Paused...");
                message.setText(object.massege);
                progressBar.setMax(100);
                channel.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                progressBar.setProgress(object.percent);


                percent.setText(String.valueOf(object.percent));
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.GONE);
                break;

            case 4:
                title.setText(object.name);
                channel.setText("Download Finished...");
                message.setText(object.massege);

                progressBar.setIndeterminate(true);
                progressBar.setProgress(object.percent);
                percent.setText("100%");

                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.GONE);
                break;


            case 5:


                title.setText(object.name);
                channel.setText("Complete");
                message.setText("saved to " + object.save_address);
                channel.setVisibility(View.GONE);
                progressBar.setMax(100);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(object.percent);
                percent.setText("100%");
                completeIndic.setVisibility(View.VISIBLE);
                percentHouse.setVisibility(View.GONE);
                // Uses the same thumbnail cache lookup as checkState, but without a thumbnail the
                // image view keeps its previous content.
                if (object.thumbnail == null) {
                    object.thumbnail = decodeFile(new File(file_pathcashe, object.name.hashCode() + ""));
                }
                if (object.thumbnail != null) {
                    imageView.setImageBitmap(object.thumbnail);

                }
                // An empty extension is filled from the file's play length for the next draw; any
                // other value, 'mp4' included, is shown.
                if (object.extension.equals("")) {
                    object.extension = getduration(object);
                } else {  duration.setVisibility(View.VISIBLE);

                    duration.setText(object.extension);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a
     * power-of-two sample size. Returns null for a missing file or for any IOException.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;

        //Decode image size
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int IMAGE_MAX_SIZE = 230;
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves while both halves stay at or above 230. For 1280x720 it halves once to
            // 640x360; the next step would give 320x180, which is below 230, so scale is 2.
            while (true) {
                if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The stream is opened again because the first pass has consumed it.
            fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Routes manager events to the row that currently shows the task. Each callback drops the
     * event when checkCurrentHolder finds no matching holder.
     */
    private DownloadManagerListener taskDownloadListener = new DownloadManagerListener() {

        @Override
        public void OnDownloadStarted(Task task, long soFar, long size) {
            ViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                // Draws the row through checkState, then overwrites the message with the connected
                // text.
                holder.updateDownloading(task, 1, soFar, size, 0);
                holder.message.setText(R.string.tasks_manager_demo_status_connected);
            }
        }
        @Override
        public void onDownloadProcess(Task task, int downloadedByte, double percent, long downloadedLength, int speed) {
            ViewHolder holder = checkCurrentHolder(task);
            // Progress events for a task whose state is 3 are ignored, so an event that arrives
            // after pausing does not redraw the row as downloading.
            if (holder != null && task.state != 3) {
                holder.updateDownloading(task, 2, downloadedLength, task.size, speed);
            }
        }

        @Override
        public void connectionLost(Task task, Exception e) {
            ViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                // Passes status 6 and percent * size as the bytes so far, though checkState
                // branches on the stored state anyway. The task is then unregistered from
                // taskSparseArray.
                holder.updateNotDownloaded(task, 6, task.percent * task.size, task.size);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadPaused(Task task, long soFar, long size) {
            ViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                holder.updateNotDownloaded(task, 3, soFar, size);
                holder.message.setText(R.string.tasks_manager_demo_status_paused);
                // Unregistering lets the next getview register the task again; the holder stays on
                // the task as its tag.
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadFinished(Task task, long soFar, long size) {
            ViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                // Status 4 skips the thumbnail and duration work; only 5 triggers it in
                // updateDownloaded.
                holder.updateDownloaded(task, 4);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadRebuildStart(Task task) {
            ViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                // The start and the end of a rebuild both redraw the row with status 4 and
                // unregister the task.
                holder.updateRebuild(task, 4);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadRebuildFinished(Task task) {
            ViewHolder holder = checkCurrentHolder(task);

            if (holder != null) {
                holder.updateRebuild(task, 4);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadCompleted(Task task) {
            ViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                // Completion shows an ad if one has loaded, then builds the thumbnail and duration
                // through updateDownloaded with 5.
                showAdmobInterstitial();
                holder.updateDownloaded(task, 5);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        // Accepts the tagged holder only if it is still bound to this task's download id; a holder
        // recycled to another row gives null.
        private ViewHolder checkCurrentHolder(Task task) {
            ViewHolder tag = (ViewHolder) task.getTag();
            if (tag == null || tag.id != task.getDownloadId()) return null;
            return tag;
        }
    };

    /**
     * These three are plain pass-throughs to the manager, keyed by download id.
     */
    public int getStatus(int downloadId) {
        return dm.getStatus(downloadId);
    }
    public long getTotal(int downloadId) {
        return dm.getTotal(downloadId);
    }

    public long getSoFar(int downloadId) {
        return dm.getSoFar(downloadId);
    }

    @Override
    public boolean OnStartThread(int id) {
        return false;
    }
    @Override
    public void OnThreadResult(final List<VideoData> videos, final VideoCash vd) {
        // Handles the qualities Brain found. The first entry fills vd, a list dialog of
        // descriptions is posted to the main thread, and the chosen entry starts a download.
        try {
            urls = videos;
            // The first entry provides the URL and image. An empty list throws at get(0) before
            // dialog.dismiss(), so the catch closes the spinner and tells the user.
            vd.setUrl(urls.get(0).DownloadUrl);
            vd.setBitmap(urls.get(0).VedioImage);
            vd.setState("Playing");
            final List<String> descriptions = new ArrayList<String>();
            // One description per quality in list order, so the index the dialog reports selects
            // the same entry in videos.
            for (int x = 0; x < urls.size(); x++) {
                descriptions.add(urls.get(x).DescribeVedio());
            }

            // The spinner closes before the dialog is posted.
            dialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    MaterialDialog qualityDialog = new MaterialDialog.Builder(context).theme(Theme.DARK).title("URL OF " + vd.getName()).items(descriptions.toArray(new CharSequence[descriptions.size()])).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {
                            // The content view tag holds [videos, vd] in that order, set below
                            // before show(). Index 0 is the list and index 1 is the VideoCash.
                            final VideoCash video = (VideoCash) ((ArrayList) dialog.getContentView().getTag()).get(1);
                            final List<VideoData> qualities = (List<VideoData>) ((ArrayList) dialog.getContentView().getTag()).get(0);
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The name becomes name_HEIGHTp, so 'Clip' at 720 gives
                                    // 'Clip_720p'; AddNewDownload then passes it through
                                    // makeSafeFilename with the entry's extension.
                                    AddNewDownload(video.getName() + "_" + qualities.get(which).hight_vedio+"p", qualities.get(which).DownloadUrl, 6, true, qualities.get(which).Extention, false);
                                    notifyDataSetChanged();
                                }
                            });

                        }
                    }).positiveText(android.R.string.ok).build();
                    ArrayList<Object> tag = new ArrayList<>();
                    tag.add(videos);
                    tag.add(vd);
                    // The tag must be set before show(), since onSelection reads it back.
                    qualityDialog.getContentView().setTag(tag);
                    qualityDialog.show();
                    // ShowAdsg loads an ad and shows it as soon as it loads, on every call.
                    ShowAdsg();

                }
            });
        } catch (Exception ex) {
            // Any other failure, such as a null list, takes the same path.
            ex.printStackTrace();
            dialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.no_video, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Pairs of a raw character and its percent-encoded form; isEncoded reads only needEncode.
     */
    private static final EncodeInfo FRAGMENT_SPLIT = new EncodeInfo("#", "%23");
    private static final EncodeInfo SPACE_SPLIT = new EncodeInfo("+", "%20");

    /**
     * The order does not change the result, because isEncoded returns false on the first listed
     * character it finds.
     */
    private static final EncodeInfo[] SPECIAL_CHARACTER_ENCODER_MAP = new EncodeInfo[] {
            SPACE_SPLIT,
            FRAGMENT_SPLIT,
            new EncodeInfo("/", "%2F"),
            new EncodeInfo("?", "%3F"),
            new EncodeInfo("%", "%25"),
            new EncodeInfo("&", "%26"),
            new EncodeInfo("=", "%3D"),
    };

    public static String getFileNameByUrl(String url, String charsetName) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String filename = null;
        url = url.trim();
        try {

            if (url.contains("/")) {
                filename = url.substring(url.lastIndexOf('/') + 1);
                if (filename != null) {
                    if (filename.contains("?")) {
                        filename = filename.substring(0, filename.indexOf('?'));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(filename)) {
            return url;
        }

        // A decoded name replaces the original only when the decoding produced non-empty text.
        if (isEncoded(filename, charsetName)) {
            final String decodeStr = decode(filename, charsetName);
            if (!TextUtils.isEmpty(decodeStr)) {
                filename = decodeStr;
            }
        }

        return filename;

    }

    /**
     * Returns null when the charset name is not supported.
     */
    public static String decode(String content, String charsetName) {
        String decodedContent = null;
        try {
            decodedContent = URLDecoder.decode(content, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedContent;
    }
    /**
     * Returns false for empty text, or for text that holds any raw character listed in
     * SPECIAL_CHARACTER_ENCODER_MAP. Otherwise it decodes the text and returns true only when the
     * result differs ignoring case, or when decoding failed because of the charset.
     */
    public static boolean isEncoded(String content, String charsetName) {
        if (!TextUtils.isEmpty(content)) {

            Log.d("wlf", "isEncoded，check content：" + content);

            for (EncodeInfo encodeInfo : SPECIAL_CHARACTER_ENCODER_MAP) {
                if (encodeInfo != null && content.contains(encodeInfo.needEncode)) {
                    return false;
                }
            }

            String decodedContent = null;
            try {
                decodedContent = URLDecoder.decode(content, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (decodedContent != null && decodedContent.equalsIgnoreCase(content)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * Immutable pair; encoded is stored next to needEncode.
     */
    private static class EncodeInfo{
        public final String needEncode;
        public final String encoded;

        public EncodeInfo(String needEncode,String encoded){
            this.needEncode = needEncode;
            this.encoded = encoded;
        }
    }

    /**
     * The task is added to the list, once, before startDownload. A start failure is only logged
     * and the task stays listed.
     */
    public void AddNewDownload(String name, String url, int dividecaount, boolean overwrite, String extention, boolean el) {
        // The name goes through makeSafeFilename together with the extension before the manager
        // creates the task with taskDownloadListener attached.
        Task task = dm.addTask(makeSafeFilename(name, extention), url, false, true, extention, taskDownloadListener);
        // A url already listed keeps its one row, keyed by task id in helper.
        if (helper.containsKey(task.id)) {
            task = getItem(getcorrectpos(task.id));
        } else {
            objects.add(task);
            Putpostask(task);
        }
        try {
            dm.startDownload(task);
        } catch (IOException e) {
            e.printStackTrace();

        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();

            }
        });
        // The list is refreshed twice: once posted to the UI thread, and once directly on the
        // calling thread.
        notifyDataSetChanged();

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Lets URLUtil guess a file name, using the extension that MimeTypeMap finds in the URL.
     */
    public String Getfilename(String url) {
        return URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3,725,000 ms gives 1 hour, 62 - 60 = 2
     * minutes and 3725 - 3720 = 5 seconds, so '01:02:05'.
     */
    public static String getDurationBreakdown(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public String getTimeFormat(long tim) {
        // Uses long division throughout, so every part is truncated. 3,725,000 ms gives 3725 s,
        // which is at least one hour, so the result is '01:02:05'; 125,000 ms gives '02:05'.
        if ((tim / 1000) / 3600 > 0) {

            return String.format("%02d:%02d:%02d", (long) Math.ceil((tim / 1000) / 3600), (long) Math.ceil(((tim / 1000) % 3600) / 60), (tim / 1000) % 60);
        } else {
            return String.format("%02d:%02d", (long) Math.ceil((tim / 1000) / 60), (tim / 1000) % 60);
        }

    }

    String gettype(String urlname) {
        // Replaces the text after the last dot with mp4: 'clip.webm' becomes 'clip.mp4', and
        // 'clip' becomes 'clip.mp4'.
        String base = urlname.contains(".") ? urlname.substring(0, urlname.lastIndexOf(".")) : urlname;
        return base + ".mp4";
    }

    /**
     * Reads the play length of the saved file at save_address1/name into t.extension, and returns
     * the extension, whether it was updated or not.
     */
    String getduration(Task t) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(t.save_address1 + "/" + t.name);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text, so 125000 becomes '02:05'. Missing or
            // non-numeric metadata throws, the exception is swallowed, and extension keeps its old
            // value.
            t.extension = getTimeFormat(Integer.parseInt(durationStr));

            // The new text is saved, so the next load from the data source already carries it.
            dm.tasksDataSource.update(t);


        } catch (IllegalArgumentException ex) {


        } catch (Exception e) {


        } finally {
            // Released in finally, so the retriever is freed on every path.
            try { mmr.release(); } catch (IOException ignored) { }
        }
        return t.extension;
    }

    /**
     * Builds a small video frame thumbnail from the saved file, writes it as PNG into the cache
     * folder, and returns it, or null when no frame could be made.
     */
    Bitmap createBitmapfromPath(Task task) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
                new File(task.save_address1 + "/" + task.name).getAbsolutePath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        File dir = new File(file_pathcashe);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            // The cache key is task.name.hashCode(), the same key that checkState and
            // initializeViews pass to decodeFile.
            fOut = new FileOutputStream(new File(dir, task.name.hashCode() + ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // nothing to cache into: the thumbnail is still returned
            return thumbnail;
        }
        // With no thumbnail, the cache file is still created and left empty, and decodeFile later
        // reads an empty file as no image.
        if (thumbnail != null) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
        }
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return thumbnail;
    }


    /**
     * The list is invalidated now and refreshed again 1500 ms later through refreshHandler.
     */
    void update() {

        notifyDataSetInvalidated();
        refreshHandler.sendMessageDelayed(Message.obtain(), 1500);


    }

    /**
     * Loads a new interstitial into the static field and shows it once loaded, on every call,
     * while still raising the 'countads' counter that ShowAds reads.
     */
    public void ShowAdsg() {
        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("countads", 1);
        // The cast throws ClassCastException unless context is an Activity.
        interstitial = new InterstitialAd((Activity) context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

        // Load ads into Interstitial Ads
        interstitial.loadAd(new AdRequest.Builder().build());

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {

                interstitial.show();
            }

            public void onAdClosed() {
            }
        });
        editor.putLong("countads", launch_count + 1).commit();

    }

    /**
     * Opens a text input prefilled with name; confirming only shows the entered text in a toast.
     */
    void  showdialogname(String name) {
        new LovelyTextInputDialog(context,R.style.EditTextTintTheme)
                .setTopColorRes(R.color.darkDeepOrange)
                .setTitle(R.string.text_input_title)
                .setMessage(R.string.text_input_message)
                .setIcon(R.drawable.ic_assignment_returned_grey600_48dp)

                .setInitialInput(name)
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
    public void ShowAds() {
        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("countads", 1);
        // Shows an ad only when the stored count is a multiple of 5. The count defaults to 1 and
        // rises by one on each call, so with nothing stored the fifth call shows one.
        if (launch_count % 5 == 0) {

            interstitial = new InterstitialAd((Activity) context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

            // Load ads into Interstitial Ads
            interstitial.loadAd(new AdRequest.Builder().build());

            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {

                    interstitial.show();
                }

                public void onAdClosed() {
                }
            });
        }
        editor.putLong("countads", launch_count + 1).commit();

    }

    public static void ShowAdsss(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("countadss", 1);
        // Uses the same scheme as ShowAds with its own key 'countadss' and a period of 6, so with
        // nothing stored the sixth call shows an ad.
        if (launch_count % 6 == 0) {

            interstitial = new InterstitialAd((Activity) context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

            // Load ads into Interstitial Ads
            interstitial.loadAd(new AdRequest.Builder().build());

            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {

                    interstitial.show();
                }

                public void onAdClosed() {
                }
            });
        }
        editor.putLong("countadss", launch_count + 1).commit();

    }
    void StartTimer() {
    }

    public void Init() {
        // dm has to exist before the constructor reads tasks. The manager gets a chunk folder
        // path, Environment.DIRECTORY_DOWNLOADS with '/', and 12.
        dm = new DownloadManager(context);
        dm.init("downloadManagerThunder/.chuncks", Environment.DIRECTORY_DOWNLOADS + "/", 12);
        StartTimer();
    }

    public void addTaskForViewHoder(Task task) {
        // Keyed by download id, so registering a second task with the same id replaces the first.
        taskSparseArray.put(task.getDownloadId(), task);
    }

    public void removeTaskForViewHolder(int id) {
        taskSparseArray.remove(id);
    }

    public void updateViewHolder(int id, ViewHolder holder) {
        // Tags only tasks registered in taskSparseArray; an unregistered id leaves the task
        // without a holder, and callbacks for it are dropped.
        Task task = taskSparseArray.get(id);
        if (task != null) {
            task.setTag(holder);
        }
    }

    public void releaseTask() {
        // Clears every registration and then unbinds the manager's service.
        taskSparseArray.clear();
        dm.unBindService();
    }



    String makeSafeFilename(String url, String extenstion) {
        if (checkvalidurl(url)) {
            String filename = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
            return filename.replaceAll("[^\\w.-]", "_");
        } else {
            return url.replaceAll("[^\\w.-]", "_") + "." + extenstion;
        }
    }

    // A text is treated as a URL when it matches URL_REGEX.
    boolean checkvalidurl(String url) {
        // Prints on every call, whatever the result.
        System.out.println("String contains URL");
        return url.matches(URL_REGEX);
    }

    /**
     * Builds an interstitial whose close handler loads mInterstitialAdMob again, so a new ad is
     * requested after each showing.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Needs mInterstitialAdMob to be set; getview assigns it just before the first call.
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // Does nothing until an ad has loaded, so a click never waits for one.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
