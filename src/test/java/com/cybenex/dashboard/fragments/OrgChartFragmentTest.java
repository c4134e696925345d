/*
 * Opens AppContentActivity in MENU mode with a deep link to a menu id and reads the URL its
 * WebView last loaded. setUp saves hub 7 and a user token, and the refusal test saves hub 9 over
 * it before opening, so the activity reads whichever hub was saved last. pageOfMenu keeps the
 * activity in a field so the refusal test can search its window for the server's message. tearDown
 * clears the url property and closes the server.
 */
package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.cybenex.app.model.DomainModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.AppConfig;
import resources.IdRes;
import stubs.server.StandInServer;
import testing.Waits;

/** The org chart menu: a deep link to the hub's org chart menu opens the hub's org chart page, signed in. */
@RunWith(RobolectricTestRunner.class)
public class OrgChartFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        signInTo(7, "acme", "Acme");
        // The token set here is the one expected in the page's user_token query parameter.
        NewPreferenceHelper.userToken = "token-42";
    }

    /**
     * Only saves the hub through AppConfig; it has no effect on an activity that is already open.
     */
    private static void signInTo(int id, String domain, String title) {
        DomainModel hub = new DomainModel();
        hub.setId(id);
        hub.setDomain(domain);
        hub.setTitle(title);
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Set by pageOfMenu; the refusal test reads its window after the page fails to load.
     */
    private AppContentActivity activity;

    private String pageOfMenu(String uuid) {
        DeepLinkData link = new DeepLinkData();
        link.setType("menu");
        link.setId(uuid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.MENU)
                .putExtra("extra_deep_link_data", link);
        activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        // A one-element array lets the lambda hand back the URL it read.
        String[] url = new String[1];
        // Waits until the WebView exists and has loaded something; for a hub whose server refuses,
        // nothing loads, the wait gives up and null is returned, which the refusal test expects.
        Waits.until(() -> {
            WebView web = activity.findViewById(IdRes.webview);
            return web != null && (url[0] = shadowOf(web).getLastLoadedUrl()) != null;
        });
        return url[0];
    }

    @Test
    public void orgChartMenuLoadsTheHubsChartWithTheUserToken() {
        Uri page = Uri.parse(pageOfMenu("acme-org-chart"));

        assertEquals("acme.example", page.getHost());
        assertEquals("/orgchart", page.getPath());
        // The token travels as a query parameter of the loaded page.
        assertEquals("token-42", page.getQueryParameter("user_token"));
    }

    @Test
    public void hubWithoutOrgChartShowsTheServersRefusal() {
        signInTo(9, "globex", "Globex");

        assertNull(pageOfMenu("globex-org-chart"));
        // The refusal came from the server's org chart request, which the app did make.
        assertTrue(server.calls().contains("GET /app/user/orgchart"));
        assertTrue(Waits.until(() -> shows(activity.getWindow().getDecorView(), "No org chart for this hub")));
    }

    /**
     * Depth-first search for the text; isShown also requires every ancestor to be visible, and
     * contains lets the text be part of a longer label.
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
