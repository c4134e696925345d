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
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void acceptedTermsAreNotAskedAgainOnTheNextStart() {
        NewPreferenceHelper.userToken = "token-ada";
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, termsAskedAtStart()).setup().get();

        terms.findViewById(R.id.screen_primary_action).performClick();

        assertTrue(Waits.until(terms::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(server.calls().contains("POST /app/tos/1"));
        assertNull(termsAskedAtStart());
        NewPreferenceHelper.userToken = "token-ben";
        assertNotNull(termsAskedAtStart());
    }

    /** Starts the dashboard as sign-in does; the terms screen it opens once the server has answered, or null. */
    private Intent termsAskedAtStart() {
        int served = server.calls().size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(Waits.until(() -> server.calls().subList(served, server.calls().size()).contains("GET /app/tos")));
        Intent[] asked = new Intent[1];
        int[] rounds = {0};
        Waits.until(() -> {
            for (Intent next = shadowOf(dashboard).getNextStartedActivity(); next != null; next = shadowOf(dashboard).getNextStartedActivity()) {
                if (TermsOfServiceActivity.class.getName().equals(next.getComponent().getClassName())) {
                    asked[0] = next;
                }
            }
            return asked[0] != null || ++rounds[0] > 20;
        });
        return asked[0];
    }
}
