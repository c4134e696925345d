/*
 * Opens the dashboard signed in, taps its search action, and exercises the tabbed search screen:
 * tab order, the posts tab's server search after the debounce, a separate query per tab, sharing a
 * post, short queries, and paging. setUp saves hub 7 before the dashboard is built, and tearDown
 * signs out, clears the url property and closes the server. openSearch keeps the dashboard in a
 * field so tests can read its navigator and the activities it started. Queries are entered through
 * type, which waits in real time and in looper time for the debounced search.
 */
package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.dashboard.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.SignIn;
import testing.Waits;

/** The dashboard's search: its search action opens the tabbed global search, whose posts tab searches the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragment2Test {

    private StandInServer server;
    /**
     * Set by openSearch and read by tests that check the navigator or started intents.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel acme = new DomainModel();
        acme.setId(7);
        acme.setDomain("acme");
        acme.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), acme);
    }

    @After
    public void tearDown() {
        SignIn.signOut();
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void searchActionOpensTheTabsInThePermissionsOrder() {
        SearchFragment2 search = openSearch();

        // The search screen shows three tabs, in the order posts, people, documents.
        assertEquals(3, search.pagerAdapter.getCount());
        assertEquals(search.getString(R.string.post_new), search.pagerAdapter.getPageTitle(0));
        assertEquals(search.getString(R.string.People), search.pagerAdapter.getPageTitle(1));
        assertEquals(search.getString(R.string.documents), search.pagerAdapter.getPageTitle(2));
    }

    @Test
    public void typingAQueryShowsTheMatchingPostsAndOpeningOneShowsIt() {
        SearchFragment2 search = openSearch();

        type(search, "town hall");

        // socialFragment is the posts tab's fragment, whose feeds hold the search results.
        GlobalSearchFragment posts = search.socialFragment;
        assertTrue(Waits.until(() -> posts.feeds.size() == 3));
        // rowTitles reads only rows that are laid out, so all three results must fit on screen.
        assertEquals(List.of("Town hall recap", "Thanks for the town hall", "Ada Park"), rowTitles(posts.recyclerView));

        rowNamed(posts.recyclerView, "Town hall recap").performClick();
        // Opening a result replaces the search screen in the navigator with the content detail
        // screen.
        assertTrue(Waits.until(() -> dashboard.navigator.getCurrentFrag() instanceof app.comment.reply.ContentDetailFragment));
    }

    @Test
    public void eachTabKeepsItsOwnQuery() {
        SearchFragment2 search = openSearch();
        type(search, "town hall");

        search.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The people tab starts with an empty query and its own hint, so the posts query is not
        // carried over.
        assertEquals("", search.searchView.getQuery().toString());
        assertEquals(search.getString(R.string.hint_user_search_new), search.searchView.getQueryHint().toString());

        search.viewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // Going back to the posts tab restores the query it had.
        assertEquals("town hall", search.searchView.getQuery().toString());
    }

    @Test
    public void sharingAPostOffersItsLink() {
        SearchFragment2 search = openSearch();
        type(search, "town hall");
        GlobalSearchFragment posts = search.socialFragment;
        assertTrue(Waits.until(() -> posts.feeds.size() == 3));

        rowNamed(posts.recyclerView, "Town hall recap").findViewById(R.id.ivFeedShare).performClick();

        Intent chooser = Shadows.shadowOf(dashboard).getNextStartedActivity();
        // Other starts may be queued ahead, so the loop drains the queue until it reaches the
        // chooser.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = Shadows.shadowOf(dashboard).getNextStartedActivity();
        }
        // The chooser wraps the send intent in EXTRA_INTENT, and the shared text is the post's
        // link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://acme.example/c/5012", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aQueryUnderTwoCharactersClearsTheResultsWithoutAsking() {
        SearchFragment2 search = openSearch();
        type(search, "town hall");
        GlobalSearchFragment posts = search.socialFragment;
        assertTrue(Waits.until(() -> posts.feeds.size() == 3));
        // The count taken before typing lets the test prove that the short query made no new
        // search call.
        long searches = searchCalls();

        // " t " is three characters but only one once trimmed, so it falls under the two-character
        // minimum that the test name refers to.
        type(search, " t ");

        assertTrue(posts.feeds.isEmpty());
        // The empty-search message is shown in place of the results.
        assertTrue(shows(posts.rootView, posts.getString(R.string.error_empty_search_content)));
        assertEquals(searches, searchCalls());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        SearchFragment2 search = openSearch();
        type(search, "weekly update");
        GlobalSearchFragment posts = search.socialFragment;
        // The first page holds 10 posts.
        assertTrue(Waits.until(() -> posts.feeds.size() == 10));

        posts.recyclerView.scrollToPosition(posts.adapter.getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // The listener is called directly: a drag state, then a 10 px downward scroll at the last
        // row, which starts loading the next page.
        posts.scrollListener.onScrollStateChanged(posts.recyclerView, RecyclerView.SCROLL_STATE_DRAGGING);
        posts.scrollListener.onScrolled(posts.recyclerView, 0, 10);

        assertTrue(Waits.until(() -> posts.feeds.size() == 11));
        // The first and eleventh titles show the page was appended to the list rather than
        // replacing it.
        assertEquals("Weekly update 1", posts.feeds.get(0).getContent().getTitle());
        assertEquals("Weekly update 11", posts.feeds.get(10).getContent().getTitle());
    }

    private long searchCalls() {
        // Counts exact matches of the search call, so requests that add text to the call string
        // are not counted.
        return server.calls().stream().filter(call -> call.equals("POST /app/unifiedfeed/search")).count();
    }

    /** Signs in, opens the dashboard and taps its search action. */
    private SearchFragment2 openSearch() {
        dashboard = Robolectric.buildActivity(DashboardActivity.class, SignIn.dashboardIntent("token-ada")).setup().get();
        // The search action is only clicked once the home screen is up and the permissions data
        // has arrived.
        Waits.until(() -> dashboard.navigator.getCurrentFrag() instanceof HomeFragment
                && dashboard.getDashboardViewModel().getAppPermissionsData().getValue() != null);
        Shadows.shadowOf(dashboard).clickMenuItem(R.id.action_search);
        // The search screen counts as open only once its pager has at least one tab.
        assertTrue(Waits.until(() -> dashboard.navigator.getCurrentFrag() instanceof SearchFragment2
                && ((SearchFragment2) dashboard.navigator.getCurrentFrag()).pagerAdapter.getCount() > 0));
        return (SearchFragment2) dashboard.navigator.getCurrentFrag();
    }

    /** Types the text in the search box and lets the 800 ms debounce pass. */
    private static void type(SearchFragment2 search, String text) {
        // Setting the query without submitting it leaves the search to the debounce.
        search.searchView.setQuery(text, false);
        try {
            // 350 ms of real time, then 900 ms of main-looper time; the looper part is longer than
            // the 800 ms debounce.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost.
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
    }

    /**
     * Only rows currently attached to the list are read, and rows without a feed title are
     * skipped.
     */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvFeedTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View rowNamed(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tvFeedTitle);
            if (row != null && row.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        // Failing with the missing title makes the test's message show which row was not found.
        throw new AssertionError("No row " + title);
    }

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
