/*
 * Shows one comment thread in a screen whose only view is a container built in code. The static
 * launcher copies the caller's Bundle into the Intent extras. On first creation the activity hands
 * those extras, unchanged, to a new CommentRepliesFragment as its arguments.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;

import app.comment.reply.CommentRepliesFragment;

/** The screen of one comment and its replies: hosts CommentRepliesFragment with the extras it was started with. */
public class NestedCommentsActivity extends AppCompatActivity {

    /** bundle: the fragment's arguments (content_id, comment_id, extra_main_comment, permissions, ...). */
    public static void launch(Activity activity, Bundle bundle) {
        activity.startActivity(new Intent(activity, NestedCommentsActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id both for the add() call below and so the fragment manager
        // can put a restored fragment back into it after recreation.
        container.setId(R.id.v1_nested_comments_container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            CommentRepliesFragment fragment = new CommentRepliesFragment();
            // An Intent started without extras gives null here, so an empty Bundle stands in and
            // the fragment always gets non-null arguments.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v1_nested_comments_container, fragment, CommentRepliesFragment.class.getName())
                    .commit();
        }
    }
}
