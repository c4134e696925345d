/*
 * Packs the list arguments into a Bundle and takes the screen title from the label argument.
 */
package app.comment.reply;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain attendee list of an event, titled with the event's title.
 */
public class AttendeeListFragment extends TitleScreenFragment {

    public static AttendeeListFragment newInstance(String title, int contentId, Boolean hideMaybe) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_label", title);
        arguments.putInt("extra_id", contentId);
        // A null hideMaybe is stored as false.
        arguments.putBoolean("extra_hide_maybe", Boolean.TRUE.equals(hideMaybe));
        AttendeeListFragment fragment = new AttendeeListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // Reads the extra_label stored by newInstance, with the attendees string given to
        // argumentOr as the other choice.
        return argumentOr("extra_label", R.string.v2_title_attendees);
    }
}
