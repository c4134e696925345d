/*
 * Drives a group chat's media screen under Robolectric against a local HTTP server whose address
 * reaches the app through the app.server_url system property. Each test builds the chat screen for
 * a group Message, clicks its primary action, and builds the media screen from the intent that
 * click queued. It then reads the first fragment shown. The tests check the header title, the
 * three tabs, the first page of media and the request that fetched it, and that a room the server
 * rejects leaves the list empty with the empty view shown.
 */
package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.cybenex.R;
import com.cybenex.hechat.new_models.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fragments.MediaFragment;
import fragments.RoomFilesFragment;
import stubs.server.StandInServer;
import testing.Waits;

/** A chat's media screen, opened from the chat: the group's name in the header, Media / Docs / Links tabs, each listing the room's files of its type. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any activity is built so the screens read this test server's address, and
        // cleared in tearDown so the property does not outlive the test.
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /** Opens the group's chat screen and, from there, its media screen. */
    private ChatMediaActivity openGroup(String roomId, String name) {
        Message group = new Message();
        group.setRoomId(roomId);
        group.setType("group");
        group.setName(name);
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class).putExtra(ChatNewActivity.EXTRA_MESSAGE, group);
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, chatIntent).setup().get();
        chat.findViewById(R.id.screen_primary_action).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return a later launch, not this one.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatMediaActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatMediaActivity.class, intent).setup().get();
    }

    private RoomFilesFragment shownTab(ChatMediaActivity screen) {
        // The fragment may not be attached yet when setup returns, so this polls until the
        // fragment manager holds one. The cast throws ClassCastException if the first fragment is
        // not a RoomFilesFragment.
        Waits.until(() -> screen.getSupportFragmentManager().getFragments().size() > 0);
        Fragment first = screen.getSupportFragmentManager().getFragments().get(0);
        return (RoomFilesFragment) first;
    }

    @Test
    public void showsTheGroupHeaderAndTabsAndListsTheRoomsMedia() {
        ChatMediaActivity screen = openGroup("8002", "Design");

        assertEquals("Design", screen.mTitleTextView.getText().toString());
        assertEquals(3, screen.tabLayout.getTabCount());
        assertEquals("Media", screen.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Links", screen.tabLayout.getTabAt(2).getText().toString());

        RoomFilesFragment media = shownTab(screen);
        assertTrue(media instanceof MediaFragment);
        // Waits for the load to finish: room 8002's media must come back as exactly two items, the
        // first named logo-a.png.
        Waits.until(() -> media.items.size() == 2);
        assertEquals("logo-a.png", media.items.get(0).getName());
        // The first page must be requested with offset 0 and limit 20, and the recorded call must
        // match this exact string.
        assertTrue(server.calls().contains("GET /app/rooms/8002/media?offset=0&limit=20"));
    }

    @Test
    public void anUnknownRoomShowsTheServersRefusal() {
        ChatMediaActivity screen = openGroup("999", "Gone");
        RoomFilesFragment media = shownTab(screen);
        TextView empty = media.requireView().findViewById(R.id.room_files_empty);
        Waits.until(() -> empty.getVisibility() == View.VISIBLE);

        // Waits.until's result is not checked above, so this assertion is what fails the test if
        // the empty view never became visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, media.items.size());
    }
}
