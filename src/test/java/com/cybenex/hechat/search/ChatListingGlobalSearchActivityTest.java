/*
 * Tests the global chat search screen, built in setUp with request code 7 after the server is
 * started and its URL published. setUp waits until the screen holds two fragments, the people tab
 * and the messages tab, which tab() looks up by class. type() sleeps on the real clock and then
 * advances the looper so the debounced search runs, and tapRow lays a list out before clicking a
 * row. Taps are checked through the started ChatNewActivity intent and its Message extra.
 * assertMediaScreenNames, which other test classes also call, follows that intent to the chat's
 * media screen.
 */
package com.cybenex.hechat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cybenex.R;
import com.cybenex.hechat.activities.ChatMediaActivity;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import fragments.ChatListingMessagesFragment;
import fragments.ChatListingUserFragment;
import stubs.server.StandInServer;
import testing.Waits;

/** Chat search: people and messages found by the debounced search text; a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatListingGlobalSearchActivityTest {

    private StandInServer server;
    private ChatListingGlobalSearchActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatListingGlobalSearchActivity.class)
                .putExtra("activity_result_request_code", 7);
        screen = Robolectric.buildActivity(ChatListingGlobalSearchActivity.class, intent).setup().get();
        // Both tab fragments must exist before any test calls tab(), which throws if a type is
        // absent.
        Waits.until(() -> screen.getSupportFragmentManager().getFragments().size() == 2);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private void type(String text) {
        screen.onQueryTextChange(text);
        // The screen's debounce compares System.currentTimeMillis (the real clock) with the last key time.
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            // Turned into a test failure so test methods can call type() without declaring
            // InterruptedException.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private <T> T tab(Class<T> type) {
        // Returns the first attached fragment of the requested class, whatever its position in the
        // fragment manager.
        for (Object f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    private void tapRow(RecyclerView list, int position) {
        // A 1000 by 2000 pixel layout gives the row a view holder. Without it
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Message openedChat() {
        // Consumes the started intent and checks that it targets ChatNewActivity before reading
        // the Message.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra(ChatNewActivity.EXTRA_MESSAGE);
    }

    @Test
    public void findsAPersonAndATapOpensTheirChat() {
        ChatListingUserFragment people = tab(ChatListingUserFragment.class);
        type("ort");
        Waits.until(() -> people.users.size() == 1);
        assertEquals("Ben", people.users.get(0).getFirstName());

        tapRow(people.requireView().findViewById(R.id.room_files_list), 0);
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Message chat = openedChat();
        // The person found by ort opens room 8001, titled with their full name.
        assertEquals("8001", chat.getRoomId());
        assertEquals("Ben Ortiz", chat.getName());
    }

    @Test
    public void aPersonsChatMediaScreenShowsTheirNameAndInitials_foundByNameOrByMessage() throws Exception {
        ChatListingUserFragment people = tab(ChatListingUserFragment.class);
        type("ort");
        Waits.until(() -> people.users.size() == 1);
        tapRow(people.requireView().findViewById(R.id.room_files_list), 0);
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertMediaScreenNames(shadowOf(screen).getNextStartedActivity(), "Ben Ortiz", "BO");

        ((ViewPager2) screen.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // With the pager on the messages tab, a search for lunch finds one message in the same
        // person's chat, and tapping it must lead to the same name and initials.
        type("lunch");
        RecyclerView found = tab(ChatListingMessagesFragment.class).requireView().findViewById(R.id.room_files_list);
        Waits.until(() -> found.getAdapter().getItemCount() == 1);
        tapRow(found, 0);
        assertMediaScreenNames(shadowOf(screen).getNextStartedActivity(), "Ben Ortiz", "BO");
    }

    /** Opens the chat of the intent, then its media screen, which names the person. */
    public static void assertMediaScreenNames(Intent chatIntent, String name, String initialsText) throws Exception {
        // Builds the chat screen from the given intent; its primary action queues the media
        // screen's intent, which is consumed on the next line.
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, chatIntent).setup().get();
        chat.findViewById(R.id.screen_primary_action).performClick();
        ChatMediaActivity media = Robolectric.buildActivity(ChatMediaActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        assertEquals(name, media.mTitleTextView.getText().toString());
        // The initials are read by reflection from a field named text on the avatar drawable's
        // class; this throws NoSuchFieldException if that class has no such field.
        Field initials = media.ivUser.getDrawable().getClass().getDeclaredField("text");
        initials.setAccessible(true);
        assertEquals(initialsText, initials.get(media.ivUser.getDrawable()));
    }

    @Test
    public void aPersonWithoutAChatGetsANewRoomAndOneWhoMayNotChatGivesTheAlert() throws Exception {
        ChatListingUserFragment people = tab(ChatListingUserFragment.class);
        type("rao");
        Waits.until(() -> people.users.size() == 1);
        tapRow(people.requireView().findViewById(R.id.room_files_list), 0);
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The person found by rao has no room, so a POST /app/rooms must be recorded and the chat
        // must open in room 8004.
        assertEquals("8004", started.<Message>getParcelableExtra(ChatNewActivity.EXTRA_MESSAGE).getRoomId());
        assertTrue(server.calls().contains("POST /app/rooms"));
        assertMediaScreenNames(started, "Dev Rao", "DR");

        type("stone");
        // The first name is checked too, because the list can still hold the previous search's
        // person until the new results arrive.
        Waits.until(() -> people.users.size() == 1 && "Eli".equals(people.users.get(0).getFirstName()));
        tapRow(people.requireView().findViewById(R.id.room_files_list), 0);
        // Tapping a person who may not chat shows a dialog instead of starting a chat, and its
        // message must be error_chat_permission.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.error_chat_permission), message.getText().toString());
    }

    @Test
    public void findsMessagesAndATapOpensTheChatAtThatMessage_emptySearchAsksNothing() {
        ((ViewPager2) screen.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ChatListingMessagesFragment messages = tab(ChatListingMessagesFragment.class);
        type("logo");
        RecyclerView list = messages.requireView().findViewById(R.id.room_files_list);
        Waits.until(() -> list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        Message chat = openedChat();
        // The opened chat's Message must carry 8002 as its messageId and the room's name.
        assertEquals("8002", chat.getMessageId());
        assertEquals("Design", chat.getName());

        // Whitespace-only text must empty the results without a query: apart from the logo search,
        // no messages/search request may be recorded.
        type("   ");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, server.calls().stream().filter(c -> c.contains("messages/search") && !c.contains("search=logo")).count());
    }
}
