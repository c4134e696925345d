package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain screen of the replies to one comment of a content, titled with the content's title.
 */
public class NestedCommentsActivity extends TitleScreenActivity {

    public static void launch(Activity activity, Bundle bundle) {
        activity.startActivity(new Intent(activity, NestedCommentsActivity.class).putExtras(bundle));
    }

    @Override
    public String getScreenTitle() {
        String title = getIntent().getStringExtra("comment_title");
        return title != null ? title : getString(R.string.m2_title_replies);
    }
}
