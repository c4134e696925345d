package com.cybenex.hechat.fragments

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.cybenex.R
import com.cybenex.base.model.UserData
import com.cybenex.hechat.activities.ChatNewActivity
import com.cybenex.hechat.new_models.Message
import screens.TitleScreenFragment

/**
 * Plain chat list screen: the dashboard's chat tab, or opened on its own. A user picked on a
 * screen it opens (InternalShareActivity) opens the chat with that user.
 */
class ChatListingFragment : TitleScreenFragment() {

    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onUserPicked(it) }

    private val searchResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onUserPicked(it) }

    fun getSearchLauncher(): ActivityResultLauncher<Intent> = searchResultLauncher

    override fun getScreenTitle(): String = getString(R.string.v2_title_chats)

    fun onUserPicked(result: ActivityResult) {
        val user: UserData? = result.data?.getParcelableExtra("extra_user")
        if (result.resultCode == Activity.RESULT_OK && user != null) {
            val message = Message()
            message.setName(user.getFullName())
            message.setFirstName(user.getFirstName())
            message.setLastName(user.getLastName())
            message.setRoomId(user.getRoomId())
            ChatNewActivity.start(requireContext(), message, null)
        }
    }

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
        fun newInstance(position: Int): ChatListingFragment =
            TitleScreenFragment.atPosition(ChatListingFragment(), position)
    }
}
