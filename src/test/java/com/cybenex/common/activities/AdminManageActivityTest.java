/*
 * Starts AdminManageActivity against a test server whose address goes in the app.server_url system
 * property, then inspects the web view through its Robolectric shadow. One test checks the loaded
 * address and the user-token header. The other drives the web view client's callbacks by hand to
 * reach the error view, then checks that retry loads the page again.
 */
package com.cybenex.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import resources.AppStrings;
import resources.IdRes;
import stubs.server.StandInServer;

/** The admin portal: the server's admin pages open in the web view, signed in with the user's token; load errors show the error view. */
@RunWith(RobolectricTestRunner.class)
public class AdminManageActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The property must be set before any activity is built, because the page loads during
        // setup; tearDown clears it so later tests are unaffected.
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void opensTheAdminPortalWithTheUserToken() {
        // The token is a static field read when the page loads, so it is set before the activity
        // is built.
        NewPreferenceHelper.userToken = "token-42";
        AdminManageActivity activity = Robolectric.buildActivity(AdminManageActivity.class).setup().get();

        ShadowWebView web = shadowOf((WebView) activity.findViewById(IdRes.webview));
        assertEquals(server.url() + "admin/", web.getLastLoadedUrl());
        assertEquals("token-42", web.getLastAdditionalHttpHeaders().get("user-token"));
    }

    @Test
    public void unreachableHostShowsTheHostMessageAndRetryReloads() {
        AdminManageActivity activity = Robolectric.buildActivity(AdminManageActivity.class).setup().get();
        WebView view = activity.findViewById(IdRes.webview);
        ShadowWebView web = shadowOf(view);
        WebViewClient client = web.getWebViewClient();
        String url = web.getLastLoadedUrl();

        // Replays the callback order of a failed load: started, a host lookup error, then
        // finished.
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        client.onPageFinished(view, url);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(AppStrings.error_host_name)));

        // Loading another page first changes the last loaded URL, so the final check shows that
        // onRetry itself loaded the original URL again.
        view.loadUrl("about:blank");
        activity.onRetry();
        assertEquals(url, web.getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the string; isShown
     * also requires every ancestor to be visible, so hidden error text does not count.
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
