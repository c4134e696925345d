/*
 * Builds a detail fragment for the content item and hands it to the caller's transition listener
 * to show, with a new empty list as the second argument.
 */
package resources;

import android.app.Activity;

import app.comment.reply.ContentDetailFragment;
import com.cybenex.content.new_models.Content;
import app.interaction.BaseFragment;

import java.util.ArrayList;

/** Opens a content item's detail screen in the current tab. */
public final class ContentNavigator {
    private ContentNavigator() {
    }

    public static void openContent(Activity activity, Content content, BaseFragment.TransitionListener listener) {
        listener.showFragmentWithTransitions(ContentDetailFragment.newInstance(content), new ArrayList<>());
    }
}
