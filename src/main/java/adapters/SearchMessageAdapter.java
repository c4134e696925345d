/*
 * Flattens search results into one row per matching message, using two parallel lists in which
 * index i holds a message and the room it came from. addRooms appends to both lists and clear
 * empties both, so they keep the same length. Binding and taps read the same index from each list.
 * Rows reuse the file row layout with its thumbnail hidden.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.hechat.new_models.MessageHistory;

import java.util.ArrayList;
import java.util.List;

import models.SearchRoom;

/** Messages found by the chat search, each with its chat's name; a tap hands the message and its chat to the listener. */
public class SearchMessageAdapter extends RecyclerView.Adapter<SearchMessageAdapter.Holder> {

    public interface OnMessageClickListener {
        void onMessageClick(int position, MessageHistory messageHistory, SearchRoom room);
    }

    /**
     * Kept in step with rooms: each added message pushes its room at the same index.
     */
    private final List<MessageHistory> messages = new ArrayList<>();
    private final List<SearchRoom> rooms = new ArrayList<>();
    private final OnMessageClickListener listener;

    public SearchMessageAdapter(OnMessageClickListener listener) {
        this.listener = listener;
    }

    /** Adds each room's matching messages as rows. */
    public void addRooms(List<SearchRoom> found) {
        // Example: with 3 rows already shown, room A with two messages and room B with null
        // messages add rows 3 and 4, both pointing at A. The adapter then notifies an insert of 2
        // items at 3; rooms without messages add nothing, and an empty result notifies a range of
        // 0.
        int start = messages.size();
        for (SearchRoom room : found) {
            if (room.getMessages() != null) {
                for (MessageHistory message : room.getMessages()) {
                    messages.add(message);
                    rooms.add(room);
                }
            }
        }
        notifyItemRangeInserted(start, messages.size() - start);
    }

    public void clear() {
        messages.clear();
        rooms.clear();
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.room_file_thumb);
            name = view.findViewById(R.id.room_file_name);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.thumb.setVisibility(View.GONE);
        // The row text is the room name, a colon and a space, then the message text.
        holder.name.setText(rooms.get(position).getName() + ": " + messages.get(position).getMessage());
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            // Taps on a holder no longer bound to the adapter are ignored; otherwise both lists
            // are read at the tap-time position.
            if (at == RecyclerView.NO_POSITION) return;
            listener.onMessageClick(at, messages.get(at), rooms.get(at));
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
