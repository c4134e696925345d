package approvals;

import androidx.lifecycle.ViewModelProvider;

import approvalmodels.ApprovalListViewModel;
import approvalmodels.RejectedApprovalViewModel;

/**
 * The rejected tab of the approvals inbox; sharedViewModel is the view model of the tab on screen, which other screens
 * ask to refresh.
 */
public class RejectedApprovalFragment extends ApprovalListFragment {

    public static RejectedApprovalViewModel sharedViewModel;

    @Override
    protected ApprovalListViewModel createViewModel() {
        sharedViewModel = new ViewModelProvider(this).get(RejectedApprovalViewModel.class);
        return sharedViewModel;
    }

    @Override
    public void onDestroy() {
        sharedViewModel = null;
        super.onDestroy();
    }
}
