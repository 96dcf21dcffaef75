/*
 * Builds the Downloads list and publishes its adapter and list view through static fields of utls.
 * MainActivity reads them to add downloads and release tasks. Each new view replaces whatever an
 * earlier view left there.
 */
package downloaders.idmaro.com.videodownloder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * The Downloads page: a list (R.layout.fragment_item) showing the download tasks through a
 * DownlodItemListAdapter made with the activity, which it also leaves in utls.adapter and
 * utls.mListView for the rest of the app.
 */
public class ItemFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private AbsListView mListView;

    public ItemFragment() {
    }

    public static ItemFragment newInstance(String param1, String param2) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        mListView = (AbsListView) view.findViewById(R.id.list);
        // A fresh adapter is made every time the view is created; the fragment is attached at this
        // point, so getActivity() gives the host.
        DownlodItemListAdapter adapter = new DownlodItemListAdapter(getActivity());
        mListView.setAdapter(adapter);
        // MainActivity's report handlers do nothing until this is set.
        utls.adapter = adapter;
        utls.mListView = mListView;
        return view;
    }

    public AbsListView getListView() {
        return mListView;
    }
}
