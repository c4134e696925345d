/*
 * Reads a Message parcel from the launch intent and uses it for the screen title and for the
 * primary action that opens the chat's media screen. The title falls back to a generic chat title
 * when the message is missing or has no name. Callers start the screen through start, which can
 * merge extra intent values over the message.
 */
package com.cybenex.hechat.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cybenex.R
import com.cybenex.hechat.new_models.Message
import screens.TitleScreenActivity

/**
 * Plain chat screen for one conversation: shows the conversation's name, and opens the chat's
 * media, documents and links (ChatMediaActivity).
 */
class ChatNewActivity : TitleScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a message, onCreate returns early, so the screen stays open with no media
        // action.
        val message: Message = intent.getParcelableExtra(EXTRA_MESSAGE) ?: return
        showAction(R.id.screen_primary_action, R.string.r1_chat_media) { openMedia(message) }
    }

    /** A group by its name and image; a person's chat by its message. */
    private fun openMedia(message: Message) {
        // The room type becomes "group" only when the message type is "group" in any letter case;
        // anything else, null included, becomes "individual". The whole message is passed along as
        // well.
        val intent = Intent(this, ChatMediaActivity::class.java)
            .putExtra("extra_room_type", if ("group".equals(message.type, true)) "group" else "individual")
            .putExtra("extra_chat_room_id", message.roomId)
            .putExtra("extra_group_name", message.name)
            .putExtra("extra_group_image", message.image)
            .putExtra(EXTRA_MESSAGE, message)
        startActivity(intent)
    }

    override fun getScreenTitle(): String {
        val message: Message? = intent.getParcelableExtra(EXTRA_MESSAGE)
        return message?.name ?: getString(R.string.v2_title_chat)
    }

    companion object {
        const val EXTRA_MESSAGE = "extra_para_message"

        @JvmStatic
        fun start(context: Context, message: Message, extras: Bundle?) {
            val intent = Intent(context, ChatNewActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            if (extras != null) {
                // The extras are merged after the message, so a bundle carrying the same key
                // replaces the message.
                intent.putExtras(extras)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun openChatAtMessage(context: Context, message: Message) {
            // Identical to start with no extra values.
            start(context, message, null)
        }
    }
}
