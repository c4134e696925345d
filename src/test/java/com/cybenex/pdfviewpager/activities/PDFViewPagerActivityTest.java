/*
 * Checks that PDFViewPagerActivity downloads a document into the cache and shows it, and that a
 * failed download can be retried. Each test launches the screen through
 * PDFViewPagerActivity.launch from a bare caller and builds it from the captured intent. The test
 * then polls view visibility until the download settles. The cached file is named after the URL's
 * last path segment. The retry test adds the missing file to the server's store between the
 * failure and the retry.
 */
package com.cybenex.pdfviewpager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cybenex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.StandInServer;
import testing.Waits;

/** Opening a document: the file is downloaded into the cache and shown; a failed download shows the error panel. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewPagerActivityTest {

    /**
     * Started fresh for each test and closed afterwards.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Launches the screen with the title "Handbook" and two true flags, then builds the activity
     * from the intent that launch started, since Robolectric does not start it itself.
     */
    private PDFViewPagerActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PDFViewPagerActivity.launch(caller, url, "Handbook", true, true);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PDFViewPagerActivity.class, started).setup().get();
    }

    @Test
    public void theDownloadedFileLandsInTheCacheAndIsShown() {
        PDFViewPagerActivity screen = open(server.url() + "app/hub-language");
        // The progress bar going GONE marks the end of the download. The wait's result is not
        // asserted here; the checks that follow cover it.
        Waits.until(() -> screen.progressBar.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, screen.pdfView.getVisibility());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        // The URL's last segment, "hub-language", names the cache file; a non-empty length shows
        // that content was written.
        assertTrue(new File(screen.getCacheDir(), "hub-language").length() > 0);
    }

    @Test
    public void aFailedDownloadShowsTheHostErrorAndASuccessfulRetryShowsTheFile() {
        // late.pdf is not in the server's store yet, so this first download fails.
        PDFViewPagerActivity screen = open(server.url() + "files/late.pdf");
        Waits.until(() -> screen.emptyStateLayout.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, screen.emptyStateLayout.getVisibility());
        assertEquals(screen.getString(R.string.error_host_name), screen.emptyTitle.getText().toString());

        // Adds the file to the server's documentFiles, so only the retry can find it.
        server.store().getAsJsonObject("documentFiles").addProperty("late.pdf", "%PDF-1.4 late");
        screen.tryAgainButton.performClick();
        // Checked right after the click without waiting: the retry hides the error panel and shows
        // the progress bar at once.
        assertEquals(View.GONE, screen.emptyStateLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        Waits.until(() -> screen.progressBar.getVisibility() == View.GONE);
        assertTrue(new File(screen.getCacheDir(), "late.pdf").length() > 0);
        assertEquals(View.GONE, screen.emptyStateLayout.getVisibility());
    }
}
