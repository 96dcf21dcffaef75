/*
 * Supplies a two-page pager: position 1 is a WebActivity browser and every other position is a
 * downloads list, with tab titles and icons for TabIndicator. getItem builds each page and
 * remembers it, and only the browser receives the shared linker, so getbrowser and getListView
 * return null until the pager has asked for that page.
 */
package downloaders.idmaro.com.videodownloder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.webkit.WebView;
import android.widget.AbsListView;

public class TestPagerAdapter extends FragmentPagerAdapter implements TabIndicator.TabTextProvider {
    private final linker connection;
    protected static final String[] CONTENT = new String[] { "Downloads",  "Browser",};
    protected static final int[] CONTENTic = new int[] { R.drawable.ic_home_black_24dp,
    R.drawable.ic_get_app_black_24dp,R.drawable.ic_restore_black_24dp};

    /**
     * Tied to the title array, so the pager shows exactly 2 pages.
     */
    private int mCount = CONTENT.length;
    private ItemFragment downloadsFragment;
    private WebActivity browserFragment;

    public TestPagerAdapter(FragmentManager fm,linker c) {
        super(fm);
        this.connection=c;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(position==1) {
            browserFragment=new WebActivity();
            browserFragment.Setconnection(connection);
            fragment=browserFragment;
        }
        else {
        downloadsFragment=ItemFragment.newInstance("kkk","ll");
            fragment=downloadsFragment;
        }
        return fragment;
    }

    @Override
    public String getText(int position) {
        // Wraps by the title count: position 3 gives 3 % 2 = 1, "Browser".
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getPageIconResId(int position) {
        // Wraps by the title count rather than the icon count, so only the first two icons are
        // reachable; position 2 gives 2 % 2 = 0, the home icon.
        return CONTENTic[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return mCount;
    }
    public WebView getbrowser(){
        if(browserFragment!=null)
            return  browserFragment.getbrowser();
        else
            return null;
    }
    public AbsListView getListView(){
        if(downloadsFragment!=null)
            return  downloadsFragment.getListView();
        else
            return null;
    }

}
