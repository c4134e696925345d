/*
 * Builds three MediaData items, starts DragToDismissActivity through launchWithDownload from a
 * plain activity, and builds the viewer from the intent that was captured. It then moves the pager
 * to page 1, clicks the save menu item and reads the download requests from the DownloadManager
 * shadow.
 */
package com.cybenex.dragtodismiss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import resources.IdRes;

/** The media viewer's Save downloads the page shown. */
@RunWith(RobolectricTestRunner.class)
public class DragToDismissActivityTest {

    @Test
    public void saveDownloadsThePageShown() {
        ArrayList<MediaData> media = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            MediaData item = new MediaData();
            item.setUrl("https://files.example.test/" + name);
            media.add(item);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DragToDismissActivity.launchWithDownload(caller, media, 7, 0, caller.findViewById(android.R.id.content), true);
        DragToDismissActivity viewer = Robolectric.buildActivity(DragToDismissActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        // Page 1 holds b.jpg, so the download must follow the page being shown.
        viewer.viewPager.setCurrentItem(1);
        shadowOf(viewer).clickMenuItem(IdRes.action_save);

        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        // A single save has to queue exactly one download, and it must be for the URL of that
        // page.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://files.example.test/b.jpg", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
