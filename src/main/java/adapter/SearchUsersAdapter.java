/*
 * Lists found people in a RecyclerView, reading the list it was given at every bind, with one
 * loading row after the last person while the footer flag is set. showLoadingFooter and clear only
 * switch that flag; neither notifies the adapter of the change. A tap on a person reports its
 * current position and entry to the ActionListener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import java.util.List;

/**
 * People found by the share screen's search, over the screen's own list, with a loading row at the
 * end while more pages may follow. A tap hands the person to the listener.
 */
public class SearchUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_USER = 0;
    private static final int TYPE_FOOTER = 1;

    public interface ActionListener {
        void onUserClick(int adapterPosition, UserData user);

        void onSearchClick();
    }

    private final ActionListener listener;
    private final List<UserData> users;
    private boolean footer;

    public SearchUsersAdapter(ActionListener listener, List<UserData> users) {
        this.listener = listener;
        this.users = users;
    }

    /** Drops the loading row; the people shown are the screen's list and stay. */
    public void clear() {
        footer = false;
    }

    public void showLoadingFooter() {
        footer = true;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 people and the footer on, positions 0 to 2 are people and position 3 is the
        // loading row.
        return position < users.size() ? TYPE_USER : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {
            };
        }
        View row = inflater.inflate(R.layout.item_pick_option, parent, false);
        // The shared pick row's check box is hidden for search results.
        row.findViewById(R.id.pick_check).setVisibility(View.GONE);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The loading row is static and needs no binding.
            return;
        }
        UserData user = users.get(position);
        ((TextView) holder.itemView.findViewById(R.id.pick_name)).setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            // The position is checked against the current list size, because the list may have
            // shrunk since binding.
            if (at != RecyclerView.NO_POSITION && at < users.size()) {
                listener.onUserClick(at, users.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The footer adds exactly one row; with an empty list and the footer on, only the loading
        // row shows.
        return users.size() + (footer ? 1 : 0);
    }
}
