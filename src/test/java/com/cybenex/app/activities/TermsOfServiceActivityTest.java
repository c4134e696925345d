/*
 * Tests that terms accepted by one user are remembered by the server. `termsAskedAtStart` signs a
 * token's user in and starts DashboardActivity. It waits for a new GET /app/tos call, then
 * collects started intents until the terms screen appears or the round limit is reached. The test
 * accepts the terms as "token-ada" and expects RESULT_OK and POST /app/tos/1. After that, a new
 * start for the same token asks nothing, while "token-ben" is still asked.
 */
package com.cybenex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.SignIn;
import testing.Waits;

/** The dashboard's terms gate: accepted terms are kept by the server for that user, and the next start goes straight on. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceActivityTest {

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
    }

    @After
    public void tearDown() {
        SignIn.signOut();
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void acceptedTermsAreNotAskedAgainOnTheNextStart() {
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, termsAskedAtStart("token-ada")).setup().get();

        // The primary action accepts the terms.
        terms.findViewById(R.id.screen_primary_action).performClick();

        assertTrue(Waits.until(terms::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // The accepted terms are sent with id 1, as POST /app/tos/1.
        assertTrue(server.calls().contains("POST /app/tos/1"));
        assertNull(termsAskedAtStart("token-ada"));
        assertNotNull(termsAskedAtStart("token-ben"));
    }

    /** Signs the token's user in and starts the dashboard; the terms screen it opens once the server has answered, or null. */
    private Intent termsAskedAtStart(String token) {
        // Counting the calls already made means only requests from this dashboard start are
        // searched, so the earlier start's GET is not counted again.
        int served = server.calls().size();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, SignIn.dashboardIntent(token)).setup().get();
        assertTrue(Waits.until(() -> server.calls().subList(served, server.calls().size()).contains("GET /app/tos")));
        Intent[] asked = new Intent[1];
        int[] rounds = {0};
        Waits.until(() -> {
            // All pending intents are drained each round, because the dashboard may start other
            // screens alongside the terms screen.
            for (Intent next = shadowOf(dashboard).getNextStartedActivity(); next != null; next = shadowOf(dashboard).getNextStartedActivity()) {
                if (TermsOfServiceActivity.class.getName().equals(next.getComponent().getClassName())) {
                    asked[0] = next;
                }
            }
            // The counter ends the wait after 21 polls that found no terms intent, so a user who
            // is not asked returns null without waiting for the full timeout.
            return asked[0] != null || ++rounds[0] > 20;
        });
        // Null means this start did not ask for the terms.
        return asked[0];
    }
}
