package surveys;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain summary screen of one survey (the welcome screen's Summary button).
 */
public class SurveySummaryFragment extends TitleScreenFragment {

    public static SurveySummaryFragment newInstance(Bundle arguments) {
        SurveySummaryFragment fragment = new SurveySummaryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.i21_title_survey_summary);
    }
}
