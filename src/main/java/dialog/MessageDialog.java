/*
 * Builds an AppCompat AlertDialog from a title, message, cancel text and two string arrays, either
 * as a list of items or as up to two buttons, and routes every choice to one listener as an index.
 * ActionSheetBuilder gathers the same values and passes them to the constructor.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A message box (Alert: title, message and buttons) or a list of choices (ActionSheet). The
 * listener gets the index of the other or destructive button or item picked, in that order from
 * 0, or -1 for cancel.
 */
public class MessageDialog {

    public enum DialogStyle {
        Alert, ActionSheet
    }

    public final AlertDialog dialog;

    public MessageDialog(String title, String message, String cancelText, String[] others, String[] destructive,
                         Context context, DialogStyle style, DialogClickListener listener) {
        // others come first, then destructive, so indices run across both; for example, two others
        // and one destructive give 0, 1 and 2.
        List<String> buttons = new ArrayList<>();
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (style == DialogStyle.ActionSheet) {
            // which is the tapped item's position in buttons, passed on as is.
            builder.setItems(buttons.toArray(new String[0]), (d, which) -> click(listener, which));
        } else {
            // In Alert style only the first two entries become buttons, the positive one as 0 and
            // the neutral one as 1; any further entries get no button.
            if (buttons.size() > 0) {
                builder.setPositiveButton(buttons.get(0), (d, which) -> click(listener, 0));
            }
            if (buttons.size() > 1) {
                builder.setNeutralButton(buttons.get(1), (d, which) -> click(listener, 1));
            }
        }
        if (cancelText != null) {
            // The cancel button and the cancel listener below both report -1.
            builder.setNegativeButton(cancelText, (d, which) -> click(listener, -1));
        }
        // Fires on back or a tap outside while the dialog is cancelable.
        builder.setOnCancelListener(d -> click(listener, -1));
        dialog = builder.create();
    }

    private void click(DialogClickListener listener, int index) {
        // A null listener makes every choice silent.
        if (listener != null) {
            listener.onClick(this, index);
        }
    }

    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        // Returns this so the call can be chained before show.
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class ActionSheetBuilder {
        private Context context;
        /**
         * ActionSheet unless setStyle says otherwise.
         */
        private DialogStyle style = DialogStyle.ActionSheet;
        private String title;
        private String message;
        private String cancelText;
        private String[] destructive;
        private String[] others;
        private DialogClickListener listener;

        public ActionSheetBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public ActionSheetBuilder setStyle(DialogStyle style) {
            this.style = style;
            return this;
        }

        public ActionSheetBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActionSheetBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ActionSheetBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Called with no arguments, the varargs give an empty array, not null, which adds no
         * buttons.
         */
        public ActionSheetBuilder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public ActionSheetBuilder setOthers(String... others) {
            this.others = others;
            return this;
        }

        public ActionSheetBuilder setOnItemClickListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public MessageDialog build() {
            // No field is checked here; a null context reaches AlertDialog.Builder unchanged.
            return new MessageDialog(title, message, cancelText, others, destructive, context, style, listener);
        }
    }
}
