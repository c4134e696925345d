package com.cybenex.hechat.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cybenex.R
import com.cybenex.hechat.new_models.Message
import screens.TitleScreenActivity

/**
 * Plain chat screen for one conversation: shows the conversation's name.
 */
class ChatNewActivity : TitleScreenActivity() {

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
                intent.putExtras(extras)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun openChatAtMessage(context: Context, message: Message) {
            start(context, message, null)
        }
    }
}
