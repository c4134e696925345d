/*
 * Opens AppContentActivity in MILESTONE_LIST mode with a birthdays milestone and exercises
 * SearchResultsFragment against the server: listing, searching through the activity's search
 * action, liking, posting wishes as comments, editing, deleting and flagging comments through the
 * "Menus" bottom sheet, refreshing, and filtering. setUp saves hub 7 and a user token. Tests seed
 * or read the server's JSON store and its call log to check what reached the server. Helpers find
 * cards by their tvCardName text among laid-out rows, and current() picks the topmost visible
 * fragment.
 */
package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** A milestone's people (AppContentActivity's milestone list): listed from the server, searched, liked and filtered. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsFragmentTest {

    private StandInServer server;
    /**
     * Set by openBirthdays and used by current() and for fragment and started-intent lookups.
     */
    private AppContentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel acme = new DomainModel();
        acme.setId(7);
        acme.setDomain("acme");
        acme.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), acme);
        NewPreferenceHelper.userToken = "token-ada";
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void milestoneListShowsTheMilestonesPeople() {
        SearchResultsFragment list = openBirthdays();

        List<String> listed = new ArrayList<>();
        // Each card carries its person as the first of its users; the order must match what the
        // server returns.
        for (com.cybenex.content.new_models.Content card : list.contents) {
            listed.add(card.getUsers().get(0).getFirstName() + " " + card.getUsers().get(0).getLastName());
        }
        assertEquals(List.of("Ada Park", "Ben Ortiz", "Cara Diaz"), listed);
        // The first laid-out row shows the same person as the first loaded card.
        assertEquals("Ada Park", names(list.recyclerView).get(0));
    }

    @Test
    public void searchingTheMilestoneShowsTheMatchingPeople() {
        SearchFragment search = openSearch(openBirthdays());

        type(search, "ben");

        SearchResultsFragment results = resultsOf(search);
        // Typing one person's first name narrows the results page to that person's card.
        assertTrue(Waits.until(() -> names(results.recyclerView).equals(List.of("Ben Ortiz"))));
    }

    @Test
    public void aSearchUnderTwoCharactersShowsTheHintWithoutAsking() {
        SearchFragment search = openSearch(openBirthdays());
        SearchResultsFragment results = resultsOf(search);
        // The results page must have its view before typing, so shows() has a tree to search.
        assertTrue(Waits.until(() -> results.rootView != null));

        type(search, "b");

        // A one-character query clears the results, shows the search hint, and no milestone search
        // request with any parameters is made.
        assertTrue(results.contents.isEmpty());
        assertTrue(shows(results.rootView, results.getString(R.string.search_for)));
        assertTrue(server.calls().stream().noneMatch(call -> call.startsWith("POST /app/feed/milestones/search")));
    }

    @Test
    public void likingACardLikesItOnTheServer() {
        SearchResultsFragment list = openBirthdays();

        card(list.recyclerView, "Ada Park").findViewById(R.id.btnCardLike).performClick();

        assertTrue(Waits.until(() -> list.contents.get(0).isLiked()));
        // The list's own model is updated: liked, with a like count of 1.
        assertEquals(1, list.contents.get(0).getLikeCount());
        // The request targets the first card's content id.
        assertTrue(server.calls().contains("POST /app/content/action/5101/like"));
    }

    @Test
    public void aWishIsPostedAsAComment() {
        SearchResultsFragment list = openBirthdays();

        wish(list, "Ada Park", "Happy birthday!");

        // The success toast is formatted with the person's first name.
        assertTrue(Waits.until(() -> list.getString(R.string.birthday_wish_success_msg, "Ada").equals(ShadowToast.getTextOfLatestToast())));
        com.google.gson.JsonArray comments = server.store().getAsJsonArray("comments");
        // The last comment in the store is the one just posted, attached to the first card's
        // content with the typed text.
        com.google.gson.JsonObject wish = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals(5101, wish.get("contentId").getAsInt());
        assertEquals("Happy birthday!", wish.get("text").getAsString());
    }

    @Test
    public void ownWishIsDeletedFromTheCommentMenu() {
        com.cybenex.base.model.UserData ada = new com.cybenex.base.model.UserData();
        // User id 101 is saved as the current user so that comments with userId 101 count as that
        // user's own.
        ada.setId(101);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ada);
        SearchResultsFragment list = openBirthdays();
        wish(list, "Ben Ortiz", "Happy birthday, Ben!");
        // The second card's comment list holds the new wish once the post completes.
        assertTrue(Waits.until(() -> !list.contents.get(1).getComments().isEmpty()));
        // The id is kept to check afterwards that the server no longer stores it.
        int wishId = list.contents.get(1).getComments().get(0).getId();

        card(list.recyclerView, "Ben Ortiz").findViewById(R.id.ivCardCommentMenu).performClick();
        SortBottomSheetFragment[] menu = new SortBottomSheetFragment[1];
        // The comment menu is a bottom sheet added with the tag "Menus"; it is ready once its view
        // exists.
        assertTrue(Waits.until(() -> (menu[0] = (SortBottomSheetFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Menus")) != null && menu[0].getView() != null));
        tapText(menu[0].getView(), list.getString(R.string.delete));
        ShadowLooper.idleMainLooper();
        // Deleting asks for confirmation, and the dialog's OK button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        assertTrue(Waits.until(() -> list.contents.get(1).getComments().isEmpty()));
        // No stored comment may still carry the deleted id.
        for (com.google.gson.JsonElement comment : server.store().getAsJsonArray("comments")) {
            assertTrue(comment.getAsJsonObject().get("id").getAsInt() != wishId);
        }
    }

    @Test
    public void ownWishIsEditedFromTheCommentMenu() {
        com.cybenex.base.model.UserData ada = new com.cybenex.base.model.UserData();
        ada.setId(101);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ada);
        com.google.gson.JsonObject adasWish = new com.google.gson.JsonObject();
        adasWish.addProperty("id", 5202);
        adasWish.addProperty("contentId", 5102);
        adasWish.addProperty("userId", 101);
        adasWish.addProperty("text", "Happy birthday");
        // Added to the store before the list opens, so the second card loads with this comment on
        // it.
        server.store().getAsJsonArray("comments").add(adasWish);
        SearchResultsFragment list = openBirthdays();

        card(list.recyclerView, "Ben Ortiz").findViewById(R.id.ivCardCommentMenu).performClick();
        SortBottomSheetFragment[] menu = new SortBottomSheetFragment[1];
        assertTrue(Waits.until(() -> (menu[0] = (SortBottomSheetFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Menus")) != null && menu[0].getView() != null));
        tapText(menu[0].getView(), list.getString(R.string.edit));
        app.ui.dialogs.EditCommentDialog[] sheet = new app.ui.dialogs.EditCommentDialog[1];
        // The edit dialog is tagged with its class name; getDialog() is non-null once it is shown.
        assertTrue(Waits.until(() -> (sheet[0] = (app.ui.dialogs.EditCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(app.ui.dialogs.EditCommentDialog.class.getName())) != null && sheet[0].getDialog() != null));
        com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView editor = sheet[0].getDialog().findViewById(R.id.editor);
        editor.getEtComment().setText("Happy birthday, Ben!");
        editor.getTvUpdateComment().performClick();

        // The test holds the same JsonObject it added to the store, so this sees the server's
        // change to it in place.
        assertTrue(Waits.until(() -> "Happy birthday, Ben!".equals(adasWish.get("text").getAsString())));
        // The edited text also reaches the card's own comment model.
        assertTrue(Waits.until(() -> "Happy birthday, Ben!".equals(list.contents.get(1).getComments().get(0).getText())));
    }

    @Test
    public void ownWishDeletedOnItsCommentScreenLeavesTheCard() {
        com.cybenex.base.model.UserData ada = new com.cybenex.base.model.UserData();
        ada.setId(101);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ada);
        com.google.gson.JsonObject bensWish = new com.google.gson.JsonObject();
        bensWish.addProperty("id", 5201);
        bensWish.addProperty("contentId", 5101);
        bensWish.addProperty("userId", 102);
        bensWish.addProperty("text", "Happy birthday, Ada");
        server.store().getAsJsonArray("comments").add(bensWish);
        com.google.gson.JsonObject adasWish = new com.google.gson.JsonObject();
        adasWish.addProperty("id", 5202);
        adasWish.addProperty("contentId", 5102);
        adasWish.addProperty("userId", 101);
        adasWish.addProperty("text", "Happy birthday, Ben");
        // One comment by another user on the first card and one by the current user on the second
        // card, so the test can tell which card a delete reaches.
        server.store().getAsJsonArray("comments").add(adasWish);
        SearchResultsFragment list = openBirthdays();

        // Tapping a card's comment text opens the nested comments screen, which the test builds
        // from the started intent.
        card(list.recyclerView, "Ben Ortiz").findViewById(R.id.tvCardCommentText).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.cybenex.content.activities.NestedCommentsActivity.class.getName(), opened.getComponent().getClassName());
        com.cybenex.content.activities.NestedCommentsActivity comments = Robolectric
                .buildActivity(com.cybenex.content.activities.NestedCommentsActivity.class, opened).setup().get();
        app.comment.reply.CommentRepliesFragment screen = (app.comment.reply.CommentRepliesFragment) comments
                .getSupportFragmentManager().findFragmentByTag(app.comment.reply.CommentRepliesFragment.class.getName());
        assertTrue(Waits.until(() -> screen.replies != null));
        screen.menuButton.performClick();
        SortBottomSheetFragment[] menu = new SortBottomSheetFragment[1];
        assertTrue(Waits.until(() -> (menu[0] = (SortBottomSheetFragment) comments.getSupportFragmentManager()
                .findFragmentByTag("Menus")) != null && menu[0].getView() != null));
        tapText(menu[0].getView(), list.getString(R.string.delete));
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // A delete made on the separate comments screen reaches the list: the second card loses
        // its comment and its count drops to 0.
        assertTrue(Waits.until(() -> list.contents.get(1).getComments().isEmpty()));
        assertEquals(0, list.contents.get(1).getCommentCount());
        // The first card's comment is left untouched.
        assertEquals(1, list.contents.get(0).getComments().size());
    }

    @Test
    public void anothersWishIsFlaggedFromTheCommentMenu() {
        com.google.gson.JsonObject bensWish = new com.google.gson.JsonObject();
        bensWish.addProperty("id", 5201);
        bensWish.addProperty("contentId", 5103);
        bensWish.addProperty("userId", 102);
        bensWish.addProperty("text", "Have a great day, Cara");
        server.store().getAsJsonArray("comments").add(bensWish);
        SearchResultsFragment list = openBirthdays();
        // card() only searches attached rows, so the list is scrolled until the third card is laid
        // out.
        list.recyclerView.scrollToPosition(2);
        ShadowLooper.idleMainLooper();

        card(list.recyclerView, "Cara Diaz").findViewById(R.id.ivCardCommentMenu).performClick();
        SortBottomSheetFragment[] menu = new SortBottomSheetFragment[1];
        assertTrue(Waits.until(() -> (menu[0] = (SortBottomSheetFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Menus")) != null && menu[0].getView() != null));
        tapText(menu[0].getView(), list.getString(R.string.flag_comment));
        app.comment.FlagCommentDialog[] sheet = new app.comment.FlagCommentDialog[1];
        assertTrue(Waits.until(() -> (sheet[0] = (app.comment.FlagCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(app.comment.FlagCommentDialog.class.getName())) != null && sheet[0].getView() != null));
        android.widget.RadioGroup reasons = sheet[0].getView().findViewById(R.id.rgFlagReasons);
        // The first reason in the group is checked before submitting.
        reasons.check(reasons.getChildAt(0).getId());
        sheet[0].getView().findViewById(R.id.btnFlagSubmit).performClick();

        assertTrue(Waits.until(() -> list.getString(R.string.success_flag_comment).equals(ShadowToast.getTextOfLatestToast())));
        // The server writes the chosen reason into a flagReasons array on the same stored
        // JsonObject.
        assertEquals(1, bensWish.getAsJsonArray("flagReasons").size());
    }

    @Test
    public void aCardTappedWhileTheListRefreshesIsIgnored() {
        SearchResultsFragment list = openBirthdays();
        // A reference to the row is kept so it can be clicked after the refresh has started.
        View ada = card(list.recyclerView, "Ada Park");

        // Pulled down: the list reloads from the first page.
        list.onRefresh();
        // The click lands on the row while the reload is still running.
        ada.findViewById(R.id.btnCardLike).performClick();

        // The list reloads to three cards with the first person first again, and no like request
        // was sent.
        assertTrue(Waits.until(() -> list.contents.size() == 3 && names(list.recyclerView).indexOf("Ada Park") == 0));
        assertTrue(server.calls().stream().noneMatch(call -> call.endsWith("/like")));
    }

    @Test
    public void aChosenFilterReloadsTheListWithIt() {
        SearchResultsFragment list = openBirthdays();
        // The filter icon opens filterDialog, whose options list is searched by label below.
        list.rootView.findViewById(R.id.ivFilterMilestone).performClick();
        assertTrue(Waits.until(() -> list.filterDialog != null && list.filterDialog.getView() != null));
        View sheet = list.filterDialog.getView();

        tapText(sheet.findViewById(R.id.rvFilterOptions), list.getString(R.string.c1_sort_my_team));
        sheet.findViewById(R.id.tvFilterApply).performClick();

        assertTrue(Waits.until(() -> names(list.recyclerView).equals(List.of("Ada Park", "Cara Diaz"))));
        // The reload request carries filterId=2, while the list first opened with filterId 1.
        assertTrue(server.calls().stream().anyMatch(call -> call.startsWith("GET /app/milestone/list") && call.contains("filterId=2")));
    }

    /** Opens the wish sheet of a person's card and sends the text. */
    private static void wish(SearchResultsFragment list, String person, String text) {
        card(list.recyclerView, person).findViewById(R.id.btnCardWish).performClick();
        // The wish sheet is ready once userProfileSheet exists and shows its dialog.
        assertTrue(Waits.until(() -> list.userProfileSheet != null && list.userProfileSheet.getDialog() != null));
        android.app.Dialog sheet = list.userProfileSheet.getDialog();
        ((com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView) sheet.findViewById(R.id.editor))
                .getEtComment().setText(text);
        sheet.findViewById(R.id.ivSend).performClick();
    }

    /**
     * Builds a milestone of type 1 named Birthdays with filterId 1, opens it, and waits until the
     * list fragment is visible and has loaded cards.
     */
    private SearchResultsFragment openBirthdays() {
        MilestoneData birthdays = new MilestoneData();
        birthdays.setType(1);
        birthdays.setName("Birthdays");
        birthdays.setFilterId(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.MILESTONE_LIST)
                .putExtra("extra_milestone_data", birthdays);
        activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        assertTrue(Waits.until(() -> current() instanceof SearchResultsFragment
                && !((SearchResultsFragment) current()).contents.isEmpty()));
        return (SearchResultsFragment) current();
    }

    private SearchFragment openSearch(SearchResultsFragment list) {
        // The search action replaces the visible list with the search screen.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_search);
        assertTrue(Waits.until(() -> current() instanceof SearchFragment));
        return (SearchFragment) current();
    }

    /**
     * Walks the fragment list from the end, so the most recently added visible fragment wins;
     * returns null when none is visible.
     */
    private Fragment current() {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isVisible()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The search screen holds its results page as a child fragment; the first one found is
     * returned.
     */
    private static SearchResultsFragment resultsOf(SearchFragment search) {
        for (Fragment child : search.getChildFragmentManager().getFragments()) {
            if (child instanceof SearchResultsFragment) {
                return (SearchResultsFragment) child;
            }
        }
        throw new AssertionError("No results page");
    }

    /** Types the text in the search box and lets the 800 ms debounce pass. */
    private static void type(SearchFragment search, String text) {
        androidx.appcompat.widget.SearchView box = search.rootView.findViewById(R.id.searchView);
        // Setting the query without submitting it leaves the search to the debounce.
        box.setQuery(text, false);
        try {
            // 350 ms of real time, then 900 ms of main-looper time; the looper part is longer than
            // the 800 ms debounce.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads names only from laid-out rows, skipping rows without a name view.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvCardName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Only attached rows are searched, so a card off screen throws even if it is loaded.
     */
    private static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tvCardName);
            if (row != null && row.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No card " + name);
    }

    /**
     * Clicks every TextView whose text matches exactly, not only the first one; shows() by
     * contrast matches on contains.
     */
    private static void tapText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Depth-first; isShown also requires every ancestor to be visible, and contains lets the text
     * be part of a longer label.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
