/*
 * Lets the user pick chats or users to receive an internal share or forwarded message history, or,
 * when neither extra is present, pick one user and return it as the activity result.
 * readIntentExtras sets the mode in onCreate, and initViews relies on it to decide whether to
 * build the selection tracker and to register the view model observers. Picks in the chat list
 * fill selectedMessages, picks of users without a chat fill the view model's selected users, and
 * both are named in selectedChatUserNames. The send button either posts user ids or shares and
 * forwards directly. Rooms later emitted by viewModel.rooms() become messages that are shared or
 * forwarded, and a successful send closes the screen through the back handler.
 */
package com.cybenex.hechat.activities

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.filter
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ChatListAdapter
import adapter.SearchUsersAdapter
import com.cybenex.R
import com.cybenex.base.BaseActivity
import com.cybenex.base.model.UserData
import com.cybenex.hechat.fragments.ChatListingFragment
import com.cybenex.hechat.new_models.InternalShare
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.hechat.new_models.Room
import com.cybenex.util.Utilities
import config.UserLimits
import contract.ChatContract
import errors.ErrorInfo
import errors.ErrorType
import errors.ViewStateEvent
import event.MessageEvent
import styling.ButtonStyler
import io.reactivex.Observer as RxObserver
import io.reactivex.SingleObserver as RxSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.ClickListenerWrapper
import org.json.JSONArray
import org.json.JSONObject
import app.interaction.PaginationScrollListener
import repository.ChatRepository
import api.LoadingState
import utils.AppUtils
import viewmodel.InternalShareViewModel

/**
 * The search adapter's ActionListener routes user taps to onUserClick, and View.OnClickListener
 * handles the send frame in onClick.
 */
