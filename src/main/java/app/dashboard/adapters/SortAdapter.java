package app.dashboard.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import listeners.SocialListener;

/** The rows of an option sheet: each option's icon and name; a tap reports the option to the listener. */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {
    private final ArrayList<Sort> options;
    private final Activity activity;
    private SocialListener listener;

    public SortAdapter(ArrayList<Sort> options, Activity activity) {
        this.options = options;
        this.activity = activity;
    }

    public void setListener(SocialListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Sort option = options.get(position);
        holder.name.setText(option.getName());
        holder.name.setCompoundDrawablesRelativeWithIntrinsicBounds(option.getIcon(), 0, 0, 0);
        holder.name.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onSortSelected(options.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
