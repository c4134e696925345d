/*
 * Tests sign-in against StandInServer, with domain 7 ("acme") saved before each test. The first
 * test signs in through SignIn.dashboardIntent with "token-ben" and checks the stored user (id
 * 102, Ben Ortiz), the saved token and the logged-in flag. The second test names an unknown token
 * in the app.user_token system property and starts LoginActivity. It expects the server's message
 * as a toast and no navigation. tearDown signs out and points the app away from the server.
 */
package com.cybenex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.SignIn;
import testing.Waits;

/** The sign-in stand-in: the setting names the user; the server's answer for that token is the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel acme = new DomainModel();
        acme.setId(7);
        acme.setDomain("acme");
        acme.setTitle("Acme");
        AppConfig.saveDomain(app, acme);
    }

    @After
    public void tearDown() {
        SignIn.signOut();
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void signsInTheUserOfTheTokenAndOpensTheDashboard() {
        // dashboardIntent both signs in and returns the dashboard intent, so the user checks below
        // depend on this call.
        assertEquals(DashboardActivity.class.getName(), SignIn.dashboardIntent("token-ben").getComponent().getClassName());

        UserData ben = NewPreferenceHelper.getUserData(app);
        assertEquals(102, ben.getId());
        assertEquals("Ben", ben.getFirstName());
        assertEquals("Ortiz", ben.getLastName());
        // The token is saved under KEY_USER_TOKEN, and the static isLoggedIn flag is set.
        assertEquals("token-ben", NewPreferenceHelper.getString(app, NewPreferenceHelper.KEY_USER_TOKEN));
        assertTrue(NewPreferenceHelper.isLoggedIn);
    }

    @Test
    public void aRefusedTokenStaysOnTheSignInScreenWithTheServersMessage() {
        // This property supplies the token that LoginActivity signs in with.
        System.setProperty("app.user_token", "token-unknown");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // "Not signed in" is the server's answer for the refused token, shown as a toast.
        assertTrue(Waits.until(() -> "Not signed in".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(NewPreferenceHelper.getUserData(app));
        // After a refusal, the static token is left empty and no user data is stored.
        assertEquals("", NewPreferenceHelper.userToken);
    }
}
