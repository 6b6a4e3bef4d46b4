/*
 * Shows a progress dialog from the holo_dialog_progress layout. It keeps the message view, so
 * setMessage can change the text while the dialog is on screen.
 */
package util.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import lanbetra.memorybooster.full.R;

/**
 * A spinning holo dialog with a message, shown as soon as it is built.
 */
public class BaseHoloProgressDialog {

    private final AlertDialog dialog;
    private final TextView message_tv;

    public BaseHoloProgressDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity).create();
        View view = activity.getLayoutInflater().inflate(R.layout.holo_dialog_progress, null);
        message_tv = (TextView) view.findViewById(R.id.holo_progress_tv);
        // Shown before setContentView, because showing an AlertDialog installs its own layout,
        // which this then replaces.
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    public void setMessage(String message) {
        message_tv.setText(message);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
