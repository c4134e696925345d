/*
 * Binds each user to a row showing a display name and an optional job title, using the colours
 * given at construction. Tap and long-press handling comes from the hosting activity: listeners
 * are attached only when the activity implements OnUserActionListener. The user list belongs to
 * the caller, and refresh redraws every row after the caller changes it.
 */
package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;

import java.util.List;

/** Rows of users (name in the primary colour, job title when asked for); taps go to the host's OnUserActionListener. */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.Holder> {

    /** What the host does with a tapped or long-pressed row. */
    public interface OnUserActionListener {
        void onUserClick(int position, UserData user);

        void onUserLongClick(int position, UserData user);

        void onEmptyStateAction();
    }

    private final Activity activity;
    private final List<UserData> users;
    private final int primaryColor;
    private final int secondaryColor;
    private final boolean showDesignation;

    public UserListAdapter(Activity activity, List<UserData> users, int primaryColor, int secondaryColor, boolean showDesignation) {
        this.activity = activity;
        this.users = users;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.showDesignation = showDesignation;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_user_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserData user = users.get(position);
        // A non-empty display name wins. Otherwise the first and last names, with nulls read as
        // empty, are joined by a space and trimmed: first "Ann" with last null gives "Ann", and
        // both null give an empty name.
        String name = !TextUtils.isEmpty(user.getDisplayName()) ? user.getDisplayName()
                : ((user.getFirstName() == null ? "" : user.getFirstName()) + " " + (user.getLastName() == null ? "" : user.getLastName())).trim();
        holder.name.setText(name);
        holder.name.setTextColor(primaryColor);
        holder.designation.setText(user.getDesignation());
        // The title shows only when it was asked for at construction and the user has a non-empty
        // one.
        holder.designation.setVisibility(showDesignation && !TextUtils.isEmpty(user.getDesignation()) ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(secondaryColor);
        // Checked on each bind; when the activity does not implement the interface, no listener is
        // set here.
        OnUserActionListener listener = activity instanceof OnUserActionListener ? (OnUserActionListener) activity : null;
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> listener.onUserClick(holder.getBindingAdapterPosition(), user));
            // Returning true consumes the long press, so a normal click does not follow it.
            holder.itemView.setOnLongClickListener(v -> {
                listener.onUserLongClick(holder.getBindingAdapterPosition(), user);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView designation;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvUserName);
            designation = itemView.findViewById(R.id.tvUserDesignation);
        }
    }
}
