package com.cybenex.interactions.NewInteraction.activities;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain thank-you screen after a survey; screens it opens report back through
 * activityResultLauncher, and their result is handed on to this screen's caller.
 */
public class SurveyThankYouActivity extends TitleScreenActivity {

    public final ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onScreenResult);

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_survey_thank_you);
    }

    public void onScreenResult(ActivityResult result) {
        setResult(result.getResultCode(), result.getData());
    }
}
