package callbacks;

import com.cybenex.content.new_models.RecognitionTemplate;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;
import java.util.List;

import app.ui.listeners.FilterCallback;

/**
 * The document screens' form of FilterSortSheet's callback: a pick or a reset (sortType = the
 * sheet's mode) arrives as onSortFilterApplied, Submit as onSortSelected.
 */
public interface SortFilterListener extends FilterCallback {

    void onSortFilterApplied(Sort sort, Sort filter, boolean likeSelected, int sortType);

    void onSortSelected(Sort sort, Sort filter);

    /** Template filters of the recognition sheets; the document screens take none. */
    void onTemplateFilterApplied(Sort sort, Sort filter, ArrayList<Integer> pageIds, List<RecognitionTemplate> filterList);

    /** The document screens reset on sortType 5; the sheet's Reset passes its sort (1) or filter (2) mode. */
    @Override
    default void applyFilter(Sort sort, Sort filter, boolean include, int mode) {
        onSortFilterApplied(sort, filter, include, mode == 1 || mode == 2 ? 5 : mode);
    }

    @Override
    default void onSelectionSubmitted(Sort sort, Sort filter) {
        onSortSelected(sort, filter);
    }

    @Override
    default void onDismissed() {
    }
}
