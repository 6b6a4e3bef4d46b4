/*
 * Builds a custom-styled AlertDialog from the holo_dialog_base layout and appends rows to
 * content_ll in the order they are added. The dialog is shown in the constructor, so every later
 * call edits a dialog that is already on screen. Each row gets a 1-pixel divider below it unless
 * isLast is set. addItem rows always get a divider; addView children never do.
 */
package util.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanbetra.memorybooster.full.R;

/**
 * The holo dialog, shown as soon as it is built; title, rows and buttons are added afterwards.
 * The buttons are tagged "positive_tv" and "neutral_tv", so one listener can tell them apart.
 */
public class BaseHoloDialog {

    private final Activity activity;
    private final AlertDialog dialog;
    private final View view;
    private final LinearLayout content_ll;

    public BaseHoloDialog(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
        view = activity.getLayoutInflater().inflate(R.layout.holo_dialog_base, null);
        content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
        // The positive button stays hidden until setPositiveButton makes it visible.
        view.findViewById(R.id.holo_button_positive_bv).setVisibility(View.GONE);
        // show() comes first because showing an AlertDialog installs its own layout. Setting the
        // window content afterwards replaces that layout.
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    public void setTitleTextView(String title) {
        ((TextView) view.findViewById(R.id.holo_title_tv)).setText(title);
    }

    public void setTitleImageDrawable(Drawable drawable) {
        ImageView holo_title_iv = (ImageView) view.findViewById(R.id.holo_title_iv);
        holo_title_iv.setImageDrawable(drawable);
        holo_title_iv.setVisibility(View.VISIBLE);
    }

    /**
     * isLast leaves out the divider below the row.
     */
    public void addMessage(String message, boolean isLast) {
        addRow(newText(message, R.color.white), isLast);
    }

    /**
     * A row with the label on the left and the value on the right.
     */
    public void addInfo(String label, String value, boolean isLast) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView label_tv = newText(label, R.color.holo_blue_light);
        // Width 0 with weight 1 lets the label take whatever width the value leaves, which pushes
        // the value to the right edge.
        row.addView(label_tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(newText(value, R.color.white));
        addRow(row, isLast);
    }

    /**
     * A tappable row in the given colour.
     */
    public void addItem(String text, int colorRes, View.OnClickListener listener) {
        TextView item = newText(text, colorRes);
        item.setBackgroundResource(R.drawable.holo_selector_bg);
        item.setOnClickListener(listener);
        // Always followed by a divider, since isLast is false here.
        addRow(item, false);
    }

    public void addView(View child) {
        // Added without a divider.
        content_ll.addView(child);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.holo_button_positive_bv, "positive_tv", text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(R.id.holo_button_nagetive_bv, "neutral_tv", text, listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void setButton(int id, String tag, String text, View.OnClickListener listener) {
        Button button = (Button) view.findViewById(id);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        // A button is shown only by this call; a button that is never set keeps the visibility it
        // got from the layout or the constructor.
        button.setVisibility(View.VISIBLE);
    }

    private TextView newText(String text, int colorRes) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(activity.getResources().getColor(colorRes));
        // The text size is in scaled pixels; the padding below is in raw pixels.
        textView.setTextSize(16);
        textView.setPadding(8, 12, 8, 12);
        return textView;
    }

    private void addRow(View row, boolean isLast) {
        content_ll.addView(row);
        if (!isLast) {
            View divider = new View(activity);
            divider.setBackgroundResource(R.color.holo_grey_dark);
            content_ll.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
