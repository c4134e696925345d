/*
 * Shows one row per user from the caller's list, reusing the file row layout with the thumbnail
 * hidden. The name comes from Utilities.getUserName with the user's first and last name. The
 * constructor keeps the caller's list reference, so the host changes that list and notifies the
 * adapter itself.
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
import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import java.util.List;

/** People found by the chat search; a tap hands the person to the listener. */
public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.Holder> {

    public interface OnUserClickListener {
        void onUserClick(int position, UserData userData);
    }

    private final List<UserData> users;
    private final OnUserClickListener listener;

    public SearchUserAdapter(List<UserData> users, OnUserClickListener listener) {
        this.users = users;
        this.listener = listener;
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
        UserData user = users.get(position);
        holder.thumb.setVisibility(View.GONE);
        holder.name.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        // Passes the user captured when the row was bound, together with the holder's adapter
        // position read at tap time.
        holder.itemView.setOnClickListener(v -> listener.onUserClick(holder.getBindingAdapterPosition(), user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
