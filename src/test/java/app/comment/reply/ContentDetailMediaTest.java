/*
 * Opens the detail screen directly by intent for item 5302 and checks both ways its media reach a
 * full-screen viewer. As in the other detail tests, the server URL goes through the app.server_url
 * property, and setUp waits only until some content is set. One test feeds a URL to the web view's
 * client as if an image in the description were tapped. The other lays out the media tiles and
 * taps the overflow tile.
 */
package app.comment.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.dragtodismiss.MediaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** A content item's media: an image in its description opens the viewer on it; the "+N" tile opens the whole list. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailMediaTest {

    private StandInServer server;
    /**
     * Built once per test from the intent; its shadow reports the viewer activity it starts.
     */
    private AppContentActivity screen;
    private ContentDetailFragment detail;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // These three extras make AppContentActivity show the detail fragment for item 5302 with
        // content type 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.CONTENT_DETAILS)
                .putExtra("extra_content_id", 5302).putExtra("CONTENT_TYPE", 1);
        screen = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        detail = (ContentDetailFragment) screen.currentFragment;
        assertTrue(Waits.until(() -> detail.currentContent != null));
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void anImageInTheDescriptionOpensTheViewerOnIt() {
        // The hit-test result marks the tapped element as an image, so the client handles the URL
        // as an image rather than as a link.
        shadowOf(detail.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, null));
        shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "https://files.example.test/offsite-map.png");

        // The viewer is started from the hosting activity.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DragToDismissActivity.class.getName(), started.getComponent().getClassName());
        DragToDismissActivity viewer = Robolectric.buildActivity(DragToDismissActivity.class, started).setup().get();
        // The viewer opens on this image alone: position 0 of a single page.
        assertEquals(0, viewer.position);
        assertEquals(1, viewer.viewPager.getAdapter().getCount());
    }

    @Test
    public void theMoreTileOpensTheWholeMediaList() {
        RecyclerView tiles = detail.mediaRecycler;
        // Without this idle the tiles are not yet in the recycler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the tiles come 100 ms after the content
        // An exact 1000 by 2000 size gives the recycler room to bind position 3; without measure
        // and layout findViewHolderForAdapterPosition returns null.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 2000);
        // Four tiles are shown and the last reads "+2", so the full list holds 4 + 1 = 5 items, as
        // the size check below confirms.
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick(); // "+2"

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DragToDismissListActivity.class.getName(), started.getComponent().getClassName());
        // The whole list, not only the shown tiles, is passed under this key, and its fifth entry
        // is the last media URL.
        ArrayList<MediaData> media = started.getParcelableArrayListExtra("extra_param_result_key");
        assertEquals(5, media.size());
        assertEquals("https://files.example.test/offsite-5.jpg", media.get(4).getUrl());
    }
}
