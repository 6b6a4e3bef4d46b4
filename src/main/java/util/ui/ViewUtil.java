/*
 * Gives a list an empty-state text view that is created on the fly and placed in the list's own
 * parent, for both a ListView and a sticky-header list.
 */
package util.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ViewUtil {

    /**
     * Shows the text in place of the list while the list is empty.
     */
    public static void setEmptyText(Context context, ListView list, int resId) {
        list.setEmptyView(addEmptyText(context, list, resId));
    }

    public static void setEmptyText(Context context, StickyListHeadersListView list, int resId) {
        list.setEmptyView(addEmptyText(context, list, resId));
    }

    /**
     * Puts the text beside the list in its parent, with the list's layout, so it takes the list's
     * place when the list hides.
     */
    private static TextView addEmptyText(Context context, View list, int resId) {
        TextView text = new TextView(context);
        text.setText(resId);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        // The list must already sit in a ViewGroup parent, so call this only after the layout
        // holding it is inflated.
        ViewGroup parent = (ViewGroup) list.getParent();
        // Index + 1 places the text right after the list. It reuses the list's LayoutParams
        // object, so both views take the same space.
        parent.addView(text, parent.indexOfChild(list) + 1, list.getLayoutParams());
        return text;
    }
}
