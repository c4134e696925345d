/*
 * Declares what the sheet's presenter can ask of it: read its arguments, show one of several kinds
 * of list, style or dismiss the sheet, and report loading, error, title visibility and count as
 * int values. Every call except getArguments may throw, so callers must catch Exception.
 */
package app.dashboard.contract;

import android.os.Bundle;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

/** The sort / filter / year sheet as its presenter drives it (FilterSortSheet). */
public interface FilterSortView {

    /** The sheet's arguments, holding the list to show. */
    Bundle getArguments();

    void showSortList(ArrayList<Sort> sorts) throws Exception;

    void showFilterList(ArrayList<Sort> sorts) throws Exception;

    void showSortListWithSwitch(ArrayList<Sort> sorts) throws Exception;

    void showYearList(ArrayList<Sort> sorts) throws Exception;

    void showFilterListNoReset(ArrayList<Sort> sorts) throws Exception;

    void showFilterListNoSwitch(ArrayList<Sort> sorts) throws Exception;

    void dismissSheet() throws Exception;

    void applyStyle() throws Exception;

    void onLoadingChanged(int isLoading) throws Exception;

    void onErrorChanged(int isError) throws Exception;

    void setFilterTitleVisibility(int isVisible) throws Exception;

    void onCountChanged(int isCount) throws Exception;
}
