/*
 * Robolectric tests for the survey web screen, reached in two ways against a local server. In the
 * first test, AppContentActivity, opened with SURVEY_DETAILS and interaction id 8, starts
 * SurveyWebViewActivity; the test builds that screen from the captured intent. In the second test,
 * the screen is built directly from survey data whose webLink points at the server. In both, the
 * test polls the WebView's shadow until a URL is loaded, then checks that the screen stays open
 * and that the path is /survey/8. Setup and tearDown set and clear the server address, the saved
 * domain and the token.
 */
package survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cybenex.app.model.DomainModel;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import resources.AppConfig;
import resources.IdRes;
import stubs.server.StandInServer;
import testing.Waits;

/** A survey opened by id (SURVEY_DETAILS, as notifications open it) fetches its link and shows its web page. */
@RunWith(RobolectricTestRunner.class)
public class SurveyWebFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        NewPreferenceHelper.userToken = "token-ada";
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void surveyOpenedByIdLoadsItsWebPage() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.SURVEY_DETAILS)
                .putExtra("SELECTED_INTERACTION_ID", 8);
        AppContentActivity content = Robolectric.buildActivity(AppContentActivity.class, open).setup().get();
        // Opening by id must start SurveyWebViewActivity at once, with no fragment shown in
        // between.
        Intent survey = shadowOf(content).getNextStartedActivity();
        assertEquals(SurveyWebViewActivity.class.getName(), survey.getComponent().getClassName());

        SurveyWebViewActivity activity = Robolectric.buildActivity(SurveyWebViewActivity.class, survey).setup().get();
        // A one-element array lets the lambda store the loaded URL, since it can only capture
        // effectively final locals.
        String[] url = new String[1];
        // The URL is assigned inside the condition, and polling ends once the WebView shadow has a
        // last loaded URL.
        assertTrue(Waits.until(() -> (url[0] = shadowOf((WebView) activity.findViewById(IdRes.wvLogin)).getLastLoadedUrl()) != null));

        assertTrue(!activity.isFinishing());
        // Only the path is compared, because the host and port come from the server started for
        // the run.
        assertEquals("/survey/8", Uri.parse(url[0]).getPath());
        // The Robolectric WebView renders nothing, so the page is fetched from the server directly
        // to check its text.
        try (InputStream page = new URL(url[0]).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Quarterly check-in"));
        }
    }

    @Test
    public void surveyOpenedWithItsDataLoadsItsWebPage() {
        // The survey data is parsed from JSON holding only interactionId 8 and a webLink on the
        // test server.
        InteractionDetailsModel survey = new com.google.gson.Gson().fromJson(
                "{\"interactionId\": 8, \"webLink\": \"" + server.url() + "survey/8\"}", InteractionDetailsModel.class);
        // Passing the data as the SURVEY_DATA_RESULT extra opens the screen without
        // AppContentActivity.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SurveyWebViewActivity.class).putExtra("SURVEY_DATA_RESULT", survey);

        SurveyWebViewActivity activity = Robolectric.buildActivity(SurveyWebViewActivity.class, open).setup().get();
        String[] url = new String[1];
        assertTrue(Waits.until(() -> (url[0] = shadowOf((WebView) activity.findViewById(IdRes.wvLogin)).getLastLoadedUrl()) != null));

        assertTrue(!activity.isFinishing());
        assertEquals("/survey/8", Uri.parse(url[0]).getPath());
    }
}
