/*
 * Holds the state of a share-to-chat screen: a chat list paged by an inner PagingSource, a paged
 * user search, the picked users, and RxJava calls that create rooms and send messages. Each
 * network result is posted to its own LiveData on the main thread, while chatCount is a
 * BehaviorSubject updated from the paging loads. sendUserIds turns picked people into room ids,
 * which shareMessage and sendForwardMessages then use as targets. All Rx calls share one
 * CompositeDisposable, which is cleared with the view model.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ApiClient
import api.LoadingState
import com.cybenex.base.model.UserData
import com.cybenex.hechat.new_models.InternalShare
import com.cybenex.hechat.new_models.Message
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.hechat.new_models.Room
import errors.ApiException
import errors.ErrorType
import event.MessageEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import viewmodels.ApiResults
import java.net.HttpURLConnection

/**
 * InternalShareActivity's view model: the user's chats (paged), a search for people to share
 * with, the people picked, rooms for them (one POST rooms per person, in the picked order), and
 * sending the shared item or the forwarded messages into the chosen rooms.
 */
class InternalShareViewModel(application: Application) : app.interaction.InteractionViewModel(application) {

    private val selected = ArrayList<UserData>()
    private val pending = ArrayList<Message>()
    /**
     * A BehaviorSubject, so a subscriber that joins late gets the latest count at once.
     */
    private val chatCount = BehaviorSubject.create<Int>()
    private val searchUsersResult = MutableLiveData<List<UserData>>()
    private val searchError = MutableLiveData<Throwable>()
    private val chatPermissionError = MutableLiveData<Boolean>()
    private val rooms = MutableLiveData<ArrayList<Room>>()
    private val messageSent = MutableLiveData<MessageEvent>()
    private val sendResult = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()
    /**
     * Set by the last search response: true when its page came back non-empty, false after an
     * empty page or an error.
     */
    private var morePages = false

