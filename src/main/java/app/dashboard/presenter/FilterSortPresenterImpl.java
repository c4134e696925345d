/*
 * Reads the sheet's arguments and shows a sort list if the sort key is present, or else a filter
 * list if the filter key is; the style is applied first.
 */
package app.dashboard.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.dashboard.contract.FilterSortPresenter;
import app.dashboard.contract.FilterSortView;

/** Picks the list the sheet shows from its arguments: a document sort list or a document filter list. */
public class FilterSortPresenterImpl implements FilterSortPresenter {
    public static final String EXTRA_DOCUMENT_SORT = "extra_document_sort";
    public static final String EXTRA_DOCUMENT_FILTERS = "extra_document_filters";

    private final FilterSortView view;
    private final Activity activity;

    public FilterSortPresenterImpl(FilterSortView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void start() {
        Bundle args = view.getArguments();
        // With no arguments or no Activity, start does nothing, not even applyStyle.
        if (args == null || activity == null) {
            return;
        }
        try {
            view.applyStyle();
            ArrayList<Sort> sorts = args.getParcelableArrayList(EXTRA_DOCUMENT_SORT);
            // When both lists are present, only the sort list is shown.
            if (sorts != null) {
                view.showSortList(sorts);
                return;
            }
            ArrayList<Sort> filters = args.getParcelableArrayList(EXTRA_DOCUMENT_FILTERS);
            if (filters != null) {
                view.showFilterList(filters);
            }
        } catch (Exception e) {
            // Any exception thrown by a view call is logged, and start then returns.
            Utilities.Log(e);
        }
    }
}
