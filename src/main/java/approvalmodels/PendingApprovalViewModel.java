package approvalmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * View model of the pending approvals tab. Other screens post TRUE to getRefreshEvent() after
 * an approval changed; the tab reloads on it.
 */
public class PendingApprovalViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();

    public PendingApprovalViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }
}
