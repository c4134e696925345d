/*
 * Tests the access-key screen against StandInServer. `submit` types a key, presses submit and
 * waits until an activity has started or an AlertDialog has appeared. It returns the started
 * intent, or null when the error dialog came instead. Tests then check where the screen navigated
 * and what it saved through AppConfig and NewPreferenceHelper.
 */
package com.cybenex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.app.model.DomainModel;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** The access-key job: a key checked with the server stores the company's domain and moves on to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class EnterKeyScreenActivityTest {

    private StandInServer server;
    private EnterKeyScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        activity = Robolectric.buildActivity(EnterKeyScreenActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private Intent submit(String key) {
        activity.keyEditText.setText(key);
        activity.submitView.performClick();
        // getNextStartedActivity consumes the intent it returns, so the lambda stores it in this
        // one-element array the first time it sees it; a lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return next[0];
    }

    @Test
    public void validKeyStoresTheDomainAndOpensSignIn() {
        // The server resolves this key to the domain "acme".
        Intent next = submit("acme2024");

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acme", AppConfig.getDomain(activity));
        // A key with no prefix selects the LIVE environment.
        assertEquals(AppConfig.Environment.LIVE, AppConfig.getEnvironment(activity));
        assertTrue(NewPreferenceHelper.getBoolean(activity, "is_entered_app_key_is_valid_key"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void environmentPrefixChoosesTheServerSetAndIsNotSent() {
        // The "qa:" prefix selects QA and is stripped before the request, as the expected call
        // below shows; the rest keeps its case.
        Intent next = submit("qa:ACME2024");

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConfig.Environment.QA, AppConfig.getEnvironment(activity));
        assertTrue(server.calls().contains("GET /app/hub/domain?search=ACME2024"));
    }

    @Test
    public void unknownKeyShowsTheErrorAndClearsTheStoredDomain() {
        // A domain is stored first, so the test can show that a failed key clears it.
        DomainModel earlier = new DomainModel();
        earlier.setDomain("globex");
        AppConfig.saveDomain(activity, earlier);

        Intent next = submit("NOPE");

        assertNull(next);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertNull(AppConfig.getDomain(activity));
        assertFalse(NewPreferenceHelper.getBoolean(activity, "is_entered_app_key_is_valid_key"));
    }

    @Test
    public void emptyKeyIsRefusedWithoutAskingTheServer() {
        // A key made only of spaces is refused like an empty one.
        activity.keyEditText.setText("   ");
        activity.submitView.performClick();
        Waits.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(resources.AppStrings.enter_valid_access_code), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls().isEmpty());
        // No request and no navigation: the screen stops before contacting the server.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
