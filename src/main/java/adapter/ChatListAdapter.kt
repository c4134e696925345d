/*
 * Shows a paged list of chats in a RecyclerView. A PagingDataPresenter holds the pages, and every
 * paging event redraws the whole list. Each row shows the chat's name or, when that is empty, the
 * member's full name, plus a check box only while a selection tracker is set. A tap goes to the
 * first ChatContract found by unwrapping the row's context and toggles the chat in the tracker.
 * KeyProvider and DetailsLookup let the tracker use chats as keys, reading them with peek so that
 * selection asks for no pages.
 */
package adapter

import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.cybenex.R
import com.cybenex.hechat.new_models.Message
import com.cybenex.util.Utilities
import contract.ChatContract

/**
 * The user's chats, paged: presents the PagingData it is given (reading an item asks for the next
 * page near the end). A tap tells the screen (ChatContract) and, with a selection tracker set,
 * ticks or unticks the chat.
 */
class ChatListAdapter : RecyclerView.Adapter<ChatListAdapter.Holder>() {

    private var selectionTracker: SelectionTracker<Message>? = null

    private val presenter = object : PagingDataPresenter<Message>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<Message>) {
            // Any event rebinds every row; no per-item change is reported.
            notifyDataSetChanged()
        }
    }

    suspend fun submitData(pagingData: PagingData<Message>) {
        // Must be called from a coroutine, since collectFrom suspends.
        presenter.collectFrom(pagingData)
    }

    fun setSelectionTracker(tracker: SelectionTracker<Message>) {
        selectionTracker = tracker
    }

    /** The chat at position without asking for more pages. */
    fun peek(position: Int): Message? = presenter.peek(position)

    /**
     * Searches only the loaded snapshot, using Message equality; a chat that is not loaded gives
     * -1.
     */
    fun positionOf(message: Message): Int = presenter.snapshot().items.indexOf(message)

    override fun getItemCount(): Int = presenter.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pick_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null item is a placeholder not yet loaded, and the row keeps whatever it showed
        // before.
        val chat = presenter[position] ?: return
        holder.name.text = if (TextUtils.isEmpty(chat.name)) Utilities.getUserName(chat.firstName, chat.lastName) else chat.name
        holder.check.visibility = if (selectionTracker == null) View.GONE else View.VISIBLE
        // With no tracker, or an unselected chat, the box stays unticked.
        holder.check.isChecked = selectionTracker?.isSelected(chat) == true
        holder.itemView.setOnClickListener {
            // The position is read at tap time, because the row may have moved since it was bound.
            val at = holder.bindingAdapterPosition
            val tapped = if (at == RecyclerView.NO_POSITION) null else peek(at)
            if (tapped != null) {
                contract(holder.itemView.context)?.onChatItemClick(tapped)
                selectionTracker?.let { if (it.isSelected(tapped)) it.deselect(tapped) else it.select(tapped) }
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until one implements ChatContract; if none does, the result is
     * null and the tap only toggles selection.
     */
    private fun contract(context: Context?): ChatContract? = when (context) {
        is ChatContract -> context
        is ContextWrapper -> contract(context.baseContext)
        else -> null
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.pick_name)
        val check: CheckBox = view.findViewById(R.id.pick_check)
    }

    /** Selection keys are the chats themselves (one per room). */
    class KeyProvider(private val adapter: ChatListAdapter) : ItemKeyProvider<Message>(SCOPE_MAPPED) {
        override fun getKey(position: Int): Message? = adapter.peek(position)

        override fun getPosition(key: Message): Int = adapter.positionOf(key)
    }

    class DetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Message>() {
        override fun getItemDetails(e: MotionEvent): ItemDetails<Message>? {
            val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
            val holder = recyclerView.getChildViewHolder(view)
            val adapter = recyclerView.adapter as ChatListAdapter
            // A row that is being removed has no position, so the touch yields no details.
            val position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return null
            return object : ItemDetails<Message>() {
                override fun getPosition(): Int = position

                override fun getSelectionKey(): Message? = adapter.peek(position)
            }
        }
    }
}
