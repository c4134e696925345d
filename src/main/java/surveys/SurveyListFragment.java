/*
 * A TitleScreenFragment for the survey list, adding only a factory method and a fixed title read
 * from a string resource.
 */
package surveys;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain list of surveys.
 */
public class SurveyListFragment extends TitleScreenFragment {

    public static SurveyListFragment newInstance(Bundle arguments) {
        SurveyListFragment fragment = new SurveyListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // The title ignores the arguments.
        return getString(R.string.v2_title_surveys);
    }
}
