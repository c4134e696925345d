package approvals;

import androidx.lifecycle.ViewModelProvider;

import approvalmodels.ApprovalListViewModel;
import approvalmodels.ApprovedApprovalViewModel;

/**
 * The approved tab of the approvals inbox; sharedViewModel is the view model of the tab on screen, which other screens
 * ask to refresh.
 */
public class ApprovedApprovalFragment extends ApprovalListFragment {

    public static ApprovedApprovalViewModel sharedViewModel;

    @Override
    protected ApprovalListViewModel createViewModel() {
        sharedViewModel = new ViewModelProvider(this).get(ApprovedApprovalViewModel.class);
        return sharedViewModel;
    }

    @Override
    public void onDestroy() {
        sharedViewModel = null;
        super.onDestroy();
    }
}
