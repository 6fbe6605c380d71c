/*
 * Checks ClipboardReceiver.onReceiveContent on an EditText. paste() wraps the given items in one
 * plain-text clip with a chosen source and flags, calls the receiver directly and returns whatever
 * it leaves unconsumed. The single test runs three pastes in order on the same view, each starting
 * from the text and cursor the previous one left.
 */
package app.fenletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.EditText;

import androidx.core.view.ContentInfoCompat;

import com.soldero.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Pasting a clip into a TextView's selection. */
public class ClipboardReceiverTest extends AppTest {

    private static ContentInfoCompat paste(EditText view, int source, int flags, CharSequence... items) {
        // The first item goes into the constructor and the rest are appended, so at least one item
        // must be passed.
        ClipData clip = new ClipData("clip", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(items[0]));
        for (int i = 1; i < items.length; i++) {
            clip.addItem(new ClipData.Item(items[i]));
        }
        return new ClipboardReceiver().onReceiveContent(view, new ContentInfoCompat.Builder(clip, source).setFlags(flags).build());
    }

    private static CharSequence bold() {
        SpannableString bold = new SpannableString("big");
        // One bold span covers the whole word, so a kept style shows as exactly one StyleSpan.
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bold;
    }

    @Test
    public void pastesItemsIntoTheSelection() {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        view.setText("Hello world!");
        // Selects "world" (6 to 11), so the paste replaces it and the trailing "!" stays.
        view.setSelection(6, 11);

        // several items from the clipboard: one per line in place of the selection, styles kept
        assertNull(paste(view, ContentInfoCompat.SOURCE_CLIPBOARD, 0, bold(), "deal"));
        assertEquals("Hello big\ndeal!", view.getText().toString());
        assertEquals(1, view.getText().getSpans(0, view.length(), StyleSpan.class).length);
        // The cursor ends after the pasted text: 6 plus the 8 characters of "big\ndeal" gives 14.
        assertEquals(14, view.getSelectionStart());
        assertEquals(14, view.getSelectionEnd());

        // one item as plain text at the cursor
        view.setSelection(0);
        assertNull(paste(view, ContentInfoCompat.SOURCE_APP, ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT, bold()));
        assertEquals("bigHello big\ndeal!", view.getText().toString());
        // FLAG_CONVERT_TO_PLAIN_TEXT drops the bold span, so the first three characters carry no
        // StyleSpan.
        assertEquals(0, view.getText().getSpans(0, 3, StyleSpan.class).length);
        // The cursor moves from 0 past the 3 pasted characters.
        assertEquals(3, view.getSelectionEnd());

        // source 2 is handed back untouched
        ContentInfoCompat payload = new ContentInfoCompat.Builder(
                ClipData.newPlainText("clip", "x"), ContentInfoCompat.SOURCE_INPUT_METHOD).build();
        // SOURCE_INPUT_METHOD is not handled, so the same payload object comes back and the text
        // stays unchanged.
        assertSame(payload, new ClipboardReceiver().onReceiveContent(view, payload));
        assertEquals("bigHello big\ndeal!", view.getText().toString());
    }
}
