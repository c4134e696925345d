package approvalmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.interaction.InteractionViewModel;

/**
 * View model of the pending approvals tab. Other screens post TRUE to getRefreshEvent() after
 * an approval changed; the tab reloads on it.
 */
public class PendingApprovalViewModel extends InteractionViewModel {

    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();

    public PendingApprovalViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }
}
