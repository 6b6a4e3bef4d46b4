/*
 * Keeps views in the order they are added and selects one by index. As a page listener, page n
 * selects the n-th added view, so views must be added in page order.
 */
package util.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of views of which one at a time is selected, such as tab indicators. As a pager's
 * listener it selects the view of the page shown.
 */
public class RadioSelectGroup implements ViewPager.OnPageChangeListener {

    private final List<View> views = new ArrayList<View>();
    /**
     * Read at each add(View) call, so changing it later doesn't affect views already added.
     */
    private View.OnClickListener listener;

    /**
     * The listener given to the views added later with add(View).
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void add(View view) {
        add(view, listener);
    }

    /**
     * A null listener leaves the view's clicks to its parent.
     */
    public void add(View view, View.OnClickListener listener) {
        views.add(view);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setSelected(int index) {
        for (int i = 0; i < views.size(); i++) {
            // An index outside the list, such as -1, leaves every view unselected.
            views.get(i).setSelected(i == index);
        }
    }

    /**
     * Scroll progress and scroll state are ignored; only the settled page changes the selection.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
