package approvalmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * View model of the rejected approvals tab; refreshEvent asks the tab to reload.
 */
public class RejectedApprovalViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();

    public RejectedApprovalViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }
}
