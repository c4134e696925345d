package com.cybenex.hechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.hechat.activities.InternalShareActivity;
import com.cybenex.hechat.search.ChatListingGlobalSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The chat list's menu opens the chat search and the people picker for a new chat, with their request codes. */
@RunWith(RobolectricTestRunner.class)
public class ChatListingFragmentTest {

    @Test
    public void theMenuOpensTheChatSearchAndTheNewChatPicker() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatListingFragment chats = ChatListingFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commitNow();

        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat_search));
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatListingGlobalSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(ChatListingFragment.REQUEST_SEARCH, search.getIntExtra("activity_result_request_code", 0));

        chats.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_chat));
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(InternalShareActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(ChatListingFragment.REQUEST_NEW_CHAT, pick.getIntExtra("activity_result_request_code", 0));
    }
}
