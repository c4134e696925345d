/*
 * Lists departments for PickListFragment to pick from, using the department id as the selection
 * key and its name as the label, and hands picks to the host activity, which must implement
 * DepartmentSelectionListener.
 */
package fragments;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import io.reactivex.Observable;

/** The departments to pick from (GET department, searched and paged); picks go to the host activity, flagged selected. */
public class DepartmentListFragment extends PickListFragment<Department> {

    /** The host activity receives the picked departments. */
    public interface DepartmentSelectionListener {
        void onDepartmentsSelected(ArrayList<Department> selectedDepartments);
    }

    /**
     * Packs the settings into arguments via PickListFragment.args, so they are read back each time
     * the view is created.
     */
    public static DepartmentListFragment newInstance(SearchDepartmentListActivity.SearchMode mode,
                                                     ArrayList<Department> selected, String hint, int max) {
        DepartmentListFragment fragment = new DepartmentListFragment();
        fragment.setArguments(args(mode, selected, hint, max));
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<Department>>> load(String search, int offset) {
        // PickListFragment passes the trimmed search text, never null, so an empty string chooses
        // the unfiltered list.
        return search.isEmpty() ? ApiClient.getInstance().getDeparmentList(offset)
                : ApiClient.getInstance().getDepartmentData(search, offset);
    }

    @Override
    protected int idOf(Department item) {
        return item.getId();
    }

    @Override
    protected String nameOf(Department item) {
        return item.getName();
    }

    @Override
    protected void deliver(ArrayList<Department> picked) {
        // The flags are set on the very objects in the list the activity receives.
        for (Department item : picked) {
            item.setSelected(true);
        }
        ((DepartmentSelectionListener) requireActivity()).onDepartmentsSelected(picked);
    }
}
