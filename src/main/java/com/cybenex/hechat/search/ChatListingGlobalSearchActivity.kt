/*
 * Runs a two-tab search screen, people and messages, in a ViewPager2, driven by a SearchView
 * placed in the toolbar menu. Text changes are debounced on a main-thread coroutine scope and then
 * passed to the fragment of whichever tab is current when the delay ends. Each tab's last
 * dispatched query is saved and put back into the SearchView when pages switch. Tapping a result
 * either opens a chat directly or asks ChatRepository or the view model for the room, and the view
 * model's LiveData opens ChatNewActivity. onCreate builds the pager and observers, but mSearchView
 * exists only after onCreateOptionsMenu, which is also where the page listener is registered.
 */
package com.cybenex.hechat.search

import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cybenex.base.model.UserData
import com.cybenex.hechat.activities.ChatNewActivity
import com.cybenex.hechat.fragments.ChatListingFragment
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.util.Utilities
import adapters.SearchMessageAdapter
import adapters.SearchUserAdapter
import mvp.MvpActivity
import fragments.ChatListingMessagesFragment
import fragments.ChatListingUserFragment
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listeners.ScreenListener
import models.SearchRoom
import adapters.ApprovalPagerAdapter
import repository.ChatRepository
import resources.MenuRes
import resources.AppStrings
import app.drawable.DrawableRes
import resources.IdRes
import resources.LayoutRes
import styling.ButtonStyler
import utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import viewmodel.ChatListingViewModel

