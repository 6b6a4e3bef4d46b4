package net.londatiga.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the QuickAction library's popup menu: a list of the added items dropped down from
 * the anchor. A tap tells the listener the item's position and id, then closes the popup.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    /**
     * The orientation argument is ignored and items always stack vertically, unlike the
     * QuickAction library, which picks a horizontal or vertical layout from it.
     */
    public QuickAction(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xff282828);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xff282828));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void addActionItem(final ActionItem item) {
        final int pos = list.getChildCount();
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(0xffffffff);
        row.setTextSize(16);
        row.setPadding(24, 16, 48, 16);
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                // Every tap closes the popup here. The library can keep it open for sticky items.
                window.dismiss();
            }
        });
        list.addView(row);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
