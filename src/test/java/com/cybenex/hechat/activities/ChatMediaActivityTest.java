package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.cybenex.R;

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

/** A chat's media screen: the group's name in the header, Media / Docs / Links tabs, each listing the room's files of its type. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private ChatMediaActivity openGroup(String roomId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMediaActivity.class)
                .putExtra("extra_room_type", "group")
                .putExtra("extra_chat_room_id", roomId)
                .putExtra("extra_group_name", name)
                .putExtra("extra_group_image", "");
        return Robolectric.buildActivity(ChatMediaActivity.class, intent).setup().get();
    }

    private RoomFilesFragment shownTab(ChatMediaActivity screen) {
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
        Waits.until(() -> media.items.size() == 2);
        assertEquals("logo-a.png", media.items.get(0).getName());
        assertTrue(server.calls().contains("GET /app/rooms/8002/media?offset=0&limit=20"));
    }

    @Test
    public void anUnknownRoomShowsTheServersRefusal() {
        ChatMediaActivity screen = openGroup("999", "Gone");
        RoomFilesFragment media = shownTab(screen);
        TextView empty = media.requireView().findViewById(R.id.room_files_empty);
        Waits.until(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, media.items.size());
    }
}
