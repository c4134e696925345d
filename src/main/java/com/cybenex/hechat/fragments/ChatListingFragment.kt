/*
 * Hosts the chat list's options menu and the path from a picked user to that user's conversation.
 * Results from both launchers go through onUserPicked. A user who already has a room id is opened
 * directly. Otherwise the view model is asked to create a one-person chat, and the room list it
 * publishes, observed from onViewCreated, opens the first room for the stored pickedUser. openChat
 * turns a user into a Message of type "individual" and starts ChatNewActivity with it.
 */
package com.cybenex.hechat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.cybenex.R
import com.cybenex.base.model.UserData
import com.cybenex.hechat.activities.ChatNewActivity
import com.cybenex.hechat.activities.InternalShareActivity
import com.cybenex.hechat.search.ChatListingGlobalSearchActivity
import com.cybenex.hechat.new_models.Message
import com.cybenex.users.activities.UserListActivity
import com.cybenex.util.Utilities
import org.json.JSONArray
import org.json.JSONObject
import screens.TitleScreenFragment
import viewmodel.ChatListingViewModel

/**
 * Plain chat list screen: the dashboard's chat tab, or opened on its own. Its menu opens the chat
 * search (ChatListingGlobalSearchActivity), the people picker for a new chat
 * (InternalShareActivity), where a picked user opens their room (made first, as chat search makes
 * it, when they have none), and the people
 * list for a new group (UserListActivity), whose picks go on to CreateGroupActivity.
 */
class ChatListingFragment : TitleScreenFragment() {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; like searchResultLauncher, it hands every result to onUserPicked.
     */
    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onUserPicked(it) }

    private val searchResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onUserPicked(it) }

    private val chatViewModel by lazy { ViewModelProvider(this)[ChatListingViewModel::class.java] }
    /**
     * Carries the picked user across the asynchronous createChat call so the room observer knows
     * whom the new room belongs to.
     */
    private var pickedUser: UserData? = null

    fun getSearchLauncher(): ActivityResultLauncher<Intent> = searchResultLauncher

    override fun getScreenTitle(): String = getString(R.string.v2_title_chats)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Each emission opens the first room in the list for pickedUser, which onUserPicked sets
        // before it calls createChat.
        chatViewModel.getRooms().observe(viewLifecycleOwner) { rooms -> openChat(pickedUser!!, rooms[0].getRoomId()) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_chat_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The request codes from the companion object are passed along with this fragment.
            R.id.action_chat_search -> ChatListingGlobalSearchActivity.launch(REQUEST_SEARCH, this)
            R.id.action_new_chat -> InternalShareActivity.launchForResult(REQUEST_NEW_CHAT, this)
            // Opens the people list in PICK mode, labelled as a new group and tagged with this
            // class's simple name as its origin.
            R.id.action_new_group -> UserListActivity.startWithBundle(requireActivity(), Bundle().apply {
                putString("extra_action", UserListActivity.ListMode.PICK.name)
                putString("extra_label", getString(R.string.new_group))
                putString("extra_from", ChatListingFragment::class.java.simpleName)
            })
            else -> return super.onOptionsItemSelected(item)
        }
        // The three menu items are reported as handled; any other item goes to the superclass.
        return true
    }

    fun onUserPicked(result: ActivityResult) {
        // The user is read even from a failed result, but it is acted on only when the result is
        // OK and a user is present.
        val user: UserData? = result.data?.getParcelableExtra("extra_user")
        if (result.resultCode == Activity.RESULT_OK && user != null) {
            pickedUser = user
            if (user.getRoomId().isNullOrEmpty()) {
                // The request body has the form {"userId":[id]}, a one-element array holding the
                // picked user's id.
                chatViewModel.createChat(JSONObject().put("userId", JSONArray().put(user.getId())))
            } else {
                openChat(user, user.getRoomId())
            }
        }
    }

    private fun openChat(user: UserData, roomId: String?) {
        val message = Message()
        // The display name comes from Utilities.getUserName. As the code stands, toJid is filled
        // with the first name and domainName with the last name.
        message.setName(Utilities.getUserName(user.getFirstName(), user.getLastName()))
        message.setFirstName(user.getFirstName())
        message.setLastName(user.getLastName())
        message.setToJid(user.getFirstName())
        message.setDomainName(user.getLastName())
        message.setRoomId(roomId)
        message.setType("individual")
        message.setUserId(user.getId())
        ChatNewActivity.start(requireContext(), message, null)
    }

    /**
     * Both connection callbacks only hide the empty state.
     */
    fun onConnectionRestored() {
        hideEmptyState()
    }

    fun onReconnected() {
        hideEmptyState()
    }

    companion object {
        /**
         * Request codes 401 and 402 tell search and new-chat launches apart.
         */
        const val REQUEST_SEARCH = 401
        const val REQUEST_NEW_CHAT = 402

        @JvmStatic
        fun newInstance(): ChatListingFragment = ChatListingFragment()

        @JvmStatic
        fun newInstance(position: Int): ChatListingFragment =
            TitleScreenFragment.atPosition(ChatListingFragment(), position)
    }
}
