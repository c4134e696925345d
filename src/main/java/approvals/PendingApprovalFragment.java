package approvals;

import androidx.lifecycle.ViewModelProvider;

import approvalmodels.ApprovalListViewModel;
import approvalmodels.PendingApprovalViewModel;

/**
 * The pending tab of the approvals inbox; sharedViewModel is the view model of the tab on screen, which other screens
 * ask to refresh.
 */
public class PendingApprovalFragment extends ApprovalListFragment {

    public static PendingApprovalViewModel sharedViewModel;

    @Override
    protected ApprovalListViewModel createViewModel() {
        sharedViewModel = new ViewModelProvider(this).get(PendingApprovalViewModel.class);
        return sharedViewModel;
    }

    @Override
    public void onDestroy() {
        sharedViewModel = null;
        super.onDestroy();
    }
}
