/*
 * Survey screen titled by the intent's "LABEL" extra, or by the v2_title_survey string resource
 * when that extra is missing.
 */
package com.cybenex.interactions.NewInteraction;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain survey screen: shows the survey's label.
 */
public class SurveyActivity extends TitleScreenActivity {

    @Override
    public String getScreenTitle() {
        String label = getIntent().getStringExtra("LABEL");
        return label != null ? label : getString(R.string.v2_title_survey);
    }
}
