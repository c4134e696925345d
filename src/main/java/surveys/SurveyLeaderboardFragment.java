package surveys;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain leaderboard screen of one survey, titled with the survey's label (extra_label).
 */
public class SurveyLeaderboardFragment extends TitleScreenFragment {

    public static SurveyLeaderboardFragment newInstance(Bundle arguments) {
        SurveyLeaderboardFragment fragment = new SurveyLeaderboardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_label", R.string.i21_title_survey_leaderboard);
    }
}
