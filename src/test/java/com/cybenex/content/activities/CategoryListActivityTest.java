/*
 * Drives the category picker the way a story opens it: HEPostStory runs against a test server, a
 * click on its category row starts CategoryListActivity, and that intent builds the picker. Setup
 * waits for the story's submit button to be enabled and for the picker to hold categories before
 * any test taps. Each test then checks one path: picks return to the story through back or a
 * collapsed search and are posted with it, a second tap unpicks, or typed text filters the list.
 */
package com.cybenex.content.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.Category;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** Picking a story's categories: the story loads them from the server, taps toggle picks, back hands them to the story, which posts them. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    private StandInServer server;
    private HEPostStory story;
    private CategoryListActivity picker;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // The token is a static field, so it is set before the story is built and reset in
        // tearDown so it does not leak into other tests.
        NewPreferenceHelper.userToken = "token-ada";
        story = Robolectric.buildActivity(HEPostStory.class).setup().get();
        Waits.until(() -> story.submitButton.isEnabled());
        story.findViewById(R.id.post_categories).performClick();
        // The intent the story started carries its categories as extras, so building the picker
        // from it reproduces the real hand-off.
        Intent intent = shadowOf(story).getNextStartedActivity();
        picker = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        Waits.until(() -> picker.categories.size() > 0);
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * The list is measured and laid out by hand so that view holders exist;
     * findViewHolderForAdapterPosition returns null for a position that has none.
     */
    private void tap(int position) {
        RecyclerView list = picker.findViewById(R.id.rvCategory);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void loadedByTheStoryAndPicksArePostedWithIt() {
        assertTrue(server.calls().contains("GET /app/content-category?type=1&asAdmin=false"));
        // The two categories arrive in the extra_categories list and fill the adapter with one row
        // each.
        assertEquals(2, picker.getIntent().getParcelableArrayListExtra("extra_categories").size());
        assertEquals(2, picker.adapter.getItemCount());

        tap(1);
        Waits.until(() -> picker.selectedCategories != null && picker.selectedCategories.size() == 1);
        assertEquals(View.VISIBLE, picker.doneButton.getVisibility());
        picker.getOnBackPressedDispatcher().onBackPressed();

        // When the story recorded a request, that intent is used; otherwise the picker's own
        // intent is passed, so receiveResult can still deliver the result to the story.
        ShadowActivity.IntentForResult sent = shadowOf(story).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result repeats the story's CATEGORY_REQUEST code in the activity_result_request_code
        // extra.
        assertEquals(HEPostStory.CATEGORY_REQUEST, result.getResultIntent().getIntExtra("activity_result_request_code", 0));
        shadowOf(story).receiveResult(sent == null ? picker.getIntent() : sent.intent, Activity.RESULT_OK, result.getResultIntent());
        ArrayList<Category> picked = story.selectedCategories;
        assertEquals(1, picked.size());
        assertEquals("Events", picked.get(0).getName());

        story.titleInput.setText("Summer party");
        story.submitButton.performClick();
        assertTrue(Waits.until(story::isFinishing));
        // The newest post is the last entry of the store's contents; the single pick, Events, goes
        // up as category id 2.
        JsonArray contents = server.store().getAsJsonArray("contents");
        JsonObject posted = contents.get(contents.size() - 1).getAsJsonObject();
        assertEquals("Summer party", posted.get("title").getAsString());
        assertEquals(2, posted.getAsJsonArray("categoryIds").get(0).getAsInt());
        assertEquals(1, posted.getAsJsonArray("categoryIds").size());
    }

    @Test
    public void collapsingTheSearchHandsThePicksBack() {
        tap(1);
        Waits.until(() -> picker.selectedCategories != null && picker.selectedCategories.size() == 1);
        ShadowActivity.IntentForResult sent = shadowOf(story).getNextStartedActivityForResult();
        MenuItem search = picker.toolbar.getMenu().findItem(R.id.action_search);
        // collapseActionView only acts on an expanded action view, so the search is expanded
        // first; the collapse then finishes the picker with RESULT_OK, as back does.
        search.expandActionView();
        search.collapseActionView();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(story).receiveResult(sent == null ? picker.getIntent() : sent.intent, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        assertEquals("Events", story.selectedCategories.get(0).getName());
    }

    @Test
    public void aSecondTapUnpicks() {
        tap(0);
        assertTrue(Waits.until(() -> picker.selectedCategories != null && picker.selectedCategories.size() == 1));
        tap(0);
        assertTrue(Waits.until(() -> picker.selectedCategories.isEmpty()));
    }

    @Test
    public void searchFiltersFromTwoCharactersAndShorterTextRestoresTheList() throws Exception {
        // Two characters start a filter that matches regardless of case; the real sleep and the
        // 900 ms of looper time let a delayed filter run whichever clock schedules it. A single
        // character restores both rows at once, with no waiting.
        picker.onQueryTextChange("EV");
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(1, picker.adapter.getItemCount());

        picker.onQueryTextChange("e");
        assertEquals(2, picker.adapter.getItemCount());
    }
}
