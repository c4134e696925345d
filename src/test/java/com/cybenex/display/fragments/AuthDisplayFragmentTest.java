/*
 * Drives AuthDisplayFragment inside AppContentActivity against a StandInServer and checks both the
 * fragment's lists and fields and the JSON records the server stored. Each test starts from setUp,
 * which waits until four displays have loaded into segmentItems. The helpers search, tap and
 * loginSheet turn user actions into calls on the fragment or its views and wait for the resulting
 * state, while names, status and stored read the results back. Every Waits.until result that
 * matters is asserted, so a condition that never comes true fails the test instead of letting it
 * run on.
 */
package com.cybenex.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.display.model.DisplayListModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dialogs.FilterDialog;
import sheets.FilterBottomSheet;
import sheets.LoginBottomSheet;
import stubs.server.StandInServer;
import testing.Waits;

/** The hub's displays: listed, searched and filtered; a display logged in with its code, authorised again, logged out. */
@RunWith(RobolectricTestRunner.class)
public class AuthDisplayFragmentTest {

    /**
     * Started fresh for each test in setUp and closed in tearDown, so no test sees another test's
     * stored changes.
     */
    private StandInServer server;
    private AppContentActivity activity;
    private AuthDisplayFragment screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // System properties are global to the JVM, which is why tearDown clears this one again
        // before the next test sets its own server URL.
        System.setProperty("app.server_url", server.url());
        // The last path segment of extra_url is what the first test expects in validatePath, e.g.
        // ".../displays/validate/acme-screens" gives "acme-screens".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.AUTH_DISPLAY)
                .putExtra("extra_label", "Displays")
                .putExtra("extra_url", "https://acme.example/displays/validate/acme-screens");
        // setup() takes the activity through create, start and resume, so a fragment is in place
        // before the cast below.
        activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        screen = (AuthDisplayFragment) activity.currentFragment;
        // Waiting for all four displays here means every test begins from the full first page.
        assertTrue(Waits.until(() -> screen.segmentItems.size() == 4));
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Keeps the list order, so comparing the result with List.of also checks the order of the
     * displays.
     */
    private static List<String> names(List<DisplayListModel> displays) {
        List<String> names = new ArrayList<>();
        for (DisplayListModel display : displays) {
            names.add(display.getName());
        }
        return names;
    }

