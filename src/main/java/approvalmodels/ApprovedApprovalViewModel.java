package approvalmodels;

import android.app.Application;

/**
 * View model of the approved approvals tab.
 */
public class ApprovedApprovalViewModel extends ApprovalListViewModel {

    public ApprovedApprovalViewModel(Application application) {
        super(application, 1);
    }
}
