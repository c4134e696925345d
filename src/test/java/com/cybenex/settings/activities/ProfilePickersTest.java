/*
 * Checks the edit-profile screen end to end against a local test server. Each test opens the
 * profile, clicks a row's choice view and captures the picker intent the profile starts. It builds
 * that picker from the intent, picks values, and hands the picker's result back with
 * `receiveResult`. `saveAndReopen` then taps done, waits for the screen to finish and opens a new
 * profile that reloads from the server. Only values that were saved can show there. `setUp` must
 * run first: it points the app at the server and stores the domain, the token and the signed-in
 * user Ben that the profile loads with.
 */
package com.cybenex.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** Values picked from the profile's picker screens are saved and shown again when the profile is reopened. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePickersTest {

    /**
     * Adapter positions of the rows in the profile list. `open` waits for 7 laid-out rows, so the
     * positions stay within 0 to 6.
     */
    private static final int DEPARTMENT = 2, LOCATION = 3, USER_GROUPS = 4, SHIRT_SIZE = 5, HOBBIES = 6;

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The server address is read from a system property. It has to be set before any activity
        // is built, and `tearDown` clears it so it does not carry into other tests.
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        // This token and the saved user are static or stored state that outlives one test, which
        // is why `tearDown` resets the token.
        NewPreferenceHelper.userToken = "token-ben";
        UserData ben = new UserData();
        ben.setId(102);
        ben.setUserId(102);
        ben.setFirstName("Ben");
        ben.setLastName("Ortiz");
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ben);
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void pickedDepartmentAndLocationAreSavedAndShownAgain() {
        EditProfileActivity profile = open();
        // "Finance" is the department the server returns for Ben before anything is picked.
        assertEquals("Finance", shown(profile, DEPARTMENT));

        Intent picker = pick(profile, DEPARTMENT);
        // The picker is built from the captured intent, so it sees exactly the extras the profile
        // put there.
        Activity departments = Robolectric.buildActivity(
                com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity.class, picker).setup().get();
        tapRow(departments, R.id.pick_list, "Human Resources");
        // `returnResult` fails unless the picker has finished. A picker that kept its screen open
        // would not have set a result to deliver.
        returnResult(profile, picker, departments);
        picker = pick(profile, LOCATION);
        Activity locations = Robolectric.buildActivity(
                com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity.class, picker).setup().get();
        tapRow(locations, R.id.pick_list, "Boston");
        returnResult(profile, picker, locations);
        assertEquals("Human Resources", shown(profile, DEPARTMENT));
        assertEquals("Boston", shown(profile, LOCATION));

        // A new activity is opened here, so these assertions read values reloaded from the server,
        // not ones kept in the old screen's memory.
        EditProfileActivity reopened = saveAndReopen(profile);
        assertEquals("Human Resources", shown(reopened, DEPARTMENT));
        assertEquals("Boston", shown(reopened, LOCATION));
    }

    @Test
    public void pickedUserGroupsAreSavedAndShownAgain() {
        EditProfileActivity profile = open();

        Intent picker = pick(profile, USER_GROUPS);
        UserGroupListActivity groups = Robolectric.buildActivity(UserGroupListActivity.class, picker).setup().get();
        // The group list loads from the server, and its first page has 10 groups. Tapping before
        // it arrives would find no row.
        assertTrue(Waits.until(() -> groups.userGroups.size() == 10));
        tapRow(groups, R.id.rvUserGroups, "Admins");
        tapRow(groups, R.id.rvUserGroups, "Board");
        // Submit is what sets the result and finishes the group screen. Taps on rows alone only
        // mark picks.
        groups.submitButton.performClick();
        returnResult(profile, picker, groups);
        // The profile shows several picked labels joined by a comma and a space.
        assertEquals("Admins, Board", shown(profile, USER_GROUPS));

        assertEquals("Admins, Board", shown(saveAndReopen(profile), USER_GROUPS));
    }

    @Test
    public void pickedDropdownAndChoiceValuesAreShownAgain() {
        EditProfileActivity profile = open();

        Intent picker = pick(profile, SHIRT_SIZE);
        DropDownSelectorActivity sizes = Robolectric.buildActivity(DropDownSelectorActivity.class, picker).setup().get();
        // Picks the option at adapter position 2, which the reopened profile later shows as "L".
        ProfileOptions.tap(sizes, 2);
        returnResult(profile, picker, sizes);
        picker = pick(profile, HOBBIES);
        ChoiceSelectorActivity hobbies = Robolectric.buildActivity(ChoiceSelectorActivity.class, picker).setup().get();
        ProfileOptions.tap(hobbies, 1);
        // The choice screen returns its picks through the menu item with id 1, not through a row
        // tap. Without this call it does not finish, and `returnResult` fails.
        hobbies.onOptionsItemSelected(new RoboMenuItem(1));
        returnResult(profile, picker, hobbies);

        EditProfileActivity reopened = saveAndReopen(profile);
        assertEquals("L", shown(reopened, SHIRT_SIZE));
        // Two labels appear although only one row was tapped, so the other was already chosen in
        // the profile as loaded.
        assertEquals("Chess, Running", shown(reopened, HOBBIES));
    }

    private EditProfileActivity open() {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup().get();
        // Seven child rows means the profile's attributes have arrived from the server and been
        // laid out.
        assertTrue(Waits.until(() -> activity.profileRecyclerView.getChildCount() == 7));
        return activity;
    }

    private EditProfileActivity saveAndReopen(EditProfileActivity profile) {
        // The done menu item saves the profile. The wait for finishing makes sure the save
        // completed before the profile is reopened.
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertTrue(Waits.until(profile::isFinishing));
        return open();
    }

    private static TextView choice(EditProfileActivity profile, int row) {
        RecyclerView list = profile.profileRecyclerView;
        list.measure(0, 0);
        // Height 5000 is enough to bind every row up to the last position used. A row left unbound
        // makes `findViewHolderForAdapterPosition` return null.
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvAttributeChoice);
    }

    private static String shown(EditProfileActivity profile, int row) {
        return choice(profile, row).getText().toString();
    }

    private static Intent pick(EditProfileActivity profile, int row) {
        choice(profile, row).performClick();
        // Clicking the choice view starts the picker, and `getNextStartedActivity` consumes that
        // intent from the queue.
        return shadowOf(profile).getNextStartedActivity();
    }

    private static void returnResult(EditProfileActivity profile, Intent picker, Activity screen) {
        assertTrue(screen.isFinishing());
        // Delivers the picker's own result code and intent to the profile, matched to the original
        // request by the picker intent.
        shadowOf(profile).receiveResult(picker, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the row that shows the text, once the screen's list has loaded it. */
    private static void tapRow(Activity screen, int listId, String text) {
        RecyclerView list = screen.findViewById(listId);
        // The list fills asynchronously from the server, so the test waits until some row shows
        // the text.
        assertTrue(Waits.until(() -> rowShowing(list, text) != null));
        // The row is looked up again after the wait because the wait's lambda only tested for it.
        rowShowing(list, text).performClick();
    }

    private static android.view.View rowShowing(RecyclerView list, String text) {
        list.measure(0, 0);
        // Height 10000 lays out every row a loaded page can hold, so the search below can reach
        // them as children.
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            // `FIND_VIEWS_WITH_TEXT` matches case-insensitively on contained text. The first child
            // in layout order whose views contain the text is returned, and null if none do.
            row.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
            }
        }
        return null;
    }
}
