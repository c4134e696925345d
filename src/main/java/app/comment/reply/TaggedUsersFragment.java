/*
 * Packs the tagged users, the offset and the label into a Bundle and takes the screen title from
 * the label argument.
 */
package app.comment.reply;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.base.model.UserData;

import java.util.ArrayList;

import screens.TitleScreenFragment;

/**
 * Plain list of the people tagged in a content, titled with the content's title.
 */
public class TaggedUsersFragment extends TitleScreenFragment {

    public static TaggedUsersFragment newInstance(ArrayList<UserData> taggedUsers, int offset, String title) {
        Bundle arguments = new Bundle();
        // The list travels as Parcelables, so each UserData goes through the Bundle.
        arguments.putParcelableArrayList("extra_user_list", taggedUsers);
        arguments.putInt("extra_offset", offset);
        arguments.putString("extra_label", title);
        TaggedUsersFragment fragment = new TaggedUsersFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // Reads the extra_label stored by newInstance, with the tagged-users string given to
        // argumentOr as the other choice.
        return argumentOr("extra_label", R.string.v2_title_tagged_users);
    }
}
