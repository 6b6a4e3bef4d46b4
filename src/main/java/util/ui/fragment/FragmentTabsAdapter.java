/*
 * Adds tabs whose pages are fragments, built lazily by the pager from the class and arguments
 * stored for each tab. The constructor registers the adapter as the TabHost's tab listener and as
 * the ViewPager's adapter and page listener, so it must exist before addTab. The two sides call
 * each other: a tab change sets the pager item, which reports onPageSelected, which sets the tab
 * again. The loop ends because TabHost and ViewPager ignore a request for the index that is
 * already current. Page events are then passed on to one outside listener.
 */
package util.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a TabHost and a ViewPager in step: each tab is one fragment page, a tab change turns the
 * page and a page turn selects the tab.
 */
public class FragmentTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    /**
     * Optional; the page callbacks check it for null.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The tab's own content is an empty view; the pager shows the fragment.
     */
    private static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public FragmentTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost.addTab rejects a spec without content, so each tab gets an empty placeholder.
        tabSpec.setContent(new EmptyTabFactory(context));
        // Stored before tabHost.addTab. Adding the first tab selects it and calls onTabChanged, so
        // the page list already holds the entry at that point.
        tabs.add(new TabInfo(clss, args));
        tabHost.addTab(tabSpec);
        // Makes the pager read the new getCount.
        notifyDataSetChanged();
    }

    /**
     * The listener hears the current page at once, then every page change after the tab has
     * followed it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        // A null listener is not accepted; this call would throw.
        listener.onPageSelected(viewPager.getCurrentItem());
    }

    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // FragmentPagerAdapter calls this only when it has no fragment for that position yet. The
        // position matches the tab's index in the order the tabs were added.
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
