package viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/**
 * View model of the approvals inbox; its three tab fragments load the approvals.
 */
public class ApprovalViewModel extends InteractionViewModel {

    public ApprovalViewModel(Application application) {
        super(application);
    }
}
