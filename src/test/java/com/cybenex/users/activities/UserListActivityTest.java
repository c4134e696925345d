/*
 * Robolectric tests that drive UserListActivity from each of its callers against a local
 * StandInServer. Setup points the app at the server and saves a domain, a token and a signed-in
 * user; tearDown undoes all three. Each test builds the screen from the intent the caller started,
 * waits with Waits.until for the list to fill, then taps rows by shown name. It then checks either
 * the result intent, the next started activity or the data the server stored. The helpers lay the
 * RecyclerView out fully so that every adapter position has a bound row to read or click.
 */
package com.cybenex.users.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.activities.CreateGroupActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.activities.EditProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** The people list: found by name and paged from the server, picked for a profile field or a new chat group up to the caller's limit, narrowed by the given groups. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    /**
     * A fresh server is started in setUp and closed in tearDown for every test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any activity is built, and cleared in tearDown so later test classes do not
        // inherit it.
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        // The screens built below run under this saved domain.
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        // tearDown resets the token to an empty string.
        NewPreferenceHelper.userToken = "token-ada";
        // The signed-in user has id and userId both 101; the limit test passes a user with the
        // same userId as its preselected pick.
        UserData ada = new UserData();
        ada.setId(101);
        ada.setUserId(101);
        ada.setFirstName("Ada");
        ada.setLastName("Park");
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ada);
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void aColleagueFoundByNameIsPickedForTheProfileFieldAndSaved() throws InterruptedException {
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup().get();
        // The profile screen loads its attributes from the server; the test needs eight rows, and
        // the eighth (index 7) is the one whose choice opens the people picker.
        assertTrue(Waits.until(() -> profile.profileRecyclerView.getChildCount() == 8));
        profile.profileRecyclerView.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.tvAttributeChoice).performClick();
        // The picker intent is kept so that receiveResult below can match the result to this
        // request.
        Intent picker = shadowOf(profile).getNextStartedActivity();
        UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, picker).setup().get();

        // The first page holds 10 people; scrolling to the last of them, index 9, makes the screen
        // load the next page, which brings the total to 12.
        assertTrue(Waits.until(() -> names(screen).size() == 10));
        list(screen).scrollToPosition(9);
        assertTrue(Waits.until(() -> names(screen).size() == 12));
        // The query narrows the list to one match, which type() waits out before the check.
        type(screen, "wood");
        assertTrue(Waits.until(() -> names(screen).equals(List.of("Iris Wood"))));
        tap(screen, "Iris Wood");
        screen.findViewById(R.id.pick_done).performClick();

        assertTrue(screen.isFinishing());
        // Separately built Robolectric activities do not pass results to each other, so the
        // picker's result code and intent are handed to the profile screen here.
        shadowOf(profile).receiveResult(picker, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The picked person's id, 1009, is now the value of attribute 7 on the profile screen.
        assertEquals(1009, profile.profileAttributes.get(7).getValue());
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertTrue(Waits.until(profile::isFinishing));
        // The save went through only if the server's first stored profile holds 1009 in its eighth
        // attribute.
        assertEquals(1009, server.store().getAsJsonArray("profiles").get(0).getAsJsonObject()
                .getAsJsonArray("attributes").get(7).getAsJsonObject().get("value").getAsInt());
    }

    @Test
    public void peoplePickedFromTheChatListsNewGroupGoOnToTheGroupScreen() {
        // A bare AppCompatActivity hosts the chat list, so the test needs no dashboard.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatListingFragment chats = ChatListingFragment.newInstance();
        // commitNow attaches the fragment synchronously, before its menu handler is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commitNow();
        // The menu handler is called directly with a RoboMenuItem, so no options menu has to be
        // inflated.
        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_group));
        UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Waits.until(() -> names(screen).size() == 10));

        tap(screen, "Cleo Ng");
        tap(screen, "Dario Voss");
        screen.findViewById(R.id.pick_done).performClick();

        // In this mode, done starts CreateGroupActivity instead of returning a result.
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), group.getComponent().getClassName());
        ArrayList<UserData> members = group.getParcelableArrayListExtra("extra_user_list");
        // Both picks arrive in the group screen's extra, as userIds 1003 and 1004, in that order.
        assertEquals(Arrays.asList(1003, 1004), Arrays.asList(members.get(0).getUserId(), members.get(1).getUserId()));
    }

    @Test
    public void tapsStopAtTheLimitAndTheCallersPicksStay() {
        // The activity is only created, not started; registerForActivityResult must be called
        // before the STARTED state.
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).create().get();
        UserData ada = new UserData();
        ada.setId(101);
        ada.setUserId(101);
        // PICK mode with a limit of 2, and the caller's user 101 already counts as picked.
        Bundle args = new Bundle();
        args.putString("extra_action", UserListActivity.ListMode.PICK.name());
        args.putInt("extra_max_users", 2);
        args.putParcelableArrayList("extra_user_list", new ArrayList<>(List.of(ada)));
        // The request code 302 is expected back in the result intent.
        UserListActivity.startForResult(caller, args, 302,
                caller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> { }));
        UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(Waits.until(() -> names(screen).size() == 10));

        tap(screen, "Ben Ortiz");
        tap(screen, "Anna Lind");
        screen.findViewById(R.id.pick_done).performClick();

        ArrayList<UserData> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_user_list");
        assertEquals(Arrays.asList(101, 102), Arrays.asList(picked.get(0).getUserId(), picked.get(1).getUserId()));
        // With 101 kept and a limit of 2, only one of the two taps is added, which the test
        // expects to be 102.
        assertEquals(2, picked.size());
        // The screen echoes the caller's request code under its own extra key.
        assertEquals(302, shadowOf(screen).getResultIntent().getIntExtra("activity_result_request_code", 0));
    }

    @Test
    public void theDirectoryListsOnlyTheGivenGroupsAndPicksNobody() {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        // The title is "Drivers", the only group filter is id 4 and the remaining filters are
        // null.
        UserListActivity.startWithFilters(caller, UserListActivity.ListMode.LIST_AND_SEARCH, "Drivers",
                new ArrayList<>(List.of(4)), null, null, null, null);
        UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        // Only the two members of group 4 are listed.
        assertTrue(Waits.until(() -> names(screen).equals(List.of("Iris Wood", "Jude Moor"))));
        // This mode has no done button, and a tap on a row does not close the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.pick_done).getVisibility());
        tap(screen, "Iris Wood");
        assertTrue(!screen.isFinishing());
    }

    /** Types in the toolbar's search field and lets the screen's debounce pass. */
    private static void type(UserListActivity screen, String text) throws InterruptedException {
        Toolbar toolbar = screen.findViewById(R.id.app_bar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        Thread.sleep(350); // the screen checks the wall clock before it searches
        // Idling the looper for 900 ms moves its clock past the delay of the search that the query
        // posted.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.pick_list);
        // A 1000×10000 layout leaves room for every row these tests expect, so
        // findViewHolderForAdapterPosition does not return null for a row in the adapter.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /**
     * Reads the name shown in each bound row, in adapter order; this relies on list() having laid
     * out every row.
     */
    private static List<String> names(Activity screen) {
        RecyclerView list = list(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pick_name)).getText().toString());
        }
        return names;
    }

    private static void tap(Activity screen, String name) {
        // A name that is not shown gives index -1, which has no view holder, so the call throws.
        list(screen).findViewHolderForAdapterPosition(names(screen).indexOf(name)).itemView.performClick();
    }
}
