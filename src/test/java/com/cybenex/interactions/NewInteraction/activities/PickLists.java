/*
 * Shared helpers for the pick-screen tests. launchIntent runs a screen's static starter against a
 * created host and returns the intent it started. The other helpers read and tap the rows of the
 * R.id.pick_list RecyclerView.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** The intent a pick screen's starter launches, and the rows its list fragment shows. */
final class PickLists {

    static Intent launchIntent(BiConsumer<Activity, ActivityResultLauncher<Intent>> starter) {
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).create().get();
        // The host is only created, not started: registerForActivityResult must run before the
        // STARTED state. The empty callback is enough because only the launched intent is used.
        starter.accept(host, host.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> { }));
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.pick_list);
        list.measure(0, 0);
        // A 10000-pixel height lets every row be bound at once, so each adapter position has a
        // view holder.
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    static List<String> names(Activity screen) {
        RecyclerView list = list(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Relies on the layout above; a position without a bound holder would give null here.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pick_name)).getText().toString());
        }
        return names;
    }

    static void tap(Activity screen, String name) {
        RecyclerView list = list(screen);
        // The row is found by its displayed name; names relays out the list and reads every row
        // before the tap.
        list.findViewHolderForAdapterPosition(names(screen).indexOf(name)).itemView.performClick();
    }
}
