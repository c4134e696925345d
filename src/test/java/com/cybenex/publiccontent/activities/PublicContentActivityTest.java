/*
 * Checks the pre-sign-in public screen against a local StandInServer. setUp points the app at the
 * server, saves hub 7 as the current domain and stores the server's appStyle JSON, so the screen
 * starts with a theme already stored. The test waits for the screen's style and Sign-in button to
 * be set and confirms the public hub request. It then compares the toolbar colour with the stored
 * style and reads the single news row. Last, it checks that Sign-in starts LoginActivity.
 */
package com.cybenex.publiccontent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import com.cybenex.app.activities.LoginActivity;
import com.cybenex.app.model.DomainModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.AppConfig;
import resources.AppStyleStore;
import stubs.server.StandInServer;
import testing.Waits;

/** The public screen before sign-in, with a theme already stored: it shows the hub's public look and news, and its Sign-in button opens sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PublicContentActivityTest {

    /**
     * Started fresh for each test and closed in tearDown.
     */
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
        // The theme is taken from the same server store the screen reads from, so the colour check
        // below compares like with like.
        AppStyleStore.saveAppStyle(RuntimeEnvironment.getApplication(), server.store().get("appStyle"));
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void showsTheHubsPublicLookAndNewsAndSignInOpensSignIn() {
        PublicContentActivity screen = Robolectric.buildActivity(PublicContentActivity.class).setup().get();

        // Both fields are set during loading, so the test polls before touching them.
        assertTrue(Waits.until(() -> screen.appStyle != null && screen.signInButton != null));
        assertTrue(server.calls().contains("GET /app/pub/hub"));
        String toolbar = server.store().getAsJsonObject("appStyle").get("app_toolbar_background_color").getAsString();
        // Parses the exact string the server holds; the cast fails if the toolbar background is
        // not a plain ColorDrawable.
        assertEquals(Color.parseColor(toolbar), ((ColorDrawable) screen.toolbar.getBackground()).getColor());

        RecyclerView news = screen.findViewById(R.id.rvPagedList);
        assertTrue(Waits.until(() -> news.getAdapter().getItemCount() == 1));
        // Measuring and laying out by hand makes the list create a view holder for position 0;
        // without a layout, findViewHolderForAdapterPosition returns null. A spec of 0 means
        // UNSPECIFIED with size 0.
        news.measure(0, 0);
        news.layout(0, 0, 1000, 2000);
        assertEquals("Open day", ((TextView) news.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1)).getText().toString());

        screen.signInButton.performClick();
        // The screen starts sign-in itself, so the intent it started is read from its shadow.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
