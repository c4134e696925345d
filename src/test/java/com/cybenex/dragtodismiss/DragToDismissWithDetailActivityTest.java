/*
 * Builds two images with senders, launches the chat media viewer at page 1 from a bare activity,
 * and builds it from the captured intent. It then checks the page the pager starts on, the sender
 * shown in the header, and that a tap on a page finishes the activity.
 */
package com.cybenex.dragtodismiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import resources.IdRes;

/** The chat media viewer: opens on the given page with its sender in the header; a tap on a page closes it. */
@RunWith(RobolectricTestRunner.class)
public class DragToDismissWithDetailActivityTest {

    /**
     * Each image gets a URL, a fixed sentTime string and a user whose first and last name make up
     * the header.
     */
    private static MediaData image(String url, String first, String last) {
        UserData user = new UserData();
        user.setFirstName(first);
        user.setLastName(last);
        MediaData media = new MediaData();
        media.setUrl(url);
        media.setSentTime("1700000000000");
        media.setUser(user);
        return media;
    }

    @Test
    public void opensOnTheGivenPageWithItsSenderAndATapCloses() {
        ArrayList<MediaData> media = new ArrayList<>();
        media.add(image("https://media.example/a.jpg", "Ann", "Kay"));
        media.add(image("https://media.example/b.jpg", "Bo", "Lee"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch is an instance method, so it is called on a new instance; the intent it starts is
        // then taken from the caller's shadow.
        new DragToDismissWithDetailActivity().launch(caller, media, "feed-1", 1, null);
        DragToDismissWithDetailActivity viewer = Robolectric.buildActivity(DragToDismissWithDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        ViewPager pager = viewer.findViewById(IdRes.viewPager);
        // The pager must open on the position passed to launch, here the second image.
        assertEquals(1, pager.getCurrentItem());
        // The header joins the sender's first and last name with one space.
        assertEquals("Bo Lee", ((TextView) viewer.findViewById(IdRes.tv_sender_name)).getText().toString());
        // A click on the pager's first child view must close the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }
}