    /** Types into the search field; the debounced search runs once 300 ms of real time have passed. */
    private void search(String text) throws InterruptedException {
        screen.onQueryTextChange(text);
        // The 350 ms of real sleep leaves a 50 ms margin past the 300 ms debounce; idleFor then
        // moves Robolectric's main looper clock on by 900 ms and runs whatever work was posted to
        // it meanwhile.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /**
     * Display ids start at 1 and the stored array at 0, so id 4 reads index 3; this assumes the
     * server keeps its displays in id order.
     */
    private JsonObject stored(int id) {
        return server.store().getAsJsonArray("displays").get(id - 1).getAsJsonObject();
    }

    /**
     * Finds the adapter position of the first display with that name and clicks its row view.
     */
    private void tap(String name) {
        for (int i = 0; i < screen.segmentItems.size(); i++) {
            if (screen.segmentItems.get(i).getName().equals(name)) {
                // findViewHolderForAdapterPosition gives null when that row has no laid-out
                // holder, which would make the click below throw.
                RecyclerView.ViewHolder row = screen.segmentRecycler.findViewHolderForAdapterPosition(i);
                row.itemView.performClick();
                return;
            }
        }
        // A name that matches no display fails the test at once instead of silently clicking
        // nothing.
        throw new AssertionError("No display " + name);
    }

    private LoginBottomSheet loginSheet() {
        // A one-element array lets the lambda hand back the fragment it found, because a lambda
        // can only capture effectively final locals.
        LoginBottomSheet[] sheet = new LoginBottomSheet[1];
        // Waits for both the tagged fragment and its view, so callers can call findViewById on the
        // result straight away.
        assertTrue(Waits.until(() -> (sheet[0] = (LoginBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginBottomSheet.class.getName())) != null && sheet[0].getView() != null));
        return sheet[0];
    }

    /**
     * Returns the status of the first display with that name. It returns null both when no display
     * matches and when the display has no status, and the refused-login test relies on the second
     * case.
     */
    private String status(String name) {
        for (DisplayListModel display : screen.segmentItems) {
            if (display.getName().equals(name)) {
                return display.getAuthStatus();
            }
        }
        return null;
    }

    @Test
    public void listsTheHubsDisplaysAndSearchShowsTheMatchesInTheirOwnList() throws Exception {
        // The four displays in server order, and validatePath taken from the URL passed in setUp.
        assertEquals(List.of("Lobby screen", "Lobby kiosk", "Cafeteria menu", "Reception"), names(screen.segmentItems));
        assertEquals("acme-screens", screen.validatePath);

        search("lob");

        assertTrue(Waits.until(() -> screen.searchSegmentItems.size() == 2));
        assertEquals(List.of("Lobby screen", "Lobby kiosk"), names(screen.searchSegmentItems));
        // While results are shown, the search list replaces the main list rather than sitting
        // beside it.
        assertEquals(View.VISIBLE, screen.searchSegmentRecycler.getVisibility());
        assertEquals(View.GONE, screen.segmentRecycler.getVisibility());

        // The two-letter query "lo" is expected to empty the search results and bring back the
        // full list.
        search("lo");

        assertEquals(0, screen.searchSegmentItems.size());
        assertEquals(View.VISIBLE, screen.segmentRecycler.getVisibility());
    }

    @Test
    public void aSearchWithNoMatchesClearsTheEarlierResultsAndStopsLoading() throws Exception {
        search("lob");
        assertTrue(Waits.until(() -> screen.searchSegmentItems.size() == 2));

        // A query with no matches must clear the two earlier results instead of leaving them on
        // screen.
        search("nothing like this");

        assertTrue(Waits.until(() -> screen.searchSegmentItems.isEmpty()));

        // Pulling to refresh the empty search stops the spinner once the server has answered.
        screen.refreshLayout.setRefreshing(true);
        screen.onRefresh();
        // isLoading is waited for first; only then is the spinner expected to be stopped.
        assertTrue(Waits.until(() -> !screen.isLoading));
        assertFalse(screen.refreshLayout.isRefreshing());
    }

    @Test
    public void aNewSearchStartsAgainFromItsFirstPage() throws Exception {
        // "lobby" matches two displays, which fill the first page of results.
        search("lobby");
        assertTrue(Waits.until(() -> screen.searchSegmentItems.size() == 2));
        // Scrolling to the end of the results asks for their next page (empty here).
        ReflectionHelpers.callInstanceMethod(screen.searchSegmentRecycler, "dispatchOnScrollStateChanged",
                ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
        // These dispatch methods are not public, so reflection is used. A dragging state followed
        // by a 10 px downward scroll runs the recycler's scroll listeners as a real scroll to the
        // end would.
        ReflectionHelpers.callInstanceMethod(screen.searchSegmentRecycler, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 10));
        // The empty next page ends paging, and searchOffset is left at 1.
        assertTrue(Waits.until(() -> !screen.viewModel.hasMorePages()));
        assertEquals(1, screen.searchOffset);

        // A new query has to restart at the first page, so "lobby k" gives only Lobby kiosk and
        // nothing is appended after the earlier results.
        search("lobby k");

        assertTrue(Waits.until(() -> screen.searchSegmentItems.size() == 1));
        assertEquals(List.of("Lobby kiosk"), names(screen.searchSegmentItems));
    }

    @Test
    public void theFilterSheetKeepsTheDisplaysOfTheCheckedLocations() {
        // Opens the filter sheet; the test waits until its four location checkboxes have been
        // added.
        screen.onFilterClicked(null);
        FilterBottomSheet[] sheet = new FilterBottomSheet[1];
        // The sheet is looked up under FilterDialog's class name as its tag, but it is cast to
        // FilterBottomSheet.
        assertTrue(Waits.until(() -> (sheet[0] = (FilterBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag(FilterDialog.class.getName())) != null && sheet[0].getView() != null
                && ((LinearLayout) sheet[0].getView().findViewById(R.id.llFilterLocations)).getChildCount() == 4));
        LinearLayout locations = sheet[0].getView().findViewById(R.id.llFilterLocations);
        ((CheckBox) locations.getChildAt(0)).setChecked(true);   // Berlin
        ((CheckBox) locations.getChildAt(2)).setChecked(true);   // Bristol
        sheet[0].getView().findViewById(R.id.tvFilterApplyDisplays).performClick();

        // Berlin and Bristol are expected to keep the displays with location ids 1 and 3 and drop
        // the other two.
        assertTrue(Waits.until(() -> names(screen.segmentItems).equals(List.of("Lobby screen", "Cafeteria menu"))));
        assertTrue(screen.viewModel.getFilterActive().getValue());
        assertEquals(List.of(1, 3), screen.viewModel.getFilter().getValue().getLocationIds());
    }

    @Test
    public void aDisplayIsLoggedInWithTheCodeItShows() {
        // Reception, display 4, has no auth status yet, so a tap opens the login sheet with the
        // code field shown.
        tap("Reception");
        LoginBottomSheet sheet = loginSheet();
        ((EditText) sheet.getView().findViewById(R.id.etDisplayCode)).setText("444444");
        ((EditText) sheet.getView().findViewById(R.id.etDisplayUsername)).setText("front");
        ((EditText) sheet.getView().findViewById(R.id.etDisplayPassword)).setText("desk");
        sheet.getView().findViewById(R.id.btnDisplayLogin).performClick();

        // The list row is waited for first; after that the stored record must show the new status
        // and the username that was typed.
        assertTrue(Waits.until(() -> "AUTHENTICATED".equals(status("Reception"))));
        assertEquals("AUTHENTICATED", stored(4).get("authStatus").getAsString());
        assertEquals("front", stored(4).get("username").getAsString());
    }

    @Test
    public void aMissingOrWrongCodeIsRefusedAndTheDisplayStaysLoggedOut() {
        tap("Reception");
        LoginBottomSheet sheet = loginSheet();
        TextView error = sheet.getView().findViewById(R.id.tvLoginError);

        // With no code entered, the message is asserted without any wait, so it has to be set
        // during the click itself.
        sheet.getView().findViewById(R.id.btnDisplayLogin).performClick();
        assertEquals("Enter the code shown on the display.", error.getText().toString());

        ((EditText) sheet.getView().findViewById(R.id.etDisplayCode)).setText("000000");
        // "000000" gets past the local check, and the refusal text shown afterwards is waited for.
        sheet.getView().findViewById(R.id.btnDisplayLogin).performClick();

        assertTrue(Waits.until(() -> error.getText().toString().equals("The display code is not valid")));
        // After a refused login, the display in the list still has a null status and its stored
        // record still has no authStatus key.
        assertEquals(null, status("Reception"));
        assertTrue(!stored(4).has("authStatus"));
    }

    @Test
    public void aDisplayWithItsOwnLoginIsAuthorisedAgain() {
        // Lobby kiosk has its own login, so the sheet hides the code field and a click with
        // nothing typed is enough.
        tap("Lobby kiosk");
        LoginBottomSheet sheet = loginSheet();
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.etDisplayCode).getVisibility());
        sheet.getView().findViewById(R.id.btnDisplayLogin).performClick();

        assertTrue(Waits.until(() -> "AUTHENTICATED".equals(status("Lobby kiosk"))));
        assertEquals("AUTHENTICATED", stored(2).get("authStatus").getAsString());
    }

    @Test
    public void aLoggedInDisplayIsLoggedOutAfterConfirming() {
        // A tap on a display that is already logged in opens the logout dialog instead of the
        // login sheet.
        tap("Lobby screen");
        assertTrue(Waits.until(() -> screen.logoutDialog != null && screen.logoutDialog.isShowing()));
        // The description puts the display's name before a space and a question mark.
        assertEquals("Do you want to log out Lobby screen ?", screen.logoutDialog.descriptionView.getText().toString());

        screen.logoutDialog.okButton.performClick();

        // Confirming is expected to change both the list entry and the stored record to
        // NOT_AUTHENTICATED.
        assertTrue(Waits.until(() -> "NOT_AUTHENTICATED".equals(status("Lobby screen"))));
        assertEquals("NOT_AUTHENTICATED", stored(1).get("authStatus").getAsString());
    }
}
