/*
 * Starts AttachmentCaptionActivity with the extras a chat attachment picker passes, using N PDF
 * DocFiles built by open. The tests check the toolbar title, which reads current / total and
 * counts from 1, the caption and mention kept for each file, deleting a file, and the result
 * intent with its request code and the files that are left.
 */
package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.R;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.socialfeed.customview.views.RichEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** Captions for picked files before sending: opened at the given file, a caption and @mention per file, delete, send. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentCaptionActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /** The intent AttachmentSelectionHandlerListActivity builds in chat mode, with the file to open at. */
    private AttachmentCaptionActivity open(int files, String caption, int position) {
        ArrayList<DocFile> checked = new ArrayList<>();
        for (int i = 0; i < files; i++) {
            DocFile file = new DocFile();
            file.setName("file" + i + ".pdf");
            file.setMimeType("application/pdf");
            file.setPosition(i);
            checked.add(file);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentCaptionActivity.class)
                .putExtra("KEY_INPUT_WIDGET", Widget.newBuilder(RuntimeEnvironment.getApplication()).title("Selected List").build())
                .putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checked)
                .putExtra("KEY_INPUT_FUNCTION", 2)
                .putExtra("KEY_INPUT_CHOICE_MODE", files == 1 ? 2 : 1)
                .putExtra("KEY_INPUT_ALLOW_CAPTION", true)
                .putExtra("KEY_INPUT_CAPTION_MENTION_USER", new ArrayList<MentionedUser>())
                .putExtra("KEY_INPUT_CURRENT_POSITION", position);
        if (caption != null) {
            intent.putExtra("KEY_INPUT_CAPTION_TEXT", caption);
        }
        return Robolectric.buildActivity(AttachmentCaptionActivity.class, intent).setup().get();
    }

    private static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.caption_toolbar)).getTitle().toString();
    }

    @Test
    public void opensAtTheGivenFileKeepsACaptionAndMentionPerFileDeletesAndSends() {
        // Opening three files at position 1 gives the title "2 / 3".
        AttachmentCaptionActivity screen = open(3, "For review", 1);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        RichEditText caption = screen.findViewById(R.id.caption_edit_text);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", title(screen));

        caption.setText("@ort");
        // The cursor is put after all four characters of "@ort", so the mention text ends at the
        // cursor.
        caption.setSelection(4);
        ListView suggestions = screen.findViewById(R.id.caption_suggestions);
        // The result of this wait is not asserted; if no suggestion appears, the item click below
        // is what fails.
        Waits.until(() -> suggestions.getAdapter().getCount() == 1);
        shadowOf(suggestions).performItemClick(0);
        caption.append("see page 2");

        // Each file keeps its own caption, so the third file still shows an empty one.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", title(screen));
        assertEquals("", caption.getText().toString());
        // Deleting the third file, which is on screen, leaves two files, and the title becomes "2
        // / 2".
        screen.findViewById(R.id.caption_delete).performClick();
        assertEquals("2 / 2", title(screen));

        screen.findViewById(R.id.caption_send).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // Sending finishes with request code 101 and the remaining files in their order.
        assertEquals(101, result.getIntExtra("activity_result_request_code", 0));
        ArrayList<DocFile> sent = result.getParcelableArrayListExtra("attachment_doc_list");
        assertEquals(2, sent.size());
        // The caption passed at launch is expected on the first file, even though the screen
        // opened on the second.
        assertEquals("For review", sent.get(0).getCaption());
        // The chosen suggestion's full name takes the place of "@ort" in the caption, and the
        // mention carries user id 102.
        assertEquals("Ben Ortiz see page 2", sent.get(1).getCaption());
        assertEquals(102, sent.get(1).getMentionedUsers().get(0).getUserId());
    }

    @Test
    public void withoutACaptionTheFirstFileHasNoneAndDeletingTheLastFileClosesWith102() {
        AttachmentCaptionActivity screen = open(1, null, 0);
        assertEquals("", ((RichEditText) screen.findViewById(R.id.caption_edit_text)).getText().toString());
        // With no caption extra, the first file's caption is an empty string.
        assertEquals("", screen.getDocFiles().get(0).getCaption());

        // Deleting the only file finishes the activity with RESULT_OK and request code 102 instead
        // of 101.
        screen.findViewById(R.id.caption_delete).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(102, shadowOf(screen).getResultIntent().getIntExtra("activity_result_request_code", 0));
    }
}
