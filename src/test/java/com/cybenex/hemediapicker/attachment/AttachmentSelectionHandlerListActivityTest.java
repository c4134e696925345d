/*
 * Robolectric tests for AttachmentSelectionHandlerListActivity. A content provider registered
 * under test.documents serves each picked document, and setUp stores a hub whose attachment limit
 * is 3 before building the screen. pick answers the document-picker request the screen started
 * with a ClipData of content URIs. returned reads the result intent the screen set. The tests
 * cover picks within the limit, a document that cannot be opened, and a pick over the limit that
 * must be trimmed before done.
 */
package com.cybenex.hemediapicker.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.widget.Toolbar;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apphubmodels.UploadLimits;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import testing.Waits;
import yg.MimeTypes;

/** Attaching documents: the system picker is the host; the picks come back within the hub's attachment limit. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSelectionHandlerListActivityTest {

    /** The documents app: each picked document's name, type, size and content. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String name = uri.getLastPathSegment();
            // The cursor uses the caller's projection, so it has exactly the columns and order the
            // screen asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_display_name":
                        row[i] = name;
                        break;
                    case "mime_type":
                        row[i] = "application/pdf";
                        break;
                    case "_size":
                        // 4 matches the byte count of "%PDF" written by openFile.
                        row[i] = 4L;
                        break;
                    default:
                        row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open rewrites a file named after the URI's last segment in the provider's cache
            // directory. It then returns a read-only descriptor to it.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("%PDF".getBytes());
            } catch (IOException e) {
                // An IOException is rethrown as FileNotFoundException because that is the only
                // checked exception openFile may declare.
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A documents app that cannot open the documents named gone… (a drive that went offline). */
    public static class PartlyOffline extends Documents {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only documents whose name starts with "gone" fail to open; all others fall through
            // to the normal copy.
            if (uri.getLastPathSegment().startsWith("gone")) {
                throw new FileNotFoundException();
            }
            return super.openFile(uri, mode);
        }
    }

    private AttachmentSelectionHandlerListActivity screen;

    @Before
    public void setUp() {
        // Registers the provider under the authority used by the URIs that pick builds.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        UploadLimits limits = new UploadLimits();
        limits.setMaxAttachmentCount(3);
        AppHub hub = new AppHub();
        hub.setUploadLimits(limits);
        // The hub is saved before the activity is built, so the limit of 3 is already stored when
        // the screen starts.
        NewPreferenceHelper.saveAppHub(RuntimeEnvironment.getApplication(), hub);
        // setup() runs the screen through creation, at which point it starts the document picker
        // that pick answers.
        screen = Robolectric.buildActivity(AttachmentSelectionHandlerListActivity.class).setup().get();
    }

    /** The system picker hands back these documents. */
    private Intent pick(String... names) {
        // Takes the picker request the screen started, so the result is delivered against that
        // same intent.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        ClipData clip = null;
        for (String name : names) {
            ClipData.Item item = new ClipData.Item(Uri.parse("content://test.documents/" + name));
            // The first name creates the ClipData and later names are appended; with no names the
            // clip stays null.
            if (clip == null) {
                clip = new ClipData("docs", new String[]{"application/pdf"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // The screen receives RESULT_OK with the clip, as if the system picker had returned it.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return picker.intent;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<DocFile> returned() {
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result must carry request code 101 and come with RESULT_OK; otherwise the list is
        // not read.
        assertEquals(101, result.getIntExtra("activity_result_request_code", 0));
        return (ArrayList<DocFile>) result.getSerializableExtra("attachment_doc_list");
    }

    @Test
    public void twoDocumentsWithinTheLimitComeBackAtOnce() {
        // Two documents against a limit of 3, so the screen finishes without a done tap.
        Intent picker = pick("report.pdf", "minutes.v2.pdf");

        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertArrayEquals(MimeTypes.ATTACHMENT_MIME_Type, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(screen.isFinishing());
        ArrayList<DocFile> docs = returned();
        assertEquals(2, docs.size());
        assertEquals("report.pdf", docs.get(0).getName());
        assertEquals("pdf", docs.get(0).getExtension());
        // "minutes.v2.pdf" still yields "pdf", so the extension is taken after the last dot, not
        // the first.
        assertEquals("pdf", docs.get(1).getExtension());
        assertTrue(new File(docs.get(0).getPath()).exists());
        // The copy's path is expected to lie under a directory whose path contains "mediacache",
        // and the file must exist there.
        assertTrue(docs.get(0).getPath().contains("mediacache"));
    }

    @Test
    public void aDocumentThatCannotBeCopiedIsLeftOutAndTheUserIsTold() {
        // Registering PartlyOffline under the same authority replaces Documents for this test,
        // after setUp has already built the screen.
        Robolectric.setupContentProvider(PartlyOffline.class, "test.documents");
        pick("report.pdf", "gone.pdf");

        ArrayList<DocFile> docs = returned();
        assertEquals(1, docs.size());
        assertEquals("report.pdf", docs.get(0).getName());
        // The copy that could not be made is dropped and a toast shows; report.pdf still comes
        // back alone.
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreThanTheLimitMustBeUncheckedBeforeDone() {
        // Four picks against a limit of 3.
        pick("a.pdf", "b.pdf", "c.pdf", "d.pdf");
        Waits.until(() -> true);

        assertFalse(screen.isFinishing());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The title reads picked over limit, 4/3, and done stays hidden while the count is over
        // the limit.
        assertEquals("4/3", toolbar.getTitle().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.album_menu_done).isVisible());

        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_attachment);
        // Measuring and laying out the list gives it view holders, so position 3 (d.pdf) can be
        // found and tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Tapping a picked row unchecks it, bringing the count to 3/3 and showing done.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals("3/3", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.album_menu_done).isVisible());
        shadowOf(screen).clickMenuItem(R.id.album_menu_done);
        ArrayList<DocFile> docs = returned();
        assertEquals(3, docs.size());
        // The returned list keeps the pick order without the unchecked d.pdf, so c.pdf is third.
        assertEquals("c.pdf", docs.get(2).getName());
    }
}
