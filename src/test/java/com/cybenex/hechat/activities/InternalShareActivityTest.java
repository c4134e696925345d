/*
 * Exercises the share and forward screen. The screen is reached from a plain caller activity, from
 * a content detail screen, or as a person picker that returns a result. setUp starts the server,
 * points the app at it and builds the caller, whose queued launch start() turns into the screen.
 * Lists are measured and laid out by hand so their rows get view holders that can be clicked.
 * Searches wait on both the real clock and the main looper. Each test then checks what the server
 * stored, a toast, or the result the screen set.
 */
package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.MessageHistory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.comment.reply.ContentDetailFragment;
import dialogs.ShareOptionsDialog;
import stubs.server.StandInServer;
import testing.Waits;

/** Share / forward into chats: the paged chat list, ticking chats and picked people, sending into their rooms. */
@RunWith(RobolectricTestRunner.class)
public class InternalShareActivityTest {

    private StandInServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // Built fresh for each test, so launch helpers have a context whose started activities can
        // be read through its shadow.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private InternalShareActivity start() {
        // Consumes the intent the preceding launch queued on caller; it is null if nothing was
        // launched.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        InternalShareActivity screen = Robolectric.buildActivity(InternalShareActivity.class, intent).setup().get();
        return screen;
    }

    private static void layout(RecyclerView list) {
        // A 1000 by 20000 pixel layout is tall enough for every row these tests tap to be bound.
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
    }

    private static RecyclerView chats(InternalShareActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.rvChatList);
        // Polls, laying the list out on each try, until the adapter holds at least count chats.
        // The list is laid out once more afterwards so the newest rows have holders.
        Waits.until(() -> {
            layout(list);
            return list.getAdapter().getItemCount() >= count;
        });
        layout(list);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // Throws NullPointerException if the row at position was not laid out and so has no view
        // holder.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void search(InternalShareActivity screen, String text) throws InterruptedException {
        screen.onQueryTextChange(text);
        Thread.sleep(400); // the screen's debounce compares the real clock with the last key time
        // Then advances the main looper's clock by 900 ms so posted delayed work, including the
        // debounced search, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private JsonObject lastMessage() {
        JsonArray messages = server.store().getAsJsonArray("chatMessages");
        // Reads the newest entry of the stored chatMessages array.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    @Test
    public void sharingAContentItemInAChatSendsItsTitleAndLinkToTheTickedChat() {
        JsonObject hub = server.store().getAsJsonArray("hubs").get(0).getAsJsonObject().getAsJsonObject("details");
        // The first hub's details are saved into preferences before the content screen is built,
        // so they are in place when it starts.
        NewPreferenceHelper.saveAppHub(RuntimeEnvironment.getApplication(), new Gson().fromJson(hub, AppHub.class));
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.CONTENT_DETAILS)
                .putExtra("extra_content_id", 5301).putExtra("CONTENT_TYPE", 1);
        AppContentActivity content = Robolectric.buildActivity(AppContentActivity.class, detail).setup().get();
        ContentDetailFragment fragment = (ContentDetailFragment) content.currentFragment;
        // Waits until content 5301 has loaded and has external sharing enabled.
        assertTrue(Waits.until(() -> fragment.currentContent != null && fragment.currentContent.isExternalShareEnabled()));

        fragment.internalShareLayout.performClick(); // both routes are on: the options sheet asks which
        // Idling lets the dialog fragment's transaction run so findFragmentByTag can find the
        // sheet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment options = (DialogFragment) content.getSupportFragmentManager()
                .findFragmentByTag(ShareOptionsDialog.class.getName());
        options.getDialog().findViewById(R.id.tvShareInternal).performClick();
        // The share screen's launch may be posted, so the intent is peeked until it exists and
        // only then consumed.
        assertTrue(Waits.until(() -> shadowOf(content).peekNextStartedActivity() != null));
        InternalShareActivity screen = Robolectric.buildActivity(InternalShareActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();

        RecyclerView list = chats(screen, 3);
        assertEquals(3, list.getAdapter().getItemCount()); // the hidden chat is not offered
        tap(list, 2); // Design
        assertEquals("Design", ((android.widget.EditText) screen.findViewById(R.id.etUserName)).getText().toString());
        screen.findViewById(R.id.flSend).performClick();
        Waits.until(screen::isFinishing);

        assertTrue(screen.isFinishing());
        // The message must have gone to room 8002, with the content's title as text and its share
        // link as mediaUrl.
        assertEquals("8002", lastMessage().get("roomId").getAsString());
        assertEquals("Quarterly results", lastMessage().get("message").getAsString());
        assertEquals("https://share.example/p/5301", lastMessage().get("mediaUrl").getAsString());
    }

    @Test
    public void forwardsToAPickedPersonThroughANewRoom() throws Exception {
        MessageHistory original = new MessageHistory();
        original.setMessage("Lunch at noon?");
        original.setMessageType("text");
        ArrayList<MessageHistory> forward = new ArrayList<>();
        forward.add(original);
        // Forwards one text message; launchForward queues the intent that start() builds the
        // screen from.
        InternalShareActivity.Companion.launchForward(caller, forward);
        InternalShareActivity screen = start();
        chats(screen, 3);

        search(screen, "rao");
        RecyclerView people = screen.findViewById(R.id.rvSearchUserList);
        Waits.until(() -> {
            layout(people);
            return people.getAdapter().getItemCount() >= 1;
        });
        layout(people);
        tap(people, 0);
        screen.findViewById(R.id.flSend).performClick();
        Waits.until(screen::isFinishing);

        assertTrue(screen.isFinishing());
        // The fifth stored room, at index 4, must be the new room for user 104, and the forwarded
        // message must be in it.
        JsonObject room = server.store().getAsJsonArray("chatRooms").get(4).getAsJsonObject();
        assertEquals(104, room.get("userId").getAsInt());
        assertEquals(room.get("id").getAsString(), lastMessage().get("roomId").getAsString());
        assertEquals("Lunch at noon?", lastMessage().get("message").getAsString());
    }

    @Test
    public void theChatListPagesOnAndForwardingToMoreThanTheLimitIsRefused() {
        JsonArray rooms = server.store().getAsJsonArray("chatRooms");
        // Nine group rooms are added to the store before launch; with the three chats already
        // offered that makes 12.
        for (int i = 0; i < 9; i++) {
            JsonObject room = new JsonObject();
            room.addProperty("id", 8100 + i);
            room.addProperty("type", "group");
            room.addProperty("name", "Crew " + i);
            room.addProperty("unread", 0);
            rooms.add(room);
        }
        // The forward list is empty; this test needs only the chat list and the send check.
        InternalShareActivity.Companion.launchForward(caller, new ArrayList<MessageHistory>());
        InternalShareActivity screen = start();

        RecyclerView list = chats(screen, 12); // 12 chats: a first page of 10, then the rest appended
        assertEquals(12, list.getAdapter().getItemCount());
        // The second page's request must carry offset=1.
        assertTrue(server.calls().contains("GET /app/chat/list?offset=1"));

        // Ticks 11 chats, one more than the limit of 10 named in the max_user text.
        for (int i = 0; i < 11; i++) {
            tap(list, i);
        }
        screen.findViewById(R.id.flSend).performClick();
        // Idling lets the send click's toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.max_user, 10), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(server.calls().contains("POST /app/sendMessage"));
    }

    @Test
    public void pickModeReturnsThePersonAndAOneLetterSearchAsksNothing() throws Exception {
        // Started with a request code extra, the screen acts as a picker: tapping a person
        // finishes it with that person instead of sending.
        caller.startActivity(new Intent(caller, InternalShareActivity.class).putExtra("activity_result_request_code", 5));
        InternalShareActivity screen = start();
        chats(screen, 3);

        search(screen, "b");
        // A one-letter search must not reach the server, so no GET /app/chat/user request may be
        // recorded.
        assertEquals(0, server.calls().stream().filter(c -> c.startsWith("GET /app/chat/user")).count());

        search(screen, "ort");
        RecyclerView people = screen.findViewById(R.id.rvSearchUserList);
        Waits.until(() -> {
            layout(people);
            return people.getAdapter().getItemCount() >= 1;
        });
        layout(people);
        tap(people, 0);

        // The tap must finish the screen at once, with RESULT_OK, request code 5 echoed back, and
        // the person under extra_user.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(5, result.getIntExtra("activity_result_request_code", 0));
        UserData picked = result.getParcelableExtra("extra_user");
        assertEquals("Ben", picked.getFirstName());
    }
}
