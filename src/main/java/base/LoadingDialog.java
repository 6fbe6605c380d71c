/*
 * Wraps one ProgressDialog per screen, shown with a message and hidden on demand.
 */
package base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "loading" dialog a screen shows while a request runs.
 */
public class LoadingDialog {

    public final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        // Not cancelable, so back cannot dismiss it; only hideLoading does.
        dialog.setCancelable(false);
    }

    public void showLoading(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void hideLoading() {
        // Calling this when nothing is shown does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
