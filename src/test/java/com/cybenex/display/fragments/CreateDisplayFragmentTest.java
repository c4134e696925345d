/*
 * Opens the display list in AppContentActivity against a StandInServer, presses its fab and tests
 * the CreateDisplayFragment form that appears. No picker screen is run: pick presses a form row,
 * checks the intent the form starts for SearchDisplayAuthListActivity, and delivers a RESULT_OK
 * reply to the activity carrying the chosen models. The tests then check the form's fields, the
 * toasts, the first row of the list and the record the server stored, and that an invalid form is
 * never posted.
 */
package com.cybenex.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.location.new_models.Location;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StandInServer;
import testing.Waits;

/** Creating a display from the display list: the form, its pickers, its checks, and the new display on top of the list. */
@RunWith(RobolectricTestRunner.class)
public class CreateDisplayFragmentTest {

    /**
     * Builds the picked Location, HubDisplaySetting and HubDisplayGroup objects from JSON
     * literals.
     */
    private static final Gson GSON = new Gson();

    private StandInServer server;
    private AppContentActivity activity;
    private AuthDisplayFragment list;
    private CreateDisplayFragment form;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.AUTH_DISPLAY)
                .putExtra("extra_label", "Displays");
        activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        list = (AuthDisplayFragment) activity.currentFragment;
        // The list must hold its first four displays before the fab is pressed, so that a new
        // display can be checked for at the top.
        assertTrue(Waits.until(() -> list.segmentItems.size() == 4));
        list.fab.performClick();
        // form is a field, so the lambda may assign it; the wait ends once a CreateDisplayFragment
        // has a view.
        assertTrue(Waits.until(() -> (form = shownForm()) != null));
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Returns the first CreateDisplayFragment that has a view, or null while none does.
     */
    private CreateDisplayFragment shownForm() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreateDisplayFragment && fragment.getView() != null) {
                return (CreateDisplayFragment) fragment;
            }
        }
        return null;
    }

    /** Opens a picker from the form and hands back its pick as SearchDisplayAuthListActivity does. */
    private <T extends Parcelable> void pick(View row, int requestCode, T... picked) {
        row.performClick();
        // Takes the intent the form just started; if nothing was started, the next line fails with
        // a null pointer.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchDisplayAuthListActivity.class.getName(), started.getComponent().getClassName());
        // The tests use request code 303 for the location row, 309 for the setting row and 310 for
        // the group row.
        assertEquals(requestCode, started.getIntExtra("activity_result_request_code", 0));
        assertEquals("PICK", started.getStringExtra("extra_action"));
        // Every kind of pick travels under the same "extra_location_list" key, and the request
        // code is echoed back as an extra.
        Intent result = new Intent()
                .putParcelableArrayListExtra("extra_location_list", new ArrayList<>(Arrays.asList(picked)))
                .putExtra("activity_result_request_code", requestCode);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    private String firstRowName() {
        // Gives null while row 0 has no bound holder, so the Waits.until that calls it keeps
        // waiting.
        RecyclerView.ViewHolder row = list.segmentRecycler.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tvDisplayName)).getText().toString();
    }

    private void pickLocation() {
        pick(form.locationLayout, 303, GSON.fromJson("{\"id\":1,\"name\":\"Berlin\",\"timeZone\":\"Europe/Berlin\"}", Location.class));
    }

    private void pickSetting() {
        pick(form.settingLayout, 309, GSON.fromJson("{\"id\":3,\"name\":\"Emergency alerts\"}", HubDisplaySetting.class));
    }

    @Test
    public void aDisplayIsCreatedFromTheFormAndShownOnTopOfTheList() {
        form.nameEditText.setText("Atrium wall");
        pickLocation();
        pickSetting();
        // Two groups are picked at once, so the form's group list should show two items.
        pick(form.groupLayout, 310, GSON.fromJson("{\"id\":1,\"name\":\"Ground floor\"}", HubDisplayGroup.class),
                GSON.fromJson("{\"id\":3,\"name\":\"Meeting rooms\"}", HubDisplayGroup.class));

        assertEquals("Berlin", form.locationText.getText().toString());
        assertEquals("Europe/Berlin", form.timezoneText.getText().toString());
        assertEquals("Emergency alerts", form.settingText.getText().toString());
        assertEquals(2, form.groupRecycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, form.groupRecycler.getVisibility());

        form.createButton.performClick();

        // The data list and the first visible row are waited for one after the other, because the
        // row is bound after the data changes.
        assertTrue(Waits.until(() -> "Atrium wall".equals(list.segmentItems.get(0).getName())));
        assertTrue(Waits.until(() -> "Atrium wall".equals(firstRowName())));
        assertEquals("Display created.", ShadowToast.getTextOfLatestToast());
        // Index 4 is the fifth record, right after the four the server starts with.
        JsonObject stored = server.store().getAsJsonArray("displays").get(4).getAsJsonObject();
        assertEquals("Atrium wall", stored.get("name").getAsString());
        assertEquals(1, stored.get("locationId").getAsInt());
        assertEquals(3, stored.get("settingId").getAsInt());
        // The group ids are stored as a JSON array in the order they were picked.
        assertEquals("[1,3]", stored.get("groupIds").toString());
        assertEquals("Europe/Berlin", stored.get("timeZone").getAsString());
        // enabled is expected to be true even though the form never sets it.
        assertTrue(stored.get("enabled").getAsBoolean());
    }

    @Test
    public void theFormNamesTheFirstMissingFieldAndSendsNothing() {
        form.createButton.performClick();
        assertEquals("Name is required.", ShadowToast.getTextOfLatestToast());

        // A new char array is all '\0', so replacing it with 'a' gives 256 letters. That is
        // rejected, and 255 passes the length check, so the limit lies between them.
        form.nameEditText.setText(new String(new char[256]).replace('\0', 'a'));
        form.createButton.performClick();
        assertEquals("The name is too long.", ShadowToast.getTextOfLatestToast());

        form.nameEditText.setText(new String(new char[255]).replace('\0', 'a'));
        form.createButton.performClick();
        assertEquals("Location is required.", ShadowToast.getTextOfLatestToast());

        pickLocation();
        form.createButton.performClick();
        assertEquals("Settings is required.", ShadowToast.getTextOfLatestToast());

        // None of the refused presses may have sent the create call to the server.
        assertFalse(server.calls().contains("POST /app/display"));
    }

    @Test
    public void removingThePickedLocationAlsoDropsItsTimeZone() {
        pickLocation();
        assertEquals("Europe/Berlin", form.timezoneText.getText().toString());

        // Removing the only location must empty the time zone it filled in as well as the location
        // text.
        form.onLocationRemoved(0, form.locations.get(0));

        assertEquals("", form.locationText.getText().toString());
        assertEquals("", form.timezoneText.getText().toString());
    }
}
