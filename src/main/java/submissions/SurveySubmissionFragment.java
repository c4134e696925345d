/*
 * A TitleScreenFragment whose only own parts are a factory method and a fixed title read from a
 * string resource.
 */
package submissions;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain screen of one survey submission.
 */
public class SurveySubmissionFragment extends TitleScreenFragment {

    /**
     * The caller's bundle becomes the fragment's arguments; nothing in it is read here.
     */
    public static SurveySubmissionFragment newInstance(Bundle arguments) {
        SurveySubmissionFragment fragment = new SurveySubmissionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_survey_submission);
    }
}