    /**
     * Built once, so every call to chatListFlow returns the same Flow.
     */
    private val chatList: Flow<PagingData<Message>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE)) { ChatListSource() }.flow

    fun chatListFlow(): Flow<PagingData<Message>> = chatList

    /** The number of chats loaded so far. */
    fun chatCount(): Observable<Int> = chatCount

    fun searchChatUsers(query: String?, page: Int) {
        disposables.add(ApiClient.getInstance().getChatAndStartedConversationList(query, page)
            .map { ApiResults.data(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                morePages = it.isNotEmpty()
                searchUsersResult.value = it
            }, {
                morePages = false
                searchError.value = ApiException(it, ErrorType.ERROR_TOAST)
            }))
    }

    fun hasMorePages(): Boolean = morePages

    fun selectedUsers(): List<UserData> = selected

    fun addUser(user: UserData) {
        selected.add(user)
    }

    fun removeUser(user: UserData) {
        // Matches by id rather than by equality, so every entry with that id is removed, including
        // one added twice.
        selected.removeAll { it.id == user.id }
    }

    /** Rooms created on this screen; the screen resets their open state when it closes. */
    fun pendingMessages(): MutableList<Message> = pending

    /** body: {"userId": [ids]}; one room per person comes back on rooms(), in the same order. */
    fun sendUserIds(body: JSONObject) {
        val ids = body.getJSONArray("userId")
        // concatMap sends one POST per person and waits for each before the next, so rooms come
        // back in the order of the ids; ids [7, 9] give two requests, with 7 first. toList emits
        // only after all of them succeed, and any failure skips the success branch, so neither
        // pending nor rooms is updated.
        disposables.add(Observable.range(0, ids.length())
            .concatMap { i ->
                val payload = JSONObject().put("userId", JSONArray().put(ids.getInt(i)))
                ApiClient.getInstance().createGroup(payload.toString().toRequestBody(JSON))
            }
            .map { ApiResults.data(it) }
            .map { result -> Room().apply { roomId = result.roomId } }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState.value = LoadingState.LOADING }
            .doFinally { loadingState.value = LoadingState.LOADING_COMPLETED }
            .subscribe({ list ->
                for (room in list) {
                    // Each new room is also recorded in pending as a Message that holds only its
                    // roomId.
                    pending.add(Message().apply { roomId = room.roomId })
                }
                rooms.value = ArrayList(list)
            }, { e ->
                if (e is HttpException && e.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    chatPermissionError.value = true
                } else {
                    errorToast.value = ApiException(e, ErrorType.ERROR_TOAST)
                }
            }))
    }

    /** Sends the shared item (type, title, link) into the chat of message.roomId. */
    fun shareMessage(share: InternalShare, message: Message) {
        // Only roomId, type, title and URL go into the outgoing record.
        val history = MessageHistory().apply {
            roomId = message.roomId
            messageType = share.type
            this.message = share.title
            mediaUrl = share.url
        }
        disposables.add(ApiClient.getInstance().sendedMessage(history)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response that reports no success and a failed request both end as
                // MESSAGE_FAILED.
                messageSent.value = if (it.isSuccess) MessageEvent.MESSAGE_SENT else MessageEvent.MESSAGE_FAILED
            }, { messageSent.value = MessageEvent.MESSAGE_FAILED }))
    }

    /** Sends every forwarded message into every chosen chat; sendResult() tells whether all went. */
    fun sendForwardMessages(messages: List<MessageHistory>, chats: List<Message>) {
        // The outer concatMap walks the chats and the inner one the messages, one request at a
        // time. With 2 chats and 3 messages, 6 requests go out, all three to the first chat before
        // the second. all emits false at the first response without success and stops the rest;
        // empty lists give true.
        disposables.add(Observable.fromIterable(chats)
            .concatMap { chat ->
                Observable.fromIterable(messages).concatMap { original ->
                    val copy = MessageHistory().apply {
                        roomId = chat.roomId
                        message = original.message
                        messageType = original.messageType
                        mediaUrl = original.mediaUrl
                    }
                    ApiClient.getInstance().sendedMessage(copy)
                }
            }
            .all { it.isSuccess }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sendResult.value = it }, { sendResult.value = false }))
    }

    fun searchUsersResult(): MutableLiveData<List<UserData>> = searchUsersResult

    fun searchError(): MutableLiveData<Throwable> = searchError

    fun chatPermissionError(): MutableLiveData<Boolean> = chatPermissionError

    fun rooms(): MutableLiveData<ArrayList<Room>> = rooms

    fun messageSent(): MutableLiveData<MessageEvent> = messageSent

    fun sendResult(): MutableLiveData<Boolean> = sendResult

    fun loadingState(): MutableLiveData<LoadingState> = loadingState

    override fun onCleared() {
        disposables.clear()
    }

    /** The chat list (chat/list) page by page, each chat as a Message of its room. */
    private inner class ChatListSource : PagingSource<Int, Message>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Message> {
            // A null key means the first load or a refresh, which starts at page 0.
            val page = params.key ?: 0
            return try {
                // The Rx call is blocked on the IO dispatcher, so the suspending load does not
                // block its caller's thread.
                val users = withContext(Dispatchers.IO) {
                    ApiResults.data(ApiClient.getInstance().getChatList(null, page).blockingFirst())
                }
                val chats = users.map { user ->
                    Message().apply {
                        roomId = user.roomId
                        userId = user.id
                        firstName = user.firstName
                        lastName = user.lastName
                        // Null name parts are dropped, so a first name "Ana" with no last name
                        // gives "Ana" and not "Ana null".
                        name = listOfNotNull(user.firstName, user.lastName).joinToString(" ")
                        image = user.profileImage
                        // A chat whose user id is 0 is marked as a group; any other id is marked
                        // as one person.
                        type = if (user.id != 0) TYPE_INDIVIDUAL else TYPE_GROUP
                    }
                }
                // Page 0 resets the count to its own size and later pages add to it; pages of 20
                // and then 12 give 32.
                chatCount.onNext((chatCount.value ?: 0).let { if (page == 0) chats.size else it + chats.size })
                // Page 0 has no previous key, and an empty page ends paging because it gives no
                // next key.
                LoadResult.Page(chats, if (page == 0) null else page - 1, if (chats.isEmpty()) null else page + 1)
            } catch (e: Exception) {
                // Any exception, including one from blockingFirst or ApiResults.data, becomes a
                // paging error result and is not thrown to the collector.
                LoadResult.Error(e)
            }
        }

        /**
         * Returning null makes every refresh start again from page 0.
         */
        override fun getRefreshKey(state: PagingState<Int, Message>): Int? = null
    }

    companion object {
        /**
         * The page size given to Pager; the requests themselves pass only a page number.
         */
        private const val PAGE_SIZE = 20
        private const val TYPE_INDIVIDUAL = "individual"
        private const val TYPE_GROUP = "group"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
