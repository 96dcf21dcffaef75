/*
 * Static slots that share one list view and its adapter across classes.
 */
package downloaders.idmaro.com.videodownloder;

import android.widget.AbsListView;

public class utls {
    public static AbsListView mListView;
    public static DownlodItemListAdapter adapter;
}
