/*
 * Checks RichTextEditorActivity, which open() starts with prefilled text "Great work", hint "Say
 * why" and request code 501; the tests press menu items through the shadow and read the result it
 * set.
 */
package com.cybenex.content.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The description editor: prefilled text and hint, Done hands back the trimmed text, up cancels. */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditorActivityTest {

    /**
     * Each test builds a fresh editor, so no state carries over between tests.
     */
    private RichTextEditorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichTextEditorActivity.class);
        intent.putExtra("extra_html_text", "Great work");
        intent.putExtra("extra_hint_text", "Say why");
        intent.putExtra("activity_result_request_code", 501);
        return Robolectric.buildActivity(RichTextEditorActivity.class, intent).setup().get();
    }

    @Test
    public void doneHandsBackTheTrimmedText() {
        RichTextEditorActivity editor = open();
        EditText field = editor.findViewById(R.id.etDescription);
        assertEquals("Great work", field.getText().toString());
        assertEquals("Say why", field.getHint().toString());

        // The two leading spaces and the trailing space and newline must be stripped: "  Great
        // work, team \n" comes back as "Great work, team".
        field.setText("  Great work, team \n");
        // clickMenuItem sends the item through the activity's options-menu handling, as a tap on
        // the toolbar's Done would.
        shadowOf(editor).clickMenuItem(R.id.done);

        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Great work, team", shadow.getResultIntent().getStringExtra("extra_html_text"));
        assertEquals(501, shadow.getResultIntent().getIntExtra("activity_result_request_code", 0));
    }

    @Test
    public void upClosesWithoutAResult() {
        RichTextEditorActivity editor = open();
        // android.R.id.home is the toolbar's up arrow; leaving this way sets no OK result.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(true, editor.isFinishing());
    }
}
