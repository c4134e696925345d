/*
 * Hosts the chat list fragment in a bare AppCompatActivity and drives its options menu through
 * onOptionsItemSelected with RoboMenuItem. The first test needs no server: it only reads the
 * intents the menu queues and the request code each one carries. The second test starts the server
 * inside try/finally, so the property is cleared and the server closed even when an assertion
 * fails. It uses pickAndOpen to run the whole new-chat path: the picker is built and searched, a
 * person is tapped, the picker's result is fed back to the host, and the chat intent the fragment
 * then starts is returned.
 */
package com.cybenex.hechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.activities.InternalShareActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.search.ChatListingGlobalSearchActivity;
import com.cybenex.hechat.search.ChatListingGlobalSearchActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import stubs.server.StandInServer;
import testing.Waits;

/** The chat list's menu opens the chat search and the people picker for a new chat, with their request codes; a picked person's chat opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatListingFragmentTest {

    @Test
    public void theMenuOpensTheChatSearchAndTheNewChatPicker() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatListingFragment chats = ChatListingFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its menu handler can be called on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commitNow();

        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat_search));
        // Each getNextStartedActivity consumes one intent, so the second menu action below reads
        // its own launch.
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatListingGlobalSearchActivity.class.getName(), search.getComponent().getClassName());
        // The request code travels in the activity_result_request_code extra; 0 is the fallback
        // when the extra is missing.
        assertEquals(ChatListingFragment.REQUEST_SEARCH, search.getIntExtra("activity_result_request_code", 0));

        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_chat));
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(InternalShareActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(ChatListingFragment.REQUEST_NEW_CHAT, pick.getIntExtra("activity_result_request_code", 0));
    }

    @Test
    public void aPickedPersonsChatOpensInTheirRoom_madeFirstWhenTheyHaveNone() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        try {
            // The person found by ort already has room 8001, so opening their chat must not post a
            // new room.
            Message ben = pickAndOpen("ort").getParcelableExtra(ChatNewActivity.EXTRA_MESSAGE);
            assertEquals("8001", ben.getRoomId());
            assertFalse(server.calls().contains("POST /app/rooms"));

            // The person found by rao must get room 8004, named after them, and their media screen
            // must show their name and initials.
            Intent chat = pickAndOpen("rao");
            Message dev = chat.getParcelableExtra(ChatNewActivity.EXTRA_MESSAGE);
            assertEquals("8004", dev.getRoomId());
            assertEquals("Dev Rao", dev.getName());
            ChatListingGlobalSearchActivityTest.assertMediaScreenNames(chat, "Dev Rao", "DR");
        } finally {
            System.clearProperty("app.server_url");
            server.close();
        }
    }

    /** Chat list → New chat → the people picker, searched; the one person found is tapped. Returns the chat opened for them. */
    private static Intent pickAndOpen(String search) throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatListingFragment chats = ChatListingFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commitNow();
        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_chat));
        Intent pick = shadowOf(host).getNextStartedActivity();
        InternalShareActivity picker = Robolectric.buildActivity(InternalShareActivity.class, pick).setup().get();

        picker.onQueryTextChange(search);
        Thread.sleep(400); // the picker's debounce compares the real clock with the last key time
        // Advances the main looper by 900 ms so the debounced request is posted and runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        RecyclerView people = picker.findViewById(R.id.rvSearchUserList);
        Waits.until(() -> {
            people.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            people.layout(0, 0, 1000, 2000);
            // Requires exactly one match, so the row tapped at position 0 is that person.
            return people.getAdapter().getItemCount() == 1;
        });
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result is handed back to the host together with the original pick intent,
        // so the fragment's result handling runs as if the picker had returned.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The chat may start only after a room request completes, so the intent is peeked until
        // present and then consumed.
        Waits.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }
}
