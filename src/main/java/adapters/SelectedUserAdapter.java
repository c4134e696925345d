package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;

import java.util.List;

/** The colleagues picked for a recognition, as chips; tapping a chip asks the listener to remove that colleague. */
public class SelectedUserAdapter extends RecyclerView.Adapter<SelectedUserAdapter.Holder> {

    /** Told which picked colleague the user removed; the other calls are for hosts that change a pick or end the list. */
    public interface UserListener {
        void onUserRemoved(int position, UserData user);

        default void onUserUpdated(int position, UserData user) {
        }

        default void onUserListDone() {
        }
    }

    private final UserListener listener;
    private final List<UserData> users;

    public SelectedUserAdapter(UserListener listener, List<UserData> users) {
        this.listener = listener;
        this.users = users;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(parent.getContext());
        chip.setPadding(16, 8, 16, 8);
        return new Holder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserData user = users.get(position);
        holder.chip.setText(holder.chip.getContext().getString(R.string.v3_chip_remove, user.getFullName()));
        holder.chip.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onUserRemoved(at, users.get(at));
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView chip;

        Holder(TextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
