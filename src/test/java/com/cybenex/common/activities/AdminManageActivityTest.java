package com.cybenex.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import resources.IdRes;
import stubs.server.StandInServer;

/** The admin portal: the server's admin pages open in the web view, signed in with the user's token. */
@RunWith(RobolectricTestRunner.class)
public class AdminManageActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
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
        NewPreferenceHelper.userToken = "token-42";
        AdminManageActivity activity = Robolectric.buildActivity(AdminManageActivity.class).setup().get();

        ShadowWebView web = shadowOf((WebView) activity.findViewById(IdRes.webview));
        assertEquals(server.url() + "admin/", web.getLastLoadedUrl());
        assertEquals("token-42", web.getLastAdditionalHttpHeaders().get("user-token"));
    }
}
