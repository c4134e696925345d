package approvals;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;

import approvalmodels.RejectedApprovalViewModel;
import screens.TitleScreenFragment;

/**
 * Plain rejected tab of the approvals inbox; sharedViewModel is the view model of the tab on screen,
 * which other screens ask to refresh.
 */
public class RejectedApprovalFragment extends TitleScreenFragment {

    public static RejectedApprovalViewModel sharedViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedViewModel = new ViewModelProvider(this).get(RejectedApprovalViewModel.class);
    }

    @Override
    public void onDestroy() {
        sharedViewModel = null;
        super.onDestroy();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_rejected);
    }
}
