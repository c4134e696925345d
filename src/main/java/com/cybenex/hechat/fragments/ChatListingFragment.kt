package com.cybenex.hechat.fragments

import com.cybenex.R
import screens.TitleScreenFragment

/**
 * Plain chat list screen: the dashboard's chat tab, or opened on its own.
 */
class ChatListingFragment : TitleScreenFragment() {

    override fun getScreenTitle(): String = getString(R.string.v2_title_chats)

    fun onConnectionRestored() {
        hideEmptyState()
    }

    fun onReconnected() {
        hideEmptyState()
    }

    companion object {
        @JvmStatic
        fun newInstance(): ChatListingFragment = ChatListingFragment()

        @JvmStatic
        fun newInstance(position: Int): ChatListingFragment = atPosition(ChatListingFragment(), position)
    }
}
