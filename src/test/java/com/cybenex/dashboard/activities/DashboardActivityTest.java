/*
 * Drives the dashboard under Robolectric against a local server started for each test, covering
 * the bottom tabs, declining the terms, the recognitions tab opening the composer, and the
 * selected tab surviving a bottom bar refresh. setUp points the app at the server through the
 * "app.server_url" system property and saves hub 7 before any activity is built, so every
 * dashboard reads that hub. Every test starts with openDashboardAfterSignIn, which waits until
 * tabs are shown. Tab titles are read through shownTabTitles, which collects visible label texts
 * from the whole bar. tearDown signs out and closes the server.
 */
package com.cybenex.dashboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.app.activities.LoginActivity;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.app.model.DomainModel;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.SignIn;
import testing.Waits;

/** The dashboard opening after sign-in: its bottom tabs come from the hub's menus on the server, and its terms gate. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Replaced in every setUp and closed in tearDown; tests read its store() to build expected
     * values and its calls() to check which requests arrived.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts first because its url is what the property on the next line hands to
        // the app.
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // Hub id 7 is the value the tab test filters the server's menus by, so the two must stay
        // equal.
        DomainModel acme = new DomainModel();
        acme.setId(7);
        acme.setDomain("acme");
        acme.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), acme);
        // androidx keeps the first test's Application in its view model factory; this test's view models get this one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // setAccessible lets reflection write the field even if it is not public; set(null, null)
        // then clears it, with a null receiver because the field is static.
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() {
        SignIn.signOut();
        server.close();
    }

    @Test
    public void showsTheHubsMenusAsBottomTabs() throws Exception {
        DashboardActivity dashboard = openDashboardAfterSignIn();

        // The expected titles come from the server's own menu store: only menus with hubId 7 that
        // also carry a featureType, in store order; a hub 7 menu without featureType, or any menu
        // of another hub, is left out.
        List<String> expected = new ArrayList<>();
        for (JsonElement menu : server.store().getAsJsonArray("menus")) {
            JsonObject m = menu.getAsJsonObject();
            if (m.get("hubId").getAsInt() == 7 && m.has("featureType")) {
                expected.add(m.get("title").getAsString());
            }
        }
        // Two empty lists compare equal, so this guard keeps the test from passing when the store
        // holds no matching menus.
        assertFalse(expected.isEmpty());
        // List.equals compares position by position, so the tabs must also appear in the store's
        // order.
        assertEquals(expected, shownTabTitles(dashboard));
    }

    @Test
    public void decliningTheTermsSignsOut() throws Exception {
        DashboardActivity dashboard = openDashboardAfterSignIn();
        ShadowActivity shadow = Shadows.shadowOf(dashboard);
        // Waits until the dashboard queues an activity start; peek leaves the intent queued, and
        // getNextStartedActivity then takes it.
        Waits.until(() -> shadow.peekNextStartedActivity() != null);
        Intent termsRequest = shadow.getNextStartedActivity();
        assertNotNull(termsRequest);
        assertEquals(TermsOfServiceActivity.class.getName(), termsRequest.getComponent().getClassName());

        // The terms screen is built from the exact intent the dashboard started, and its secondary
        // action is the decline path this test follows.
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, termsRequest).setup().get();
        terms.findViewById(R.id.screen_secondary_action).performClick();
        // Activities built separately are not linked by Robolectric, so the terms screen's result
        // code and intent are handed back to the dashboard by hand; idling the main looper then
        // runs the dashboard's result handling.
        shadow.receiveResult(termsRequest, Shadows.shadowOf(terms).getResultCode(), Shadows.shadowOf(terms).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertFalse(NewPreferenceHelper.isLoggedIn);
        // The terms request has already been taken off the queue, so the next queued start is the
        // one made after the decline.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theRecognitionsTabOpensTheRecognitionComposer() throws Exception {
        DashboardActivity dashboard = openDashboardAfterSignIn();
        // The tab is looked up by its title rather than by a fixed index, so the test does not
        // depend on menu order.
        int tab = shownTabTitles(dashboard).indexOf("Recognitions");
        ((com.cybenex.ahbottomnavigation.AHBottomNavigation) dashboard.findViewById(R.id.bottom_navigation_dashboard)).setCurrentItem(tab);
        // The give-recognition button only exists once the selected tab's content has been
        // inflated.
        Waits.until(() -> dashboard.findViewById(R.id.btn_give_recognition) != null);

        dashboard.findViewById(R.id.btn_give_recognition).performClick();
        ShadowActivity shadow = Shadows.shadowOf(dashboard);
        Intent started = shadow.getNextStartedActivity();
        // Other starts can be queued before the composer, so the loop drains the queue until it
        // reaches the composer intent or the queue is empty.
        while (started != null && !HEPostRecognition.class.getName().equals(started.getComponent().getClassName())) {
            started = shadow.getNextStartedActivity();
        }
        assertNotNull(started);

        // With the hub the dashboard stored (its upload limits from the server), the composer sets up and asks for the quota.
        assertTrue(Waits.until(() -> NewPreferenceHelper.getConfig(dashboard) != null));
        HEPostRecognition composer = Robolectric.buildActivity(HEPostRecognition.class, started).setup().get();
        assertEquals(10, composer.maxGalleryCount);
        // The quota request is checked through the server's call log, not through any view.
        assertTrue(Waits.until(() -> server.calls().contains("GET /app/recognition/user/config")));
        assertEquals(composer.getString(R.string.title_select_recognition), composer.selectRecognitionText.getText().toString());
    }

    @Test
    public void aStyleUpdateKeepsTheOpenTabSelected() throws Exception {
        DashboardActivity dashboard = openDashboardAfterSignIn();
        com.cybenex.ahbottomnavigation.AHBottomNavigation bar = dashboard.findViewById(R.id.bottom_navigation_dashboard);
        // Three seconds of main-looper time let work posted at startup finish before a tab is
        // chosen.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        int tab = shownTabTitles(dashboard).indexOf("Recognitions");
        bar.setCurrentItem(tab);

        // The refresh first leaves no tab selected; waiting for -1 proves the bar was rebuilt, and
        // the second idle lets the selection be restored in both the bar and the navigator.
        dashboard.refreshBottomItems();
        assertTrue(Waits.until(() -> bar.getCurrentItem() == -1));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        assertEquals(tab, bar.getCurrentItem());
        assertEquals(tab, dashboard.navigator.getCurrentTab());
    }

    /** Signs in through the sign-in stand-in and opens the dashboard it starts, waiting for the server's answers. */
    private DashboardActivity openDashboardAfterSignIn() throws Exception {
        // The intent comes from SignIn.dashboardIntent with the sign-in token, and setup() runs
        // the full create-start-resume sequence.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, SignIn.dashboardIntent("token-ada")).setup().get();
        // The result of the wait is not checked; if tabs never show, the calling test's own
        // assertions fail instead.
        Waits.until(() -> !shownTabTitles(dashboard).isEmpty());
        return dashboard;
    }

    /**
     * Titles come out in view order, from every nesting level under the bar, which is what the tab
     * test compares with the store's order.
     */
    private static List<String> shownTabTitles(DashboardActivity dashboard) {
        List<String> titles = new ArrayList<>();
        ViewGroup bar = dashboard.findViewById(R.id.bottom_navigation_dashboard);
        for (int i = 0; i < bar.getChildCount(); i++) {
            collectTexts(bar.getChildAt(i), titles);
        }
        return titles;
    }

    /**
     * Only a TextView's own visibility is checked, not its parents'; a visible TextView adds its
     * text, a hidden one adds nothing, and any ViewGroup is searched depth-first.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
