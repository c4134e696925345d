/*
 * Hosts a SurveyWebFragment in the container, built from whichever intent extra is present: a web
 * link, an interaction id, or a parcelled InteractionDetailsModel result. The checks run in that
 * order, so an intent carrying several of these extras uses the first match. On a fresh start with
 * none of them, the container is left empty.
 */
package com.cybenex.common.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import resources.IdRes;
import resources.LayoutRes;

import survey.SurveyWebFragment;

public class SurveyWebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_survey_web_view);

        // Every branch checks savedInstanceState, so a recreated activity keeps its restored
        // fragment.
        if (savedInstanceState == null && getIntent().hasExtra("SELECTED_INTERACTION_WEBLINK")) {
            // commitNow adds the fragment before onCreate returns, not on a later pass of the main
            // thread.
            getSupportFragmentManager().beginTransaction().replace(
                    IdRes.container,
                    SurveyWebFragment.newInstanceForWeblink(
                            getIntent().getStringExtra("SELECTED_INTERACTION_WEBLINK"),
                            getIntent().getStringExtra("EXTRA_ACTIVITY_ORIGIN"),
                            getIntent().getStringExtra("EXTRA_ORIGIN_TERM_ID"),
                            getIntent().getBooleanExtra("EXTRA_IS_TEST_NOTI", false)
                    )
            ).commitNow();
        } else if (savedInstanceState == null && getIntent().hasExtra("extra_interaction_id")) {
            getSupportFragmentManager().beginTransaction().replace(
                    IdRes.container,
                    SurveyWebFragment.newInstanceForInteraction(
                            getIntent().getIntExtra("extra_interaction_id", 0),
                            getIntent().getStringExtra("EXTRA_ACTIVITY_ORIGIN"),
                            getIntent().getStringExtra("EXTRA_ORIGIN_TERM_ID"),
                            getIntent().getBooleanExtra("EXTRA_IS_TEST_NOTI", false)
                    )
            ).commitNow();
        } else if (savedInstanceState == null && getIntent().hasExtra("SURVEY_DATA_RESULT")) {
            // The result extra is read as a Parcelable and cast. The activity-origin, term id and
            // test flag extras are not passed in this case.
            getSupportFragmentManager().beginTransaction().replace(
                    IdRes.container,
                    SurveyWebFragment.newInstanceForResult(
                            (InteractionDetailsModel) getIntent().getParcelableExtra("SURVEY_DATA_RESULT")
                    )
            ).commitNow();
        }

    }

}
