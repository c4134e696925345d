/*
 * Supplies the shared pieces for the profile picker tests: a profile field with labelled options,
 * the intent a picker screen's static launch helper starts for it, a tap on a row of a picker's
 * list, and the labels marked selected in a result. `launchIntent` runs the helper against a
 * freshly created host activity and captures the intent it starts, without running the target
 * screen. `tap` and `selected` are then used on the picker screen that tests build from that
 * intent. `selected` reads back the result that screen returns.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** A profile field with options, and the intent a screen's launch helper starts for it. */
final class ProfileOptions {

    /**
     * Matches a screen's static launch method, so `launchIntent` can call any such helper and
     * capture the intent it starts.
     */
    interface Launch {
        void launch(Activity host, UserProfileAttribute field, ActivityResultLauncher<Intent> launcher);
    }

    /**
     * The field and every option share id 12, and option ids count up from 40 in argument order.
     * For example, ("S", "M", "L") gives option ids 40, 41 and 42. With no labels the field gets
     * an empty option list.
     */
    static UserProfileAttribute field(String... labels) {
        UserProfileAttribute field = new UserProfileAttribute();
        field.setId(12);
        ArrayList<UserProfileAttribute> options = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            UserProfileAttribute option = new UserProfileAttribute();
            option.setId(12);
            option.setOptionId(40 + i);
            option.setLabel(labels[i]);
            options.add(option);
        }
        field.setOptions(options);
        return field;
    }

    static Intent launchIntent(Launch launch, UserProfileAttribute field) {
        // The host is only created, not started, because the activity result API needs
        // `registerForActivityResult` to be called before the activity reaches the started state.
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).create().get();
        ActivityResultLauncher<Intent> launcher = host.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> { });
        launch.launch(host, field, launcher);
        // This removes the captured intent from the host's queue. It is null if the helper started
        // nothing.
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    static void tap(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvDropDown);
        // Robolectric does not lay views out by itself, so without this measure and layout no view
        // holders are bound. The 2000-pixel height limits which rows exist to be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Throws a NullPointerException if the position lies outside the laid-out height.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static ArrayList<String> selected(Intent result) {
        ArrayList<String> labels = new ArrayList<>();
        // The picker returns the whole field under this key. The loop collects the labels of its
        // selected options in option order, so nothing selected gives an empty list.
        UserProfileAttribute field = result.getParcelableExtra("extra_user_profile_attribute");
        for (UserProfileAttribute option : field.getOptions()) {
            if (option.isSelected()) {
                labels.add(option.getLabel());
            }
        }
        return labels;
    }
}
