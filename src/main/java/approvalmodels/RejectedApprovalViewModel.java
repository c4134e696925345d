package approvalmodels;

import android.app.Application;

/**
 * View model of the rejected approvals tab.
 */
public class RejectedApprovalViewModel extends ApprovalListViewModel {

    public RejectedApprovalViewModel(Application application) {
        super(application, 2);
    }
}
