package app.ui.listeners;

import com.cybenex.dashboard.newmodels.Sort;

/** Results of FilterSortSheet: a row picked or the sheet reset (mode = list shown), Submit, and closing. */
public interface FilterCallback {

    void applyFilter(Sort sort, Sort filter, boolean include, int mode);

    void onSelectionSubmitted(Sort sort, Sort filter);

    void onDismissed();
}