class ChatListingGlobalSearchActivity : MvpActivity<ChatListingViewModel>(), ScreenListener,
    View.OnClickListener, SearchUserAdapter.OnUserClickListener, SearchView.OnQueryTextListener,
    SearchMessageAdapter.OnMessageClickListener {

    /**
     * Latest trimmed text from onQueryTextChange. A debounced job reads this field when it fires,
     * not a value captured at launch, so a job that fires late still sends the newest text.
     */
    private var currentQuery: String? = null
    /**
     * Written only when a debounced search runs while tab 0 is current. pageChangeListener and
     * restoreSearchQuery read it back.
     */
    private var peopleQuery: String? = null
    /**
     * Same as peopleQuery, but for tab 1, the messages tab.
     */
    private var messagesQuery: String? = null
    private lateinit var searchTabAdapter: ApprovalPagerAdapter
    /**
     * Filled from the "activity_result_request_code" extra written by launch, and 0 when that
     * extra is absent.
     */
    private var requestCode: Int = 0
    private var lastQuery: String = ""
    /**
     * Assigned in onCreateOptionsMenu. Any use before the menu is built throws, which the
     * surrounding try blocks catch.
     */
    private lateinit var mSearchView: SearchView
    private var toolbar: Toolbar? = null
    private lateinit var mViewPager: ViewPager2
    private lateinit var mTabLayout: TabLayout
    private lateinit var searchChatListingUserFragment: ChatListingUserFragment
    private lateinit var searchChatListingMessagesFragment: ChatListingMessagesFragment
    /**
     * Set on every user tap and read with !! in observeRooms and the onError fallback. A null
     * there throws inside a try and goes to handleError.
     */
    private var selectedUser: UserData? = null
    private lateinit var titleArray: Array<String>

    // debouncing keyPressEvent
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val debounceDelayMs = 800L
    /**
     * Time of the most recent onQueryTextChange. The debounced jobs compare against it to skip
     * stale keystrokes.
     */
    private var lastQueryTimeMs = 0L
    /**
     * Holds the pending getMessageByRoomId subscription so a newer tap or onDestroy can dispose
     * it.
     */
    private var roomMessagesDisposable: Disposable? = null

    private val pageChangeListener =
        object : ViewPager2.OnPageChangeCallback() {
            // Switching pages shows that tab's saved query, or clears the text and sets the tab's
            // hint. setQuery changes the text field, which can re-enter onQueryTextChange and
            // schedule a debounced search on the newly selected tab.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                try {
                    if (position == 0) {
                        if (TextUtils.isEmpty(peopleQuery).not()) {
                            mSearchView.isIconified = false
                            mSearchView.setQuery(peopleQuery, false)
                        } else {
                            mSearchView.queryHint = getString(AppStrings.search_user_to_message_chat_list_hint)
                            mSearchView.setQuery("", false)
                        }
                    } else {
                        if (TextUtils.isEmpty(messagesQuery).not()) {
                            mSearchView.isIconified = false
                            mSearchView.setQuery(messagesQuery, false)
                        } else {
                            mSearchView.queryHint = getString(AppStrings.search_message_chat_list_hint)
                            mSearchView.setQuery("", false)
                        }
                    }
                    mSearchView.setOnQueryTextListener(null)
                    mSearchView.setOnQueryTextListener(this@ChatListingGlobalSearchActivity)
                } catch (_: Exception) {
                }
            }
        }

    /**
     * Uses reflection to multiply the pager's inner RecyclerView touch slop, so a longer
     * horizontal drag is needed before a swipe starts. With the default factor 4, a slop of 16 px
     * becomes 64 px. If either field is not found, the exception leaves initViews, and the rest of
     * onCreate (theme, toolbar, observers) is skipped and handled by handleError.
     */
    private fun reduceTouchSlop(
        pager: ViewPager2,
        factor: Int = 4,
    ) {
        // Reads the pager's inner RecyclerView through the declared field "mRecyclerView".
        val rvField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        rvField.isAccessible = true
        val rv = rvField.get(pager) as RecyclerView

        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(rv) as Int

        touchSlopField.set(rv, touchSlop * factor)
    }

    private fun observeGroups() {
        // Each group-details emission becomes a Message of type "group" and opens that room in
        // ChatNewActivity.
        mViewModel.getGroupDetails().observe(this, Observer { groupDetails ->
            try {
                val message = Message()
                message.setRoomId(groupDetails.getRoomId())
                message.setType("group")
                message.setImage(groupDetails.getImage())
                message.setName(groupDetails.getName())
                ChatNewActivity.start(this, message, null)
            } catch (e: Exception) {
                handleError(e)
            }
        })
    }

    private fun observeChatPermission() {
        // The emitted value is ignored. Every emission shows the same error alert.
        mViewModel.getChatPermissionError().observe(this, Observer {
            try {
                AppUtils.showAlert(
                    this,
                    resources.getString(AppStrings.error),
                    resources.getString(AppStrings.error_chat_permission),
                )
            } catch (e: Exception) {
                handleError(e)
            }
        })
    }

    private fun observeRooms() {
        // Uses only the first room in the list plus the tapped selectedUser. An empty list throws
        // IndexOutOfBoundsException, which is caught and passed to handleError.
        mViewModel.getRooms().observe(this, Observer { roomsList ->
            try {
                val message = Message()
                message.setRoomId(roomsList[0].getRoomId())
                message.setType("individual")
                message.setUserId(selectedUser!!.getId())
                message.setFirstName(selectedUser!!.getFirstName())
                message.setLastName(selectedUser!!.getLastName())
                message.setToJid(selectedUser!!.getFirstName())
                message.setDomainName(selectedUser!!.getLastName())
                message.setImage(selectedUser!!.getProfileImage())
                message.setName(Utilities.getUserName(selectedUser!!.getFirstName(), selectedUser!!.getLastName()))
                ChatNewActivity.start(this@ChatListingGlobalSearchActivity, message, null)
            } catch (e: Exception) {
                handleError(e)
            }
        })
    }

    override fun getLayoutResId(): Int = LayoutRes.activity_chat_listing_global_search

    override fun getViewModelClass(): Class<ChatListingViewModel> = ChatListingViewModel::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory? = null

    override fun isFeatureEnabled(): Boolean = false

    override fun onRefresh() {
    }

    override fun setLoadingState(show: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initViews must run before applyTheme, because applyTheme uses the lateinit mTabLayout
        // that initViews assigns. Any exception stops the remaining steps.
        super.onCreate(savedInstanceState)
        try {
            registerBackHandler()
            readRequestCode()
            initViews()
            applyTheme()
            setupToolbar("")

            observeRooms()
            observeChatPermission()
            observeGroups()
        } catch (e: Exception) {
            handleError(e)
        }
    }

    override fun onDestroy() {
        // Cancels debounce jobs that have not fired yet, so none calls into the fragments after
        // destruction. It also drops an in-flight room lookup, so its callbacks cannot open a chat
        // afterwards.
        scope.cancel()
        roomMessagesDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuRes.menu_search, menu)
        val item: MenuItem = menu.findItem(IdRes.action_search)
        var iconDrawable = item.icon
        // Wrapping and mutate() tint this menu icon without changing other users of the same
        // drawable resource.
        iconDrawable = DrawableCompat.wrap(iconDrawable!!)
        DrawableCompat.setTint(iconDrawable.mutate(), getToolbarTextColor())
        item.icon = iconDrawable

        val searchItem = item.actionView as SearchView
        this.mSearchView = searchItem
        searchItem.queryHint = getString(AppStrings.search_user_to_message_chat_list_hint)
        searchItem.imeOptions = EditorInfo.IME_ACTION_DONE
        // With no width cap, the expanded SearchView can fill the toolbar.
        searchItem.maxWidth = Integer.MAX_VALUE
        searchItem.isIconified = false // do not iconify the widget; expand it by default
        searchItem.setOnQueryTextListener(this)

        // search button icon and color
        val closeBtn = mSearchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button)!!
        closeBtn.setImageResource(DrawableRes.ic_search)
        closeBtn.setColorFilter(getToolbarTextColor(), PorterDuff.Mode.SRC_IN)

        val queryEditext = mSearchView.findViewById<SearchView.SearchAutoComplete>(IdRes.search_src_text)
        queryEditext.setTextColor(getToolbarTextColor())
        queryEditext.setHintTextColor(ButtonStyler.withAlpha(getToolbarTextColor(), 0.7f))

        // search close btn color and alpha setup
        val searchCloseButton = mSearchView.findViewById<View>(IdRes.search_close_btn) as ImageView
        searchCloseButton.setColorFilter(getToolbarTextColor())
        searchCloseButton.alpha = 0.7f
        // Returning true tells SearchView the close was handled, so its default clear-and-collapse
        // does not happen.
        searchItem.setOnCloseListener { allowClose() }

        // Registered here rather than in onCreate because the listener dereferences mSearchView,
        // which is first assigned above.
        registerPageListener()
        // When the menu is rebuilt, this puts the current tab's saved query or hint back into the
        // new SearchView.
        restoreSearchQuery()

        return super.onCreateOptionsMenu(menu)
    }

    private fun allowClose(): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Goes through the dispatcher so the callback from registerBackHandler runs and
                // finishes the activity.
                onBackPressedDispatcher.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onChatSelected(message: Message) {
        ChatNewActivity.start(this, message, null)
    }

    override fun onItemSelected(position: Int) {
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting adds nothing. Searches start only from text changes.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        try {
            // The close button is dimmed to 0.7 alpha while the field is empty and shown at full
            // opacity once there is text.
            if (TextUtils.isEmpty(newText)) {
                (mSearchView.findViewById<View>(IdRes.search_close_btn) as ImageView).alpha = .7f
            } else {
                (mSearchView.findViewById<View>(IdRes.search_close_btn) as ImageView).alpha = 1f
            }
        } catch (e: Exception) {
            handleError(e)
        }

        // Trims every character up to and including space, which covers control characters as well
        // as blanks.
        val newQuery = newText.trim { it <= ' ' }
        currentQuery = newQuery

        // Each keystroke starts its own job, and none of them is cancelled. A job runs the search
        // only if no keystroke came in the last 300 ms of its wait. Keys at t=0 and t=600: the
        // first job wakes at 800 against a threshold of 600+300=900 and skips, while the second
        // wakes at 1400 and runs. Keys at t=0 and t=400: the first job wakes at 800 against a
        // threshold of 700 and also runs, already using the newer currentQuery.
        scope.launch {
            // wait for the debounce period
            delay(debounceDelayMs)

            // skip if the query changed again shortly before the delay ended
            if (System.currentTimeMillis() > (lastQueryTimeMs + debounceDelayMs - 500)) {
                try {
                    // The tab is read when the job fires, so a query typed on one tab searches the
                    // other if pages were switched during the wait.
                    when (mViewPager.currentItem) {
                        0 -> {
                            peopleQuery = currentQuery
                            searchChatListingUserFragment.searchUsers(currentQuery)
                        }
                        1 -> {
                            messagesQuery = currentQuery
                            searchChatListingMessagesFragment.searchMessages(currentQuery)
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        // Updated after launch, but well before the launched job resumes from its delay, so the
        // job always compares against this keystroke or a later one.
        lastQueryTimeMs = System.currentTimeMillis()
        return false
    }

    /**
     * Builds a Message from the hit's content and its room's identity fields, then opens the chat
     * positioned at that message instead of at the latest one.
     */
    override fun onMessageClick(
        position: Int,
        messageHistory: MessageHistory,
        room: SearchRoom,
    ) {
        Utilities.e("onMessageClick", "messageHistory.message:" + messageHistory.getMessage())
        val message = Message()
        message.setMessage(messageHistory.getMessage())
        message.setMessageId(messageHistory.getMessageId())
        message.setCreatedAt(messageHistory.getCreatedAt())
        message.setMessageType(messageHistory.getMessageType())

        message.setType(room.getType())
        message.setName(room.getName())
        message.setRoomId(room.getRoomId())
        message.setImage(room.getImage())
        message.setMediaUrl(messageHistory.getMediaUrl())
        message.setFirstName(room.getFirstName())
        message.setLastName(room.getLastName())
        message.setToJid(room.getFirstName())
        message.setDomainName(room.getLastName())
        message.setUserId(room.getUserId())

        ChatNewActivity.openChatAtMessage(this, message)
    }

    /**
     * With a room id, the room's message is fetched on the IO scheduler, and the result is handled
     * on the main thread. On success the chat opens. On error, the code creates a chat by user id,
     * or opens the room by room id when the user has no id. Without a room id, createChat gets
     * whichever payload fits, and failures are only printed.
     */
    override fun onUserClick(
        position: Int,
        userData: UserData,
    ) {
        selectedUser = userData

        if (!TextUtils.isEmpty(userData.getRoomId())) {
            ChatRepository.getInstance().getMessageByRoomId(this, userData.getRoomId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Message> {
                    override fun onSubscribe(d: Disposable) {
                        // Disposing the previous lookup means only the latest tap's result can
                        // open a chat.
                        roomMessagesDisposable?.dispose()
                        roomMessagesDisposable = d
                    }

                    override fun onSuccess(message: Message) {
                        ChatNewActivity.start(this@ChatListingGlobalSearchActivity, message, null)
                    }

                    override fun onError(e: Throwable) {
                        try {
                            if (selectedUser!!.getId() != null) {
                                mViewModel.createChat(buildUserPayload(selectedUser!!))
                            } else {
                                mViewModel.openRoom(buildRoomPayload(selectedUser!!))
                            }
                        } catch (ex: Exception) {
                            handleError(ex)
                        }
                    }
                })
        } else {
            try {
                if (userData.getId() != null) {
                    mViewModel.createChat(buildUserPayload(userData))
                } else {
                    mViewModel.createChat(buildRoomPayload(userData))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Produces {"roomId": <room id>}.
     */
    private fun buildRoomPayload(userData: UserData): JSONObject =
        JSONObject().apply {
            put("roomId", userData.getRoomId())
        }

    /**
     * Wraps the single user id in an array. An id of 42 gives {"userId":[42]}.
     */
    private fun buildUserPayload(userData: UserData): JSONObject =
        JSONObject().apply {
            val userArray = JSONArray().apply {
                put(userData.getId().toInt())
            }
            put("userId", userArray)
        }

    private fun initViews() {
        toolbar = findViewById(IdRes.app_bar)
        mViewPager = findViewById(IdRes.viewPager)
        mTabLayout = findViewById(IdRes.tabLayout)

        toolbar!!.setBackgroundColor(getToolbarColor())

        titleArray = arrayOf(
            resources.getString(AppStrings.chat_search_people_tab),
            resources.getString(AppStrings.chat_search_message_tab),
        )

        // Setup ViewPager with the tab adapter
        searchTabAdapter = ApprovalPagerAdapter(supportFragmentManager, lifecycle)
        // The order in which fragments are added sets the tab positions: people at 0 and messages
        // at 1. titleArray and the 0/1 branches in onQueryTextChange and pageChangeListener depend
        // on this order.
        mViewPager.setAdapter(searchTabAdapter)
        searchChatListingUserFragment = ChatListingUserFragment.newInstance(this)
        searchChatListingMessagesFragment = ChatListingMessagesFragment.newInstance(this)
        searchTabAdapter.addFragment(searchChatListingUserFragment)
        searchTabAdapter.addFragment(searchChatListingMessagesFragment)
        TabLayoutMediator(mTabLayout, mViewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        // There are only two pages, so with limit 1 neither fragment is destroyed when switching
        // tabs, and each keeps its results.
        mViewPager.offscreenPageLimit = 1 // keep fragments in memory
        reduceTouchSlop(mViewPager)
    }

    private fun configureTab(
        tab: TabLayout.Tab,
        position: Int,
    ) {
        // position comes from the mediator and matches the adapter's two pages, so it is always 0
        // or 1.
        tab.text = titleArray[position] // Tab title
    }

    private fun readRequestCode() {
        if (intent != null) {
            // The key must match the extra written in launch. Without it, the code falls back to
            // 0.
            requestCode = intent.getIntExtra("activity_result_request_code", 0)
        }
    }

    private fun registerBackHandler() {
        // The callback is enabled from the start and tied to this activity's lifecycle, so every
        // back press finishes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    finish()
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        })
    }

    private fun applyTheme() {
        // Only Resources.NotFoundException is caught here. Other exceptions go up to the catch in
        // onCreate.
        try {
            toolbar?.setBackgroundColor(getToolbarColor())
            mTabLayout.setBackgroundColor(getToolbarColor())
            mTabLayout.setTabTextColors(getToolbarTextColor(), getToolbarTextColor()) // title normal, title active
            mTabLayout.setSelectedTabIndicatorColor(getToolbarTextColor())
        } catch (e: Resources.NotFoundException) {
            handleError(e)
        }
    }

    private fun registerPageListener() {
        mViewPager.registerOnPageChangeCallback(pageChangeListener)
    }

    /**
     * Same logic as pageChangeListener, applied to whichever page is current when the menu is
     * created.
     */
    private fun restoreSearchQuery() {
        try {
            if (mViewPager.currentItem == 0) {
                if (TextUtils.isEmpty(peopleQuery).not()) {
                    mSearchView.isIconified = false
                    mSearchView.setQuery(peopleQuery, false)
                } else {
                    mSearchView.queryHint = getString(AppStrings.search_user_to_message_chat_list_hint)
                    mSearchView.setQuery("", false)
                }
            } else {
                if (TextUtils.isEmpty(messagesQuery).not()) {
                    mSearchView.isIconified = false
                    mSearchView.setQuery(messagesQuery, false)
                } else {
                    mSearchView.queryHint = getString(AppStrings.search_message_chat_list_hint)
                    mSearchView.setQuery("", false)
                }
            }
            mSearchView.setOnQueryTextListener(null)
            mSearchView.setOnQueryTextListener(this)
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * @param requestCode request code passed to this activity as an extra
         * @param mChatFragment fragment that launches the search
         */
        fun launch(
            requestCode: Int,
            mChatFragment: ChatListingFragment,
        ) {
            // The intent carries the request code that readRequestCode reads. It is started
            // through the launcher supplied by the calling fragment.
            val intent = Intent(mChatFragment.getActivity(), ChatListingGlobalSearchActivity::class.java)
            intent.putExtra("activity_result_request_code", requestCode)
            mChatFragment.getSearchLauncher().launch(intent)
        }
    }
}
