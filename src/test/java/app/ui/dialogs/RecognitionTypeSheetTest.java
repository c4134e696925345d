/*
 * Tests RecognitionTypeSheet against a StandInServer whose URL is placed in the app.server_url
 * system property before each test and cleared after it. `open` turns the given ids into
 * preselected templates with Gson and hands the sheet a callback that appends each reported list
 * to `reported`. It then shows the sheet and idles the looper. The server load is asynchronous, so
 * the tests poll with Waits.until before checking the sheet's state.
 */
package app.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybenex.content.new_models.RecognitionTemplate;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;
import testing.Waits;

/** Filtering by recognition type: the first page from the server with earlier picks checked, toggled, cleared and handed back. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTypeSheetTest {

    private StandInServer server;
    private RecognitionTypeSheet sheet;
    /**
     * Every selection the sheet reports, in order; index 0 is the first report.
     */
    private final List<List<RecognitionTemplate>> reported = new ArrayList<>();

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

    private void open(int... preselected) {
        List<RecognitionTemplate> picks = new ArrayList<>();
        for (int id : preselected) {
            // Gson builds a template with only its id set, for example from {"id":2}.
            picks.add(new Gson().fromJson("{\"id\":" + id + "}", RecognitionTemplate.class));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sheet = new RecognitionTypeSheet();
        sheet.configure(reported::add, picks);
        sheet.show(host.getSupportFragmentManager(), "types");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstPageChecksEarlierPicksAndDoneOrClearReportsTheSelection() throws Exception {
        open(2);
        // A full first page holds 10 templates, so waiting for that size confirms the load has
        // finished.
        Waits.until(() -> sheet.templates.size() == 10);
        assertTrue(server.calls().toString(), server.calls().toString().contains("recognition-type?offset=0&type=0"));
        // The template at index 1 is expected to be checked because id 2 was passed to `open`.
        assertTrue(sheet.templates.get(1).isSelected());

        sheet.recyclerView.measure(0, 0);
        // Layout creates the view holders that the click below needs.
        sheet.recyclerView.layout(0, 0, 480, 2000);
        sheet.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.doneButton.performClick();
        // Clicking row 0 adds it to the earlier pick, so Done reports two templates, with the
        // clicked one (id 1) first.
        assertEquals(2, reported.get(0).size());
        assertEquals(1, reported.get(0).get(0).getId());

        sheet.clearButton.performClick();
        sheet.backButton.performClick();
        // Clear followed by back sends a second report that is empty, and leaves no template
        // selected.
        assertTrue(reported.get(1).isEmpty());
        assertTrue(sheet.templates.stream().noneMatch(RecognitionTemplate::isSelected));
    }

    @Test
    public void unreachableServerShowsTheEmptyState() throws Exception {
        // Closing the server before the sheet opens makes the load fail, which should end in the
        // empty state with the progress bar hidden.
        server.close();
        open();
        Waits.until(() -> sheet.emptyState.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sheet.progressBar.getVisibility());
    }
}
