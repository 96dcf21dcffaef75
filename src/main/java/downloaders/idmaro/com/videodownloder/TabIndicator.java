/*
 * Builds one TextView tab per pager page, reading its text and icon from the pager's adapter, and
 * listens to the pager so it can recolor the tabs when the page changes. setViewPager must be
 * called after the pager has its adapter. Calling it again moves the listener to the new pager and
 * rebuilds the tabs.
 */
package downloaders.idmaro.com.videodownloder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over the ViewPager: one tab per page with the text and icon its adapter (a
 * TabTextProvider) gives, the current page marked with R.color.tabSelected, the others with
 * R.color.tabNormal; a tap on a tab switches to its page.
 */
public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * The pager's adapter must implement this; setViewPager casts to it, so any other adapter
     * fails there with a ClassCastException.
     */
    public interface TabTextProvider {
        String getText(int position);

        int getPageIconResId(int position);
    }

    private ViewPager pager;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            // Detaches from the old pager so that only the current one drives selection.
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        TabTextProvider provider = (TabTextProvider) adapter;
        float density = getResources().getDisplayMetrics().density;
        // A 24 dp icon: at density 2 that is 48 pixels square.
        int iconSize = (int) (24 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(provider.getText(i));
            Drawable icon = ContextCompat.getDrawable(getContext(), provider.getPageIconResId(i));
            // setCompoundDrawables draws the drawable with the bounds it already has, so they are
            // set here.
            icon.setBounds(0, 0, iconSize, iconSize);
            tab.setCompoundDrawables(icon, null, null, null);
            tab.setCompoundDrawablePadding((int) (8 * density));
            tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only switches the page; the recoloring comes back through onPageSelected.
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly: two tabs on a 720 pixel strip get 360
            // pixels each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // No page-change event arrives for the page already showing, so it is marked here.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            // Both the selected state and the background color follow the current page.
            tab.setBackgroundColor(ContextCompat.getColor(getContext(), i == position ? R.color.tabSelected : R.color.tabNormal));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
