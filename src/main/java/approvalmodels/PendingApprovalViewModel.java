package approvalmodels;

import android.app.Application;

/**
 * View model of the pending approvals tab.
 */
public class PendingApprovalViewModel extends ApprovalListViewModel {

    public PendingApprovalViewModel(Application application) {
        super(application, 0);
    }
}
