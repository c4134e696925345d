package approvals;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;

import approvalmodels.ApprovedApprovalViewModel;
import screens.TitleScreenFragment;

/**
 * Plain approved tab of the approvals inbox; sharedViewModel is the view model of the tab on screen,
 * which other screens ask to refresh.
 */
public class ApprovedApprovalFragment extends TitleScreenFragment {

    public static ApprovedApprovalViewModel sharedViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedViewModel = new ViewModelProvider(this).get(ApprovedApprovalViewModel.class);
    }

    @Override
    public void onDestroy() {
        sharedViewModel = null;
        super.onDestroy();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_approved);
    }
}
