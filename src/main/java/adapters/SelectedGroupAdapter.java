/*
 * Shows each selected group as a plain TextView chip built in code, with its label followed by a
 * cross. A tapped chip's position and group go to the listener. The adapter removes nothing
 * itself; the host changes the list and notifies the adapter.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

/** The picked groups as chips; a tap on a chip tells the listener, which unpicks it. */
public class SelectedGroupAdapter extends RecyclerView.Adapter<SelectedGroupAdapter.Holder> {

    /** Told which chip was tapped. */
    public interface Listener {
        void onItemChanged(int position, UserProfileAttribute item);
    }

    private final List<UserProfileAttribute> groups;
    private final Listener listener;

    public SelectedGroupAdapter(List<UserProfileAttribute> groups, Listener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(parent.getContext());
        // Converts 8 dp of padding to pixels with the screen density, for example 16 px at density
        // 2.0; the int cast truncates any fraction.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        chip.setPadding(pad, pad, pad, pad);
        return new Holder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.chip.setText(groups.get(position).getLabel() + "  \u2715");
        holder.chip.setOnClickListener(v -> {
            // The position is taken at tap time, and a chip no longer bound to the adapter is
            // ignored.
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onItemChanged(at, groups.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView chip;

        Holder(TextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
