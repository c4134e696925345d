/*
 * Builds up to three single-choice lists from Sort lists passed in the arguments. Apply reads the
 * selected Sort from each adapter, with null for a hidden section, and reports the three together.
 * Reset only calls reset. Both then dismiss the sheet, and each close of the sheet, these
 * included, then calls onFilterDismissed when a listener is set.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.Sort;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import app.dashboard.adapters.SortAdapter;

/**
 * Milestone filter sheet: one choice each of year (only when a year list is given), filter and visibility.
 * Apply hands the three picks to the listener, Reset asks it to go back to its defaults.
 */
public class FilterDialog extends BottomSheetDialogFragment {
    /**
     * Argument keys; each one holds an ArrayList of Sort, and a missing key hides that section.
     */
    public static final String EXTRA_MILESTONE_YEAR = "extra_milestone_year";
    public static final String EXTRA_MILESTONE_FILTERS = "extra_milestone_filters";
    public static final String EXTRA_MILESTONE_VISIBILITY = "extra_milestone_visibility";

    /**
     * onSortSelectionsChanged gets null for any section that was not shown; onFilterDismissed
     * comes after every close, Apply and Reset included.
     */
    public interface FilterListener {
        void onSortSelectionsChanged(Sort yearSort, Sort milestoneFilterSort, Sort milestoneVisibilitySort);

        void onFilterDismissed();

        void reset();
    }

    /**
     * Kept only in this field, not in the arguments; after the fragment is recreated it is null
     * until setListener is called again, and Apply or Reset then only dismiss.
     */
    private FilterListener listener;
    private SortAdapter yearAdapter;
    private SortAdapter filterAdapter;
    private SortAdapter visibilityAdapter;

    public static FilterDialog newInstance(Bundle args) {
        FilterDialog dialog = new FilterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_milestone_filter, container, false);
        // An empty Bundle stands in for missing arguments, so every section is simply hidden
        // instead of the lookups throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        yearAdapter = bind(view, R.id.rvFilterYear, R.id.tvFilterYearTitle, args.getParcelableArrayList(EXTRA_MILESTONE_YEAR));
        filterAdapter = bind(view, R.id.rvFilterOptions, R.id.tvFilterOptionsTitle, args.getParcelableArrayList(EXTRA_MILESTONE_FILTERS));
        visibilityAdapter = bind(view, R.id.rvFilterVisibility, R.id.tvFilterVisibilityTitle, args.getParcelableArrayList(EXTRA_MILESTONE_VISIBILITY));
        view.findViewById(R.id.tvFilterApply).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSortSelectionsChanged(selected(yearAdapter), selected(filterAdapter), selected(visibilityAdapter));
            }
            // Dismiss comes after the listener call, so the selections reach it before
            // onFilterDismissed does.
            dismiss();
        });
        view.findViewById(R.id.tvFilterReset).setOnClickListener(v -> {
            if (listener != null) {
                listener.reset();
            }
            dismiss();
        });
        return view;
    }

    /** A section with no list given is hidden. */
    private SortAdapter bind(View root, int listId, int titleId, ArrayList<Sort> sorts) {
        // If sorts is null the list and its title are hidden and the method returns null.
        RecyclerView list = root.findViewById(listId);
        if (sorts == null) {
            list.setVisibility(View.GONE);
            root.findViewById(titleId).setVisibility(View.GONE);
            return null;
        }
        SortAdapter adapter = new SortAdapter(sorts, false);
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(adapter);
        return adapter;
    }

    private static Sort selected(SortAdapter adapter) {
        // A hidden section has a null adapter and gives null; otherwise whatever getSelectedSort
        // returns is passed on unchanged.
        return adapter != null ? adapter.getSelectedSort() : null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This also runs after Apply and Reset, so a listener can't read it as a cancel by itself.
        if (listener != null) {
            listener.onFilterDismissed();
        }
    }
}
