/*
 * Binds profile attribute options to check boxes and keeps each option's selected flag in step
 * with its box. While loadingFooter is set, one spinner row follows the options for paging.
 * Positions below options.size() are options, and the single position past them is the footer. The
 * footer view has no profileOption child, so its holder's box is null and binding skips it.
 */
package adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

/** Check boxes over a list of options (checked in the first colour, unchecked in the second); a tap toggles the option's selected flag in place. */
public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.Holder> {

    /** Told which option was toggled, and its position. */
    public interface ChoiceListener {
        void onAttributeSelected(UserProfileAttribute attribute, int position);
    }

    private final Activity activity;
    private final List<UserProfileAttribute> options;
    private final ColorStateList tint;
    private final ChoiceListener listener;

    public ChoiceAdapter(Activity activity, List<UserProfileAttribute> options, int checkedColor, int uncheckedColor, ChoiceListener listener) {
        this.activity = activity;
        this.options = options;
        // Two state sets are given: checked, and the empty set, which matches any state.
        // ColorStateList takes the first match, so a checked box gets checkedColor and every other
        // box gets uncheckedColor.
        this.tint = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedColor, uncheckedColor});
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private static final int TYPE_FOOTER = 1;
    /**
     * While set, getItemCount counts one extra row for the footer.
     */
    private boolean loadingFooter;

    /** Shows a spinner row after the options while the next page loads. */
    public void addLoadingFooter() {
        // The guard stops a second call from announcing a row that is already counted, which would
        // put the view out of step with getItemCount.
        if (!loadingFooter) {
            loadingFooter = true;
            // The footer sits right after the last option, so its position is options.size().
            notifyItemInserted(options.size());
        }
    }

    public void removeLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            notifyItemRemoved(options.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the options is the footer; 0 marks an option row.
        return position >= options.size() ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new Holder(new android.widget.ProgressBar(activity));
        }
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_profile_choice_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // This is the footer holder: the ProgressBar has no profileOption view, so findViewById
        // left box null.
        if (holder.box == null) {
            return;
        }
        UserProfileAttribute option = options.get(position);
        holder.box.setText(option.getLabel());
        holder.box.setButtonTintList(tint);
        holder.box.setChecked(option.isSelected());
        holder.box.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            // The CheckBox toggles itself before its click listener runs, so isChecked already
            // gives the new state and the option copies it.
            options.get(at).setSelected(holder.box.isChecked());
            listener.onAttributeSelected(options.get(at), at);
        });
    }

    @Override
    public int getItemCount() {
        return options.size() + (loadingFooter ? 1 : 0);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(android.view.View view) {
            super(view);
            box = view.findViewById(R.id.profileOption);
        }
    }
}
