/*
 * Checks that links into the acme hub open the screen they name. Each test feeds a link in one of
 * two ways: as an ACTION_VIEW intent to DashboardActivity (openFromDashboard) or through
 * AppHelper.openNotificationLink (fromNotification). It picks up the started intent with
 * nextStarted and builds the resulting AppContentActivity. It then inspects the fragment that
 * activity shows through shown(), or any activity it starts in turn. Content ids such as 5301,
 * 5303 and 2001 refer to records in the server's store. The scan tests return the scanner's result
 * to the screen with receiveResult.
 */
package com.cybenex.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.OrgChartFragment;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.comment.reply.CommentsFragment;
import app.comment.reply.ContentDetailFragment;
import resources.AppConfig;
import resources.AppHelper;
import resources.IdRes;
import scanner.QrScannerLauncher;
import stubs.server.StandInServer;
import testing.Waits;

/** Deep links into the hub open the screen they name; a scan menu looks a scanned barcode up. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel acme = new DomainModel();
        acme.setId(7);
        acme.setDomain("acme");
        acme.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), acme);
        // The logged-in state is written both to stored preferences and to the static field.
        NewPreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), NewPreferenceHelper.KEY_LOGGED_IN, true);
        NewPreferenceHelper.isLoggedIn = true;
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void aMenuLinkOpenedIntoTheDashboardShowsThatMenusScreen() {
        // The menu slug acme-org-chart is expected to open OrgChartFragment, whose web view loads
        // a page with the path /orgchart.
        AppContentActivity screen = openFromDashboard("https://news.acme/menu/acme-org-chart");

        assertTrue(Waits.until(() -> shown(screen) instanceof OrgChartFragment));
        String[] page = new String[1];
        assertTrue(Waits.until(() -> {
            WebView web = screen.findViewById(IdRes.webview);
            // Captures the last URL loaded into the web view once both the view and a URL exist.
            return web != null && (page[0] = shadowOf(web).getLastLoadedUrl()) != null;
        }));
        assertEquals("/orgchart", Uri.parse(page[0]).getPath());
    }

    @Test
    public void aContentLinkShowsTheContentLoadedFromTheServer() {
        AppContentActivity screen = openFromDashboard("https://news.acme/content/5301?payload=x");
        // The id 5301 taken from the link's path must reach the screen as extra_content_id, with
        // the query part ignored for this.
        assertEquals(5301, screen.getIntent().getIntExtra("extra_content_id", -1));
        ContentDetailFragment post = loaded(screen);
        assertEquals("Quarterly results", post.mTvTitle.getText().toString());
        // The content body is loaded as data with a base URL, so the check looks at that data
        // rather than at a URL.
        assertTrue(shadowOf(post.webView).getLastLoadDataWithBaseURL().data.contains("<p>Sales grew in every region.</p>"));

        // Content 5404, opened from a notification, is a live event, so the join-live row shows
        // with the watch-live label.
        ContentDetailFragment event = loaded(fromNotification("https://news.acme/content/5404"));
        assertEquals("All-hands live", event.mTvTitle.getText().toString());
        assertEquals(View.VISIBLE, event.joinLiveLayout.getVisibility());
        assertEquals(event.getString(R.string.watch_live_stream), event.joinLiveText.getText().toString());
    }

    @Test
    public void aCampaignLinkWithOneItemOpensThatItem() {
        AppContentActivity screen = openFromDashboard("https://news.acme/campaign/acme-results");

        assertTrue(Waits.until(() -> shown(screen) instanceof ContentDetailFragment));
        // A campaign with a single item shows ContentDetailFragment directly, and the item arrives
        // as the extra_content parcel in its arguments.
        Content item = shown(screen).getArguments().getParcelable("extra_content");
        assertEquals(5301, item.getId());
    }

    @Test
    public void aCommentNotificationOnAFeedPostOpensItsComments() {
        AppContentActivity campaign = fromNotification("https://news.acme/campaign/acme-lunch-comment");
        Intent comments = nextStarted(campaign, CommentsAndLikesActivity.class);
        // This campaign leads to the comments of feed post 2001, so CommentsAndLikesActivity
        // receives 2001 as extra_id.
        assertEquals(2001, comments.getIntExtra("extra_id", -1));

        CommentsAndLikesActivity screen = Robolectric.buildActivity(CommentsAndLikesActivity.class, comments).setup().get();
        // Page 0 of the pager is the comments tab, which loads two comments from the server.
        CommentsFragment tab = (CommentsFragment) screen.pagerAdapter.getItem(0);
        assertTrue(Waits.until(() -> tab.items.size() == 2));
        assertEquals("Booking a table for eight", tab.items.get(0).getText());
    }

    @Test
    public void aCampaignWhoseOnlyActionIsAVideoOpensTheVideosPost() {
        AppContentActivity campaign = fromNotification("https://news.acme/campaign/acme-results-video");

        // This campaign starts a further AppContentActivity, whose loaded content is post 5301.
        ContentDetailFragment post = loaded(open(nextStarted(campaign, AppContentActivity.class)));
        assertEquals(5301, post.currentContent.getId());
        assertEquals("Quarterly results", post.mTvTitle.getText().toString());
    }

    @Test
    public void theScanMenuOpensTheProductOfAScannedBarcode() {
        AppContentActivity scanMenu = openFromDashboard("https://news.acme/menu/acme-scan");
        // Passing null as the type takes the first started intent, whatever its target.
        Intent scanner = nextStarted(scanMenu, null);
        assertEquals(QrScannerLauncher.ACTION_SCAN, scanner.getAction());

        // The result intent carries the scanner's request code and the barcode, which the server
        // maps to product 5303.
        shadowOf(scanMenu).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra("activity_result_request_code", QrScannerLauncher.REQUEST_CODE)
                .putExtra("qrCodeData", "4006381333931"));

        assertTrue(Waits.until(() -> shown(scanMenu) instanceof ContentDetailFragment));
        Content product = shown(scanMenu).getArguments().getParcelable("extra_content");
        assertEquals(5303, product.getId());
    }

    @Test
    public void cancellingTheScannerOfTheScanMenuClosesTheScreen() {
        AppContentActivity scanMenu = openFromDashboard("https://news.acme/menu/acme-scan");
        Intent scanner = nextStarted(scanMenu, null);

        // A cancelled result with no data makes the scan screen finish.
        shadowOf(scanMenu).receiveResult(scanner, Activity.RESULT_CANCELED, null);

        assertTrue(scanMenu.isFinishing());
    }

    @Test
    public void aCampaignLinkFromANotificationReachesTheScreenAlreadyOpen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openNotificationLink(from, "https://news.acme/content/5301");
        // The controller is kept so that newIntent can deliver the second link to this same
        // instance; the comments screen is then expected to be started from that instance.
        ActivityController<AppContentActivity> screen = Robolectric.buildActivity(AppContentActivity.class, nextStarted(from, AppContentActivity.class)).setup();
        loaded(screen.get());

        AppHelper.openNotificationLink(from, "https://news.acme/campaign/acme-lunch-comment");
        screen.newIntent(nextStarted(from, AppContentActivity.class));

        Intent comments = nextStarted(screen.get(), CommentsAndLikesActivity.class);
        assertEquals(2001, comments.getIntExtra("extra_id", -1));
    }

    /** Opens a link into the dashboard from outside the app (as a browser or another app hands it on), and the screen it starts. */
    private static AppContentActivity openFromDashboard(String link) {
        Intent view = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, view).setup().get();
        return open(nextStarted(dashboard, AppContentActivity.class));
    }

    /** Opens a link as a notification opens it (AppHelper.openNotificationLink), and the screen it starts. */
    private static AppContentActivity fromNotification(String link) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openNotificationLink(from, link);
        return open(nextStarted(from, AppContentActivity.class));
    }

    /** The content detail the screen shows, once its content has come from the server. */
    private static ContentDetailFragment loaded(AppContentActivity screen) {
        assertTrue(Waits.until(() -> shown(screen) instanceof ContentDetailFragment
                && ((ContentDetailFragment) shown(screen)).currentContent != null));
        return (ContentDetailFragment) shown(screen);
    }

    private static AppContentActivity open(Intent intent) {
        return Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
    }

    /**
     * Drains Robolectric's queue of started intents, skipping any with no component or a different
     * class, until a match turns up or Waits.until gives up; skipped intents are consumed and
     * lost. The result of until is not checked, so assertNotNull is what fails when nothing
     * arrives.
     */
    private static Intent nextStarted(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        Waits.until(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && type != null && (next.getComponent() == null
                    || !type.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(from).getNextStartedActivity();
            }
            return (found[0] = next) != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    private static Fragment shown(AppContentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Returns the first added fragment, skipping classes from the com.bumptech package;
            // returns null when no other fragment is added.
            if (f.isAdded() && !(f.getClass().getName().startsWith("com.bumptech"))) {
                return f;
            }
        }
        return null;
    }
}
