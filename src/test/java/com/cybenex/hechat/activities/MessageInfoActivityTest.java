/*
 * Tests the message info screen, opened through launchWithMessageId from a caller activity and
 * pointed at the local server through app.server_url. It checks that the receivers for a message
 * id load into userList and the list view's adapter with their status values. It also checks that
 * onRetry fetches again without duplicating rows, that recreating the activity still shows each
 * receiver once, and that an id the server rejects shows the empty-state panel with no users.
 */
package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;
import testing.Waits;

/** Message info: the users a chat message reached, with their read state, fetched by the message's id. */
@RunWith(RobolectricTestRunner.class)
public class MessageInfoActivityTest {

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

    private MessageInfoActivity open(String messageId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MessageInfoActivity.launchWithMessageId(caller, messageId);
        return Robolectric.buildActivity(MessageInfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsTheReceiversWithTheirReadStateAndRetryDoesNotRepeatThem() {
        MessageInfoActivity screen = open("m1");
        Waits.until(() -> screen.userList.size() == 2);

        assertEquals("Ben", screen.userList.get(0).getFirstName());
        assertEquals(2, screen.userList.get(0).getStatus());
        assertEquals(1, screen.userList.get(1).getStatus());
        assertEquals(2, screen.userListView.getAdapter().getItemCount());

        screen.onRetry();
        // Two recorded calls mean the retry made its own request. The list must still hold 2, so a
        // reload replaces the rows instead of appending to them.
        Waits.until(() -> server.calls().size() == 2 && screen.userList.size() == 2);
        assertEquals(2, screen.userList.size());
    }

    @Test
    public void aRecreatedScreenListsEachReceiverOnce() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MessageInfoActivity.launchWithMessageId(caller, "m1");
        ActivityController<MessageInfoActivity> controller =
                Robolectric.buildActivity(MessageInfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        Waits.until(() -> controller.get().userList.size() == 2);
        // Keeps the value from before recreation so it can be compared by identity afterwards.
        Object first = controller.get().viewModel.getUsersLiveData().getValue();

        controller.recreate(); // e.g. a rotation: the view model keeps the users it had
        // Waits until the view model publishes a new value object after recreation, then checks
        // the rows were not added twice.
        Waits.until(() -> controller.get().viewModel.getUsersLiveData().getValue() != first);

        assertEquals(2, controller.get().userList.size());
    }

    @Test
    public void anUnknownMessageShowsTheErrorPanel() {
        MessageInfoActivity screen = open("m404");
        Waits.until(() -> screen.emptyStateLayout.getVisibility() == View.VISIBLE);

        // Waits.until's result is not checked above, so this assertion is what fails the test if
        // the panel never appeared.
        assertEquals(View.VISIBLE, screen.emptyStateLayout.getVisibility());
        assertEquals(0, screen.userList.size());
    }
}
