/*
 * Robolectric tests for FilterSortSheet. `show` builds a two-entry Sort list under the given
 * bundle key and opens the sheet in a fresh activity. Its callback records every call, in order,
 * as a string in `calls`. Tests then click rows, buttons or the switch, and compare the recorded
 * sequence with the expected one. The bundle key decides whether the sheet acts as a sort list or
 * a filter list, and the title and include switch show which.
 */
package app.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.dashboard.newmodels.Sort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.ui.listeners.FilterCallback;

/** The document sort / filter sheet: a picked row, the include switch, Submit and Reset reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class FilterSortSheetTest {

    /**
     * Callback log in call order. JUnit creates a new test object for each test method, so every
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private FilterSortSheet show(String key) {
        ArrayList<Sort> list = new ArrayList<>();
        // Row 0 is "Newest" and row 1 is "Oldest"; the tests tap rows by these positions.
        for (String name : new String[]{"Newest", "Oldest"}) {
            Sort sort = new Sort();
            sort.setName(name);
            list.add(sort);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(key, list);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FilterSortSheet sheet = FilterSortSheet.newInstance(bundle);
        sheet.setCallback(new FilterCallback() {
            public void applyFilter(Sort sort, Sort filter, boolean include, int mode) {
                calls.add("apply " + name(sort) + " " + name(filter) + " " + include + " " + mode);
            }

            public void onSelectionSubmitted(Sort sort, Sort filter) {
                calls.add("submit " + name(sort) + " " + name(filter));
            }

            public void onDismissed() {
                calls.add("dismissed");
            }
        });
        sheet.show(host.getSupportFragmentManager(), "sheet");
        // Draining the main looper lets the dialog build its views before the test reads the
        // sheet's fields.
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    private static String name(Sort sort) {
        // A null sort or filter is logged as "-", so "submit - Oldest" means the first argument
        // was null.
        return sort == null ? "-" : sort.getName();
    }

    private void tapRow(FilterSortSheet sheet, int position) {
        // Measuring and laying out the list makes the RecyclerView create view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        sheet.recyclerView.measure(0, 0);
        sheet.recyclerView.layout(0, 0, 1000, 1000);
        sheet.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void sortListAppliesThePickedRowAndSubmitAndResetReachTheCaller() {
        FilterSortSheet sheet = show("extra_document_sort");
        assertEquals("Sort", sheet.filterTitle.getText().toString());
        assertEquals(View.GONE, sheet.includeSwitch.getVisibility());

        tapRow(sheet, 1);
        sheet.submitButton.performClick();
        assertEquals("Oldest", sheet.adapter.getSelectedSort().getName());
        sheet.resetButton.performClick();
        ShadowLooper.idleMainLooper();

        // Tapping row 1 applies "Oldest" as the sort with include false and mode 0. Submit reports
        // it, then Reset logs the dismissal and a final apply with both values empty and mode 1.
        assertEquals(List.of("apply Oldest - false 0", "submit - Oldest", "dismissed", "apply - - false 1"), calls);
        // A null dialog shows that Reset also closed the sheet.
        assertNull(sheet.getDialog());
    }

    @Test
    public void filterListSendsThePickedFilterWithTheIncludeSwitch() {
        FilterSortSheet sheet = show("extra_document_filters");
        assertEquals("Filter", sheet.filterTitle.getText().toString());

        tapRow(sheet, 0);
        sheet.includeSwitch.setChecked(true);

        // Each change sends one apply call: the tap sends "Newest" as the filter with include
        // false, and the switch resends the same filter with include true.
        assertEquals(List.of("apply - Newest false 0", "apply - Newest true 0"), calls);
    }

    @Test
    public void aPlainSheetAfterOneWithAModeStartsWithTheIncludeSwitchOff() {
        // This sheet is created with mode 1 and never shown. The test checks that the next plain
        // sheet still starts with its switch unchecked.
        FilterSortSheet.newInstanceWithMode(new Bundle(), 1);
        FilterSortSheet sheet = show("extra_document_filters");

        assertFalse(sheet.includeSwitch.isChecked());
    }
}
