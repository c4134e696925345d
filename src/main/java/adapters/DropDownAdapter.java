/*
 * Binds profile options to radio buttons, each checked from its option's selected flag. A tap sets
 * only the tapped option. Nothing here clears the other options or calls refresh, so a caller that
 * wants one checked row has to do both.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

/** The options of a single-choice profile field: a tap selects the option and hands it to the listener. */
public class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.Holder> {

    /** Told which option was chosen, and its position. */
    public interface DropDownListener {
        void onAttributeSelected(UserProfileAttribute attribute, int position);
    }

    private final Activity activity;
    private final List<UserProfileAttribute> options;
    private final DropDownListener listener;

    public DropDownAdapter(Activity activity, List<UserProfileAttribute> options, DropDownListener listener) {
        this.activity = activity;
        this.options = options;
        this.listener = listener;
    }

    /**
     * Rebinds every row so the buttons match the options' flags after they change.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_profile_dropdown_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserProfileAttribute option = options.get(position);
        holder.button.setText(option.getLabel());
        holder.button.setChecked(option.isSelected());
        holder.button.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            // Taps on rows that are being removed or waiting for layout are dropped.
            if (at == RecyclerView.NO_POSITION) return;
            // The flag is always set to true, never toggled, so tapping a selected option keeps it
            // selected.
            options.get(at).setSelected(true);
            listener.onAttributeSelected(options.get(at), at);
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton button;

        Holder(android.view.View view) {
            super(view);
            button = view.findViewById(R.id.profileOption);
        }
    }
}
