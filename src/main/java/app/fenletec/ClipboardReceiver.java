/*
 * Inserts pasted or dropped clip content into a TextView's editable text. onReceiveContent picks a
 * path by source: input-method content is returned unhandled, and a drop goes through
 * replaceWithClip and buildText. Other sources, such as paste, insert each item separately. Every
 * path turns items into text through coerceItem, which picks the styled or plain coercer by
 * platform level, and ends in replaceSelection.
 */
package app.fenletec;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * A {@link OnReceiveContentListener} implementation for {@link TextView}s that inserts the
 * text of the received clip at the current selection.
 */
public final class ClipboardReceiver implements OnReceiveContentListener {
    private static final String TAG = "ReceiveContent";

    @Override
    public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        // Logging runs only when the tag is enabled for DEBUG, so the payload is not formatted
        // otherwise.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onReceive: " + payload);
        }
        int source = payload.getSource();
        // input-method content is not handled here and goes back to the caller
        if (source == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            // Returning the payload tells the caller the content was not consumed, so its default
            // handling applies; returning null below means everything was handled.
            return payload;
        }
        // a drag and drop replaces the selection with the whole clip at once
        if (source == ContentInfoCompat.SOURCE_DRAG_AND_DROP) {
            replaceWithClip((TextView) view, payload);
            return null;
        }
        ClipData clip = payload.getClip();
        int flags = payload.getFlags();
        TextView tv = (TextView) view;
        // The cast needs the view to hold editable text, as an EditText does; otherwise a
        // ClassCastException is thrown here.
        Editable ed = (Editable) tv.getText();
        Context ctx = tv.getContext();
        // The first non-null item replaces the selection, and each later item goes after the
        // cursor on a new line. For example, with "xy" selected in "1xy2" and items "a" and "b",
        // the result is "1a\nb2".
        boolean haveSel = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence cs = coerceItem(ctx, clip.getItemAt(i), flags);
            if (cs != null) {

                if (!haveSel) {
                    replaceSelection(ed, cs);
                    haveSel = true;
                } else {
                    // replaceSelection left the cursor after the inserted text, and inserting at
                    // the cursor moves it forward, so the newline and the item land in order.
                    ed.insert(Selection.getSelectionEnd(ed), "\n");
                    ed.insert(Selection.getSelectionEnd(ed), cs);
                }
            }
        }
        return null;
    }

    /**
     * Builds and returns the text content corresponding to the given clip. If there
     * are multiple items in the clip, this method appends them all into a single
     * piece of text. This method may return styled text depending on the given flags.
     *
     * @param clip    The clip whose items should be combined/coerced.
     * @param context The context needed for coercion to text.
     * @param flags   The payload flags. If bit 1 is set in the flags, styled text
     *                is converted to plain text.
     * @return The combined text corresponding to the concatenated items in the given
     * clip.
     */
    public static CharSequence buildText(ClipData clip, Context context, int flags) {
        // Items are joined with no separator, unlike the per-item path in onReceiveContent, so
        // dropping items "a" and "b" yields "ab"; null items are skipped.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence cs = coerceItem(context, clip.getItemAt(i), flags);
            if (cs != null) {
                ssb.append(cs);
            }
        }
        return ssb;
    }

    /**
     * Coerces the given ClipData.Item instance to CharSequence.
     * @param context The context needed for coercion to text.
     * @param item The item to coerce to text.
     * @param flags The payload flags.
     * @return The item as text.
     */
    public static CharSequence coerceItem(Context context, ClipData.Item item, int flags) {
        // coerceToStyledText exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // plain coercion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return StyledTextCoercer.coerce(context, item, flags);
        }
        return PlainTextCoercer.coerce(context, item, flags);
    }

    /**
     * Replaces the current selection of the given TextView with the text of the
     * whole clip of the payload.
     * @param tv The TextView whose text is edited.
     * @param payload The received content.
     */
    public static void replaceWithClip(TextView tv, ContentInfoCompat payload) {
        CharSequence cs = buildText(payload.getClip(), tv.getContext(), payload.getFlags());
        replaceSelection((Editable) tv.getText(), cs);
    }

    /**
     * Replaces the current selection in the given Editable with the given content.
     * If there is no selection, the content is inserted at the cursor position.
     * @param ed The Editable whose selection should be replaced and updated to the
     * new selection.
     * @param cs The content to insert.
     */
    public static void replaceSelection(Editable ed, CharSequence cs) {
        int selStart = Selection.getSelectionStart(ed);
        int selEnd = Selection.getSelectionEnd(ed);
        // Ordering the ends handles a selection made backwards: start 5 and end 2 replace the
        // range 2 to 5. The floor of 0 turns a missing selection, reported as -1, into an insert
        // at the very start.
        int start = Math.max(0, Math.min(selStart, selEnd));
        int end = Math.max(0, Math.max(selStart, selEnd));
        // Collapsing the selection to its end before replacing makes the cursor land after the new
        // text, where the later newline-and-item inserts in onReceiveContent expect it.
        Selection.setSelection(ed, end);
        ed.replace(start, end, cs);
    }

    public static final class PlainTextCoercer {

        /**
         * Coerces the given ClipData.Item instance to CharSequence.
         * @param context The context needed for coercion to text.
         * @param item The item to coerce to text.
         * @param flags The payload flags. If bit 1 is set in the flags, styled
         * text is converted to plain text.
         * @return The item as text.
         */
        public static CharSequence coerce(Context context, ClipData.Item item, int flags) {
            CharSequence text = item.coerceToText(context);
            // Only Spanned text is flattened with toString; plain strings and null pass through
            // unchanged.
            return ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) && (text instanceof Spanned)
                    ? text.toString()
                    : text;
        }
    }

    public static final class StyledTextCoercer {

        /**
         * Coerces the given ClipData.Item instance to CharSequence, keeping its
         * styling unless plain text is requested.
         * @param context The context needed for coercion to text.
         * @param item The item to coerce to text.
         * @param flags The payload flags. If bit 1 is set in the flags, styled
         * text is converted to plain text.
         * @return The item as text.
         */
        public static CharSequence coerce(Context context, ClipData.Item item, int flags) {
            if ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                CharSequence text = item.coerceToText(context);
                return (text instanceof Spanned) ? text.toString() : text;
            }
            // Without the plain-text flag, styled coercion is used, so spans carried by the item
            // survive into the edited text.
            return item.coerceToStyledText(context);
        }
    }
}
