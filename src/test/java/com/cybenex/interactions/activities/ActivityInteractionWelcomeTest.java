/*
 * Robolectric tests for survey deep links, run against the server that StandInServer.start()
 * opens. setUp stores a domain, a user token and the native-survey flag; tearDown restores or
 * clears them. openLink opens a link through AppHelper and waits for the AppContentActivity it
 * starts to start the next screen. The tests follow the welcome screen's buttons, a link to a
 * survey that no longer exists, and a survey that first needs a reportee picked in
 * UserListActivity.
 */
package com.cybenex.interactions.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import resources.AppConfig;
import resources.AppHelper;
import resources.IdRes;
import stubs.server.StandInServer;
import testing.Waits;

/** A survey link opens the survey's welcome screen (or first the reportee picker); its buttons open their screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInteractionWelcomeTest {

    private StandInServer server;
    /**
     * Captured when the test object is built, so tearDown can restore the static flag that setUp
     * overwrites.
     */
    private final boolean nativeSurvey = NewPreferenceHelper.isNativeSurvey;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        // The domain is stored before any link is opened, since the screens read it while loading.
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        NewPreferenceHelper.userToken = "token-ada";
        NewPreferenceHelper.isNativeSurvey = true;
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.isNativeSurvey = nativeSurvey;
        // The token is reset to an empty string rather than to its earlier value.
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    /** The screen that a survey link opens (SURVEY_DETAILS with the link's data). */
    private Intent openLink(String surveyId) {
        // The caller only needs to be created to start the link's screen.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppHelper.openDeepLink(caller, "https://news.acme/survey/" + surveyId, "", false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        AppContentActivity content = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        // A one-element array lets the polling lambda store the intent it found.
        Intent[] next = new Intent[1];
        // The content screen loads the survey before it starts anything, so its next started
        // activity is polled for.
        assertTrue(Waits.until(() -> (next[0] = shadowOf(content).getNextStartedActivity()) != null));
        return next[0];
    }

    /**
     * Builds the screen from the intent and reads the title view of its current fragment's layout.
     */
    private static String screenTitle(Intent next) {
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, next).setup().get();
        Fragment fragment = screen.currentFragment;
        return ((TextView) fragment.getView().findViewById(R.id.screen_title)).getText().toString();
    }

    @Test
    public void welcomeButtonsOpenSummaryLeaderboardAndBookmark() {
        Intent welcome = openLink("7");
        assertEquals(ActivityInteractionWelcome.class.getName(), welcome.getComponent().getClassName());
        ActivityInteractionWelcome activity = Robolectric.buildActivity(ActivityInteractionWelcome.class, welcome).setup().get();
        // The start button becomes visible only after loading, so the rest of the test waits for
        // it.
        assertTrue(Waits.until(() -> activity.findViewById(IdRes.btnStartInteraction).getVisibility() == View.VISIBLE));
        assertEquals("Summary", ((TextView) activity.findViewById(IdRes.tvSummary)).getText().toString());

        activity.findViewById(IdRes.llSummary).performClick();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        // The summary row opens AppContentActivity with the SURVEY_SUMMARY screen type.
        assertEquals(AppContentActivity.ScreenType.SURVEY_SUMMARY, summary.getSerializableExtra("type_to_open_screen"));
        assertEquals("Survey summary", screenTitle(summary));

        shadowOf(activity).clickMenuItem(IdRes.action_leaderboard);
        assertEquals("Team pulse", screenTitle(shadowOf(activity).getNextStartedActivity()));

        shadowOf(activity).clickMenuItem(IdRes.action_bookmark);
        // Bookmarking is checked on the server: survey 7 must gain a bookmarkedBy array with
        // exactly one entry.
        assertTrue(Waits.until(() -> {
            for (JsonElement survey : server.store().getAsJsonArray("surveys")) {
                // Surveys without the array are skipped and the poll keeps going.
                if (survey.getAsJsonObject().get("id").getAsInt() == 7 && survey.getAsJsonObject().has("bookmarkedBy")) {
                    return survey.getAsJsonObject().getAsJsonArray("bookmarkedBy").size() == 1;
                }
            }
            return false;
        }));
    }

    @Test
    public void aLinkToAMissingSurveyClosesItsLoadingScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppHelper.openDeepLink(caller, "https://news.acme/survey/99", "", false); // a survey since removed
        AppContentActivity content = Robolectric.buildActivity(AppContentActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        // For survey 99 the loading screen is expected to finish on its own instead of starting
        // another screen.
        assertTrue(Waits.until(content::isFinishing));
    }

    @Test
    public void reporteeIsPickedBeforeTheWelcomeScreen() {
        // Survey 9 opens the reportee picker instead of the welcome screen.
        Intent pickIntent = openLink("9");
        assertEquals(SurveyPickReporteesActivity.class.getName(), pickIntent.getComponent().getClassName());
        SurveyPickReporteesActivity pick = Robolectric.buildActivity(SurveyPickReporteesActivity.class, pickIntent).setup().get();
        assertTrue(pick.toolbar7 != null);

        // Tapping the bottom layout starts UserListActivity for a result.
        pick.findViewById(IdRes.llPickBottomLayout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(UserListActivity.class.getName(), picker.intent.getComponent().getClassName());
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, picker.intent).setup().get();
        RecyclerView people = list.findViewById(R.id.pick_list);
        // The rows arrive asynchronously, so each poll lays the list out again and taps the named
        // row once it appears. The poll ends with the click's result.
        assertTrue(Waits.until(() -> {
            people.measure(0, 0);
            people.layout(0, 0, 1000, 10000);
            // The adapter is checked for null on every pass because it may not be set yet.
            for (int i = 0; people.getAdapter() != null && i < people.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = people.findViewHolderForAdapterPosition(i);
                if (row != null && "Ben Ortiz".equals(((TextView) row.itemView.findViewById(R.id.pick_name)).getText().toString())) {
                    return row.itemView.performClick();
                }
            }
            return false;
        }));
        list.findViewById(R.id.pick_done).performClick();
        // The list's result is handed back to the picker screen by hand, using the same request
        // intent.
        shadowOf(pick).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TextView name = pick.findViewById(IdRes.tvInfoTextBottom);
        assertTrue(name.isShown());
        assertEquals("Ben Ortiz", name.getText().toString());
        // The chosen name is shown in the bottom area, and btnStartInteraction is not shown.
        assertFalse(pick.findViewById(IdRes.btnStartInteraction).isShown());

        // btnProcessStart opens the welcome screen, which is then built so that it loads.
        pick.findViewById(IdRes.btnProcessStart).performClick();
        Intent welcome = shadowOf(pick).getNextStartedActivity();
        assertEquals(ActivityInteractionWelcome.class.getName(), welcome.getComponent().getClassName());
        Robolectric.buildActivity(ActivityInteractionWelcome.class, welcome).setup();
        // The welcome screen's load is checked through the request the server recorded, form 9
        // with submissionFor=102.
        assertTrue(Waits.until(() -> server.calls().contains("GET /app/forms/9?submissionFor=102")));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }
}
