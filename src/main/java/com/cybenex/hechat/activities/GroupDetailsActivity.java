package com.cybenex.hechat.activities;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain group details screen; an edited group comes back through editGroupLauncher and is handed
 * on to this screen's caller.
 */
public class GroupDetailsActivity extends TitleScreenActivity {

    public final ActivityResultLauncher<Intent> editGroupLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGroupEdited);

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_group_details);
    }

    public void onGroupEdited(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK, result.getData());
            finish();
        }
    }
}