class InternalShareActivity : BaseActivity<InternalShareViewModel>(),
    SearchView.OnQueryTextListener, View.OnClickListener, SearchUsersAdapter.ActionListener,
    ChatContract {

    /**
     * Send button. Its clicks pass through ClickListenerWrapper into onClick, which matches it by
     * identity (===).
     */
    private lateinit var sendFrame: FrameLayout

    private lateinit var searchView: SearchView


    /**
     * The same list instance is handed to SearchUsersAdapter in initViews, and observeSearchUsers
     * mutates it in place, so it must never be reassigned.
     */
    private var searchUsers: ArrayList<UserData>? = null
    private lateinit var searchUsersRecycler: RecyclerView

    private var searchUsersAdapter: SearchUsersAdapter? = null

    companion object {

        /**
         * Lives in the companion, so it is shared by every instance and outlives the activity.
         * initViews replaces it on each creation. It holds one Message per selected existing chat,
         * and in forward mode observeRooms adds room-only messages to it as well.
         */
        lateinit var selectedMessages: java.util.HashSet<Message>

        /**
         * Share mode. The extra is read by readIntentExtras. A null internalShare without the
         * forward flag opens the screen in pick mode.
         */
        fun launch(
            activity: Activity,
            internalShare: InternalShare?
        ) {
            val intent = Intent(activity, InternalShareActivity::class.java)
            intent.putExtra("extra_internal_share", internalShare)
            activity.startActivity(intent)
        }

        /**
         * Pick mode. The request code travels in the intent and is echoed back with the chosen
         * user in onUserClick.
         */
        fun launchForResult(requestCode: Int, mChatFragment: ChatListingFragment) {
            val intent = Intent(mChatFragment.requireContext(), InternalShareActivity::class.java)
            intent.putExtra("activity_result_request_code", requestCode)
            mChatFragment.activityLauncher.launch(intent)
        }

        /**
         * Forward mode. The boolean flag makes readIntentExtras also read the parcelable list
         * under the second key.
         */
        fun launchForward(
            activity: Activity, messageList: ArrayList<MessageHistory>
        ) {
            val intent = Intent(activity, InternalShareActivity::class.java)
            intent.putExtra("extra_forward", true)
            intent.putParcelableArrayListExtra("extra_forward_list", messageList)
            activity.startActivity(intent)
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * debounced search runs on that thread.
     */
    private val searchHandler = Handler()
    private val searchDelayMs = 800L

    private var lastSearchTime: Long = 0

    private var searchQuery: String? = null
    private var pageNumber = 0
    private var title = ""
    private var isForward = false
    private var forwardMessages = arrayListOf<MessageHistory>()

    /**
     * Debounced search. onQueryTextChange posts this 800 ms after stamping lastSearchTime, so the
     * check against lastSearchTime + 300 normally passes. For example, typed at t=1000, it runs
     * near t=1800, which is later than 1300. pageNumber is reset so that observeSearchUsers
     * replaces the results instead of appending.
     */
    private val searchRunnable = Runnable {
        if (System.currentTimeMillis() > lastSearchTime + searchDelayMs - 500) {
            try {
                pageNumber = 0
                viewModel.searchChatUsers(searchQuery, pageNumber)
            } catch (e: Exception) {
                logException(e)
            }
        }
    }
    /**
     * Request code from launchForResult, or 0 when absent. It is returned unchanged in the result
     * intent.
     */
    private var requestCode = 0
    private var sendLayout: RelativeLayout? = null

    private lateinit var chatListRecycler: RecyclerView
    private lateinit var chatListAdapter: ChatListAdapter
    private var chatListLoaded = false
    private var chatCountDisposable: Disposable? = null

    private var internalShare: InternalShare? = null
    /**
     * Only built in share and forward modes. onUserClick touches it only on the non-pick branch.
     */
    private lateinit var hechatListSelectionTracker: SelectionTracker<Message>


    /**
     * Keys are room ids for chats and user id strings for users picked without a room, and values
     * are display names. LinkedHashMap keeps pick order for the joined text. It is only
     * initialized in share and forward modes, which is why updateTitle checks isInitialized.
     */
    private lateinit var selectedChatUserNames: LinkedHashMap<String, String>
    private lateinit var hechatTeamroomUserName: EditText
    override fun setLoadingState(enabled: Boolean) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_internal_share
    }

    override fun onReconnected() {

    }

    override fun onRetry() {
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getViewModelClass(): Class<InternalShareViewModel> {
        return InternalShareViewModel::class.java
    }

    override fun isContentShown(): Boolean {
        return false
    }


    /**
     * Only retitles while the search view is collapsed. With three picks the title reads "3
     * Selected", and with none it goes back to the mode title.
     */
    private fun updateTitle(iconified: Boolean) {
        if (iconified && ::selectedChatUserNames.isInitialized) {
            if (selectedChatUserNames.size != 0) {
                setupToolbar(selectedChatUserNames.size.toString() + " Selected")
            } else {
                setupToolbar(title)
            }
        }
    }

    /**
     * Must run after readIntentExtras, because the selection tracker is only set up when
     * internalShare or isForward is already known. It also creates chatListAdapter, which
     * setupSelectionTracker needs.
     */
    private fun initViews() {
        selectedMessages = java.util.HashSet<Message>()
        searchUsers = arrayListOf()
        sendFrame = findViewById(R.id.flSend)
        sendLayout = findViewById(R.id.send_layout)
        hechatTeamroomUserName = findViewById(R.id.etUserName)
        chatListRecycler = findViewById(R.id.rvChatList)
        chatListAdapter = ChatListAdapter()
        chatListRecycler.adapter = chatListAdapter
        chatListRecycler.layoutManager = LinearLayoutManager(this)

        sendFrame.setOnClickListener(ClickListenerWrapper(this))


        searchUsersRecycler = findViewById(R.id.rvSearchUserList)
        searchUsersAdapter = SearchUsersAdapter(this, searchUsers)
        val layoutManager = LinearLayoutManager(this)
        searchUsersRecycler.layoutManager = layoutManager
        searchUsersRecycler.adapter = searchUsersAdapter
        // loadNextPage increments pageNumber before requesting, so the next result has a nonzero
        // page and observeSearchUsers appends it instead of clearing the list.
        searchUsersRecycler.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun onNotAtTop() {

            }

            override fun onAtTop() {

            }

            override fun onSettling() {

            }

            override fun onIdle() {

            }

            override fun loadNextPage() {
                pageNumber++
                viewModel.searchChatUsers(searchQuery, pageNumber)
            }

            override fun hasMorePages(): Boolean {
                return viewModel.hasMorePages()
            }
        })

        if (internalShare != null || isForward) {
            setupSelectionTracker()
        }

        // observeChatList suspends forever while collecting, so it gets its own coroutine and the
        // observer registrations below still run.
        lifecycleScope.launch {
            observeChatList()
        }

        observeLoadingStatus()
        observeMessageSent()
        refreshListVisibility()
        observeSearchUsers()
        observeSearchError()
        observeRooms()
        observeChatPermission()
        observeSendResult()
    }

    /**
     * startWith(0) emits 0 first, so the "search people" error view shows until the real count
     * arrives. A nonzero count swaps in the chat list and hides search results. onSubscribe
     * disposes any earlier subscription, so repeated calls from the query and error handlers leave
     * only one active.
     */
    private fun refreshListVisibility() {
        viewModel.chatCount().startWith(0).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(object : RxObserver<Int> {
                override fun onSubscribe(d: Disposable) {
                    chatCountDisposable?.dispose()
                    chatCountDisposable = d
                }

                override fun onNext(count: Int) {
                    try {
                        if (count == 0) {
                            handleError(
                                ViewStateEvent(
                                    getString(R.string.search_people_for_conversation),
                                    ErrorType.ERROR_VIEW
                                )
                            )

                        } else {
                            hideEmptyState()
                            chatListRecycler.visibility = View.VISIBLE
                            searchUsersRecycler.visibility = View.GONE
                        }
                    } catch (ex: Exception) {
                        logException(ex)
                    }
                }

                override fun onError(e: Throwable) {
                    logException(e)
                }

                override fun onComplete() {

                }
            })


    }

    /**
     * The share title is set first, and the forward title overwrites it if both extras are
     * present. In pick mode the title stays "". requestCode falls back to 0 when the extra is
     * missing.
     */
    private fun readIntentExtras() {
        if (intent != null) {
            internalShare = intent.getParcelableExtra("extra_internal_share")
        }
        requestCode = intent.getIntExtra("activity_result_request_code", 0)
        if (internalShare != null) {
            title = resources.getString(R.string.title_share_to)
        }
        if (intent != null) {
            isForward = intent.getBooleanExtra("extra_forward", false)
            if (isForward) {
                title = resources.getString(R.string.title_forward_to)
                forwardMessages =
                    intent.getParcelableArrayListExtra("extra_forward_list")!!
            }
        }
    }

    /**
     * Also reached from the home button, MESSAGE_SENT and a successful send result. Each pending
     * room is opened with false, then the list is cleared so it is not reopened, and the activity
     * finishes. An exception is logged and the activity stays open.
     */
    private fun setupBackHandler() {
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        val dataList = viewModel.pendingMessages()
                        if (dataList != null && dataList.isNotEmpty()) {
                            for (data in dataList) {
                                ChatRepository.getInstance().openRoom(
                                    application,
                                    data.roomId, false
                                )
                            }
                            dataList.clear()
                        }
                        finish()
                    } catch (ex: Exception) {
                        logException(ex)
                    }
                }
            })
    }

    /**
     * Order matters: extras set the mode and title, the back callback is registered, the toolbar
     * is titled, and only then are views and observers built. The title is applied again 200 ms
     * later. Any setup exception is only logged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        try {
            setRefreshEnabled(false)
            readIntentExtras()
            setupBackHandler()
            setupToolbar(title)

            Handler().postDelayed({
                setupToolbar(title)
            }, 200)
            initViews()
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Disposes the count subscription and drops any pending debounced search, so neither reaches
     * the view model after destruction.
     */
    override fun onDestroy() {
        chatCountDisposable?.dispose()
        searchHandler.removeCallbacks(searchRunnable)
        super.onDestroy()
    }

    /**
     * Assigns searchView, which onQueryTextChange and the selection observer use. In pick mode the
     * search field opens expanded with the keyboard forced visible. In share and forward modes it
     * keeps its default collapsed state.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        val searchItem = menu.findItem(R.id.action_search)
        var drawable = searchItem.icon
        drawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor())
        searchItem.icon = drawable


        searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search_user_to_message)


        searchView.imeOptions = EditorInfo.IME_ACTION_DONE
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(this)

        val searchIcon = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button)
        searchIcon.setImageResource(R.drawable.ic_search)
        searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN)
        val searchEditText =
            searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        searchEditText.setTextColor(getToolbarForegroundColor())
        searchEditText.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f))


        val clearImg = searchView.findViewById<ImageView>(R.id.search_close_btn)
        clearImg.setColorFilter(getToolbarForegroundColor())
        clearImg.alpha = 0.7f

        // Returning false lets the default collapse proceed. The title is refreshed so the
        // selection count shows again.
        searchView.setOnCloseListener {
            updateTitle(true)
            false
        }

        if (internalShare == null && !isForward) {
            searchView.setIconifiedByDefault(true)
            searchView.isFocusable = true
            searchView.isIconified = false

            searchView.clearFocus()
            searchView.requestFocusFromTouch()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home is routed through the back dispatcher so it opens pending rooms like the back key. The
     * super call still runs afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onConnectionRestored() {

    }


    override fun onQueryTextSubmit(s: String): Boolean {

        return false
    }

    /**
     * Every change restarts the 800 ms timer. Text is trimmed and needs at least 2 characters. For
     * example, " a " becomes "a", which is too short, while "ab " becomes "ab" and is searched.
     * Shorter text sets searchQuery to "", which the result and error observers treat as cleared.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        try {
            val searchCloseButton = searchView.findViewById<ImageView>(R.id.search_close_btn)
            searchCloseButton.alpha = if (TextUtils.isEmpty(newText)) 0.7f else 1.0f
        } catch (ex: Exception) {
            logException(ex)
        }

        var query = newText
        if (!TextUtils.isEmpty(query)) {
            // Trim leading and trailing spaces
            query = query.trim { it <= ' ' }
        }

        // query is already trimmed here, so the second trim leaves it unchanged.
        if (!TextUtils.isEmpty(query.trim { it <= ' ' }) && query.length >= 2) {


            searchQuery = query
            searchHandler.removeCallbacks(searchRunnable)
            lastSearchTime = System.currentTimeMillis()
            searchHandler.postDelayed(searchRunnable, searchDelayMs)


        } else {
            searchQuery = ""
            searchUsersRecycler.visibility = View.GONE
            refreshListVisibility()
        }
        return false
    }


    /**
     * Each emission from the permission LiveData shows an alert. The emitted Boolean value is not
     * read.
     */
    private fun observeChatPermission() {
        viewModel.chatPermissionError().observe(this,
            Observer<Boolean> {
                try {
                    AppUtils.showAlert(
                        this,
                        getString(R.string.error),
                        getString(R.string.error_chat_permission)
                    );
                } catch (ex: Exception) {
                    logException(ex)
                }
            })

    }

    /**
     * searchQuery is null before any typing, so an early error only goes to handleError. If the
     * field was cleared (""), the stale search list is hidden and the chat list check reruns.
     */
    private fun observeSearchError() {
        try {
            viewModel.searchError().observe(this, Observer<Throwable> {
                handleError(it)
                if (searchQuery != null && searchQuery!!.isEmpty()) {
                    searchUsersRecycler.visibility = View.GONE
                    refreshListVisibility()
                }
            })
        } catch (e: Exception) {
            logException(e)
        }

    }

    /**
     * Page 0 replaces searchUsers and later pages append to it. A loading footer is added while
     * the view model reports more pages. If the query was cleared while the request was in flight,
     * the results are still stored but hidden, and the chat list check reruns.
     */
    private fun observeSearchUsers() {
        viewModel.searchUsersResult().observe(this, Observer<List<UserData>> { result ->
            try {
                hideEmptyState()
                searchUsersRecycler.visibility = View.VISIBLE
                chatListRecycler.visibility = View.GONE
                searchUsersAdapter!!.clear()
                if (pageNumber == 0) {
                    searchUsers!!.clear()
                }
                searchUsers!!.addAll(result)
                if (viewModel.hasMorePages()) {
                    searchUsersAdapter!!.showLoadingFooter()
                }
                searchUsersAdapter!!.notifyDataSetChanged()
                if (searchQuery!!.isEmpty()) {
                    searchUsersRecycler.visibility = View.GONE
                    refreshListVisibility()
                }
            } catch (ex: Exception) {
                logException(ex)
            }
        })
    }

    /**
     * In forward mode each emitted room becomes a room-only Message added to selectedMessages, and
     * everything is forwarded in one call. In share mode rooms are paired by index with
     * viewModel.selectedUsers(), so rooms must be in the same order and no longer than that list.
     * Every selected existing chat is then shared as well. Exceptions are printed and logged.
     */
    private fun observeRooms() {
        try {
            viewModel.rooms().observe(this, Observer<java.util.ArrayList<Room>> { rooms ->
                try {
                    if (isForward) {
                        for (room in rooms) {
                            val message = Message()
                            message.roomId = room.roomId
                            selectedMessages.add(message)
                        }

                        viewModel.sendForwardMessages(
                            forwardMessages,
                            selectedMessages.toList()
                        )
                    } else {
                        for (i in rooms.indices) {
                            val message = Message()
                            message.roomId = rooms[i].roomId

                            // Users picked without a room are keyed by their id string in
                            // selectedChatUserNames, and users whose room lookup failed by their
                            // room id, so the display name is looked up by id, then by room id.
                            message.userName = selectedChatUserNames[viewModel.selectedUsers()[i].id.toString()]
                                ?: selectedChatUserNames[viewModel.selectedUsers()[i].roomId]
                            message.userId = viewModel.selectedUsers()[i].id.toInt()
                            message.firstName = viewModel.selectedUsers()[i].firstName
                            message.lastName = viewModel.selectedUsers()[i].lastName

                            // Room-backed messages built for picked users are marked individual
                            // and carry the share's label.
                            message.type = "individual"
                            message.shareLabel = shareTypeLabel
                            viewModel.shareMessage(internalShare!!, message)
                        }
                        for (message in selectedMessages) {
                            viewModel.shareMessage(internalShare!!, message)
                        }

                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                    logException(ignore)
                }
            })
        } catch (ex: Exception) {
            logException(ex)
        }

    }

    /**
     * Pick mode returns the tapped user with the echoed request code and closes. Otherwise a user
     * with a roomId is looked up as a stored chat message. On success, selection is toggled in the
     * tracker, whose observer updates the maps. On failure, the user is toggled in
     * selectedChatUserNames under the roomId and in the view model. A user without a roomId is
     * toggled under its id string.
     */
    override fun onUserClick(adapterPosition: Int, user: UserData) {
        try {
            if (internalShare == null && !isForward) {
                val data = Intent()
                data.putExtra("extra_user", user)
                data.putExtra("activity_result_request_code", requestCode)
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                if (!TextUtils.isEmpty(user.roomId)) {
                    ChatRepository.getInstance()
                        .getMessageByRoomId(this, user.roomId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :
                            RxSingleObserver<Message> {
                            override fun onSubscribe(d: Disposable) {

                            }

                            override fun onSuccess(message: Message) {
                                if (hechatListSelectionTracker.isSelected(message)) {
                                    hechatListSelectionTracker.deselect(message)
                                } else {
                                    hechatListSelectionTracker.select(message)
                                }
                            }

                            override fun onError(e: Throwable) {
                                try {
                                    Utilities.e("onError", "User Not found in database")
                                    if (!TextUtils.isEmpty(user.roomId)) {
                                        if (selectedChatUserNames.containsKey(user.roomId)) {
                                            selectedChatUserNames.remove(user.roomId)
                                            viewModel.removeUser(user)

                                        } else {
                                            // The display name falls back to first and last name
                                            // when userName is empty.
                                            selectedChatUserNames[user.roomId] =
                                                if (TextUtils.isEmpty(user.userName)) Utilities.getUserName(
                                                    user.firstName,
                                                    user.lastName
                                                )
                                                else user.userName
                                            viewModel.addUser(user)
                                        }
                                        updateSelectedUsersText()
                                    }
                                } catch (ex: Exception) {
                                    logException(ex)
                                }
                            }
                        })
                } else {
                    // Keyed by the id string, which observeRooms tries first when it names the
                    // message for this user.
                    if (selectedChatUserNames.containsKey(user.id.toString())) {
                        selectedChatUserNames.remove(user.id.toString())
                        viewModel.removeUser(user)

                    } else {
                        selectedChatUserNames[user.id.toString()] =
                            Utilities.getUserName(user.firstName, user.lastName)
                        viewModel.addUser(user)
                    }
                    updateSelectedUsersText()
                }
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * LOADING refreshes the theme and LOADING_COMPLETED starts tracking. Every other state is
     * ignored.
     */
    private fun handleStatus(it: LoadingState) {
        when (it) {
            LoadingState.LOADING -> {
                refreshTheme()
            }
            LoadingState.LOADING_COMPLETED -> {
                initTracking()
            }
            else -> {
            }
        }
    }

    /**
     * Names are joined in pick order. For example, {"r1":"Ann","5":"Bob"} gives "Ann, Bob". The
     * bar slides up only when it was GONE, and becomes visible at animation start so the slide is
     * seen. When the selection empties, a visible bar slides down.
     */
    private fun updateSelectedUsersText() {
        hechatTeamroomUserName.setText(
            android.text.TextUtils.join(
                ", ",
                selectedChatUserNames.values
            )
        )

        if (!selectedChatUserNames.isEmpty()) {
            if (sendLayout!!.visibility == View.GONE) {
                val animSlideUp = AnimationUtils.loadAnimation(this@InternalShareActivity, R.anim.slide_up)
                animSlideUp.setFillEnabled(true)
                animSlideUp.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        sendLayout!!.visibility = View.VISIBLE
                        sendLayout!!.bringToFront()
                    }

                    override fun onAnimationEnd(animation: Animation) {


                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                sendLayout!!.startAnimation(animSlideUp)
            }
        } else if (sendLayout!!.visibility == View.VISIBLE) {
            animateSendLayoutHide()
        }
    }

    /**
     * Applies the slide-down animation to the send bar. Visibility is only set to GONE in the end
     * callback below.
     */
    private fun animateSendLayoutHide() {
        val animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        animSlideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // GONE is set only after the slide-down finishes, so the bar stays drawn while it
                // animates out. A chat picked meanwhile keeps the bar shown.
                if (selectedChatUserNames.isEmpty()) {
                    sendLayout!!.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        sendLayout!!.startAnimation(animSlideDown)
    }

    override fun onSearchClick() {

    }

    override fun onPermissionGranted(requestCode: Int) {

    }

    /**
     * Pick mode opens the chat screen and closes this one. Share and forward modes open the room
     * with true instead.
     */
    override fun onChatItemClick(message: Message) {
        if (internalShare == null && !isForward) {
            ChatNewActivity.start(this, message, null)
            finish()
        } else {
            ChatRepository.getInstance().openRoom(this, message.roomId, true)
        }
    }

    /**
     * collectLatest abandons handling of an older page source when a new one arrives. Emissions
     * are dropped while progressBar is visible, as it is during a forward send. Hidden chats are
     * filtered out before submitting.
     */
    private suspend fun observeChatList() {
        viewModel.chatListFlow().collectLatest {
            if (it != null) {
                try {
                    if (progressBar.visibility == View.GONE) {
                        val filteredPagingData =
                            it.filter { model ->
                                !model.isHidden
                            }
                        chatListAdapter.submitData(filteredPagingData)
                        if (!chatListLoaded) {
                            hideEmptyState()
                        }
                    }
                } catch (ex: Exception) {
                    logException(ex)
                }
            }
        }
    }


    /**
     * Message objects serve as selection keys, stored as parcelables, and any row may be selected.
     * The observer keeps selectedMessages and selectedChatUserNames in step, both keyed by roomId,
     * so deselecting removes the same entries that selecting added. It needs chatListAdapter and
     * chatListRecycler from initViews.
     */
    private fun setupSelectionTracker() {
        if (internalShare != null || isForward) {
            selectedChatUserNames = LinkedHashMap()
            val keyProvider = ChatListAdapter.KeyProvider(chatListAdapter)
            val detailsLookup = ChatListAdapter.DetailsLookup(
                chatListRecycler
            )
            hechatListSelectionTracker = SelectionTracker.Builder(
                "Chat_Multiple_Selection",
                chatListRecycler, keyProvider, detailsLookup, StorageStrategy.createParcelableStorage(Message::class.java)
            ).withSelectionPredicate(SelectionPredicates.createSelectAnything<Message>())
                .build()
            chatListAdapter.setSelectionTracker(hechatListSelectionTracker)
            hechatListSelectionTracker.addObserver(object :
                SelectionTracker.SelectionObserver<Message>() {
                override fun onItemStateChanged(key: Message, selected: Boolean) {
                    try {
                        if (selected) {
                            selectedMessages.add(key)
                            selectedChatUserNames[key.roomId] =
                                if (TextUtils.isEmpty(key.userName)) Utilities.getUserName(
                                    key.firstName, key.lastName
                                ) else key.userName
                        } else {
                            selectedMessages.remove(key)
                            selectedChatUserNames.remove(key.roomId)
                        }
                        updateTitle(searchView.isIconified)
                        updateSelectedUsersText()


                    } catch (ex: Exception) {
                        logException(ex)
                    }
                }
            })
        }
    }


    /**
     * MESSAGE_SENT takes the back path, which opens pending rooms and finishes. Other events and
     * null are ignored.
     */
    private fun observeMessageSent() {
        viewModel.messageSent()
            .observe(this, Observer<MessageEvent?> { event ->
                if (event != null) {
                    try {
                        when (event) {
                            MessageEvent.MESSAGE_SENT -> onBackPressedDispatcher.onBackPressed()
                            else -> {
                            }
                        }
                    } catch (ex: Exception) {
                        logException(ex)
                    }

                }
            })
    }

    /**
     * Users with ids 5 and 9 give {"userId":[5,9]}, in selection order.
     */
    private fun buildUserIdJson(): JSONObject {
        val requestBodyJson = JSONObject()
        val userIds = JSONArray()
        for (i in viewModel.selectedUsers().indices) {
            userIds.put(viewModel.selectedUsers()[i].id.toInt())
        }
        requestBodyJson.put("userId", userIds)
        return requestBodyJson
    }

    /**
     * Offline taps only show a toast. Forward mode caps chats plus users at UserLimits.maxUsers(),
     * shows progress and disables the button until observeSendResult re-enables it. Share mode
     * caps at 20 without disabling, so 15 chats plus 6 users = 21 is refused. When users are
     * selected, only their ids are sent here, and the chats in selectedMessages are handled in
     * observeRooms once rooms arrive.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        try {
            if (v === sendFrame) {
                if (isOffline) {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.HE_CONNECTION_ERROR_MESSAGE),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (isForward) {
                    val size = selectedMessages.size + viewModel.selectedUsers().size
                    if (size <= UserLimits.maxUsers()) {
                        progressBar.visibility = View.VISIBLE
                        sendFrame.isEnabled = false
                        if (viewModel.selectedUsers().isNotEmpty()) {
                            viewModel.sendUserIds(buildUserIdJson())
                        } else {
                            viewModel.sendForwardMessages(
                                forwardMessages,
                                selectedMessages.toList()
                            )
                        }
                    } else {
                        Toast.makeText(
                            this,
                            resources.getString(R.string.max_user, UserLimits.maxUsers()),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {


                    val set = selectedMessages
                    val size = set.size + viewModel.selectedUsers().size
                    if (size <= 20) {

                        if (viewModel.selectedUsers().isNotEmpty()) {
                            viewModel.sendUserIds(buildUserIdJson())
                        } else {
                            for (message in set) {
                                viewModel.shareMessage(internalShare!!, message)
                            }
                        }

                    } else {
                        Toast.makeText(
                            this,
                            resources.getString(R.string.max_user, 20),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Case-insensitive substring checks in fixed order, and the first match wins. For example,
     * "image_content" yields "Image" because image is tested before content, and an unmatched type
     * yields "". internalShare must be non-null.
     */
    private val shareTypeLabel: String
        private get() = if (internalShare!!.type.contains("audio", true)) {
            "Audio"
        } else if (internalShare!!.type
                .contains("video", true)
        ) {
            "Video"
        } else if (internalShare!!.type
                .contains("image", true)
        ) {
            "Image"
        } else if (internalShare!!.type
                .contains("content", true)
        ) {
            "Content"
        } else if (internalShare!!.type
                .contains("socialfeed", true)
        ) {
            "Social Feed"
        } else if (internalShare!!.type
                .contains("interaction", true)
        ) {
            "Interaction"
        } else if (internalShare!!.type
                .contains("profile", true)
        ) {
            "Profile"
        } else {
            ""
        }

    /**
     * True goes through the back path to finish, and false shows a toast. The button and progress
     * bar are reset outside the try, so they recover even if handling throws.
     */
    private fun observeSendResult() {
        viewModel.sendResult()
            .observe(this, Observer<Boolean> {
                try {
                    if (it) {
                        onBackPressedDispatcher.onBackPressed()
                    } else {
                        handleError(ErrorInfo(application.resources.getString(R.string.something_went_wrong), ErrorType.ERROR_TOAST));
                    }
                } catch (ex: Exception) {
                    logException(ex)
                }
                sendFrame.isEnabled = true
                progressBar.visibility = View.GONE
            })
    }

    /**
     * Forwards each loading state to handleStatus and only logs failures.
     */
    private fun observeLoadingStatus() {
        viewModel.loadingState().observe(this, Observer<LoadingState> {
            try {
                handleStatus(it)

            } catch (ex: Exception) {
                logException(ex)
            }
        })
    }
}
