/*
 * Binds a list to chip rows inflated from item_display_chip: each row shows the text the
 * subclass's nameOf returns, and a tap on the remove view hands the row's current position and
 * item to the subclass's onRemove. The adapter keeps a reference to the caller's list and never
 * changes it, so removing the item and notifying the adapter are left to whoever handles onRemove.
 */
package displayadapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import java.util.List;

/** Chips of the picked items of the display form: the name and a remove mark that tells the form. */
public abstract class ChipAdapter<T> extends RecyclerView.Adapter<ChipAdapter.Holder> {

    private final List<T> items;

    protected ChipAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String nameOf(T item);

    protected abstract void onRemove(int position, T item);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_display_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(nameOf(item));
        holder.remove.setOnClickListener(v -> {
            // The position is read when the tap happens rather than taken from bind time, because
            // earlier removals shift rows. NO_POSITION, for a row that is being removed, makes the
            // tap do nothing.
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                onRemove(at, items.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no chips, and onBindViewHolder is then never reached because the count
        // is zero.
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvChipName);
            remove = view.findViewById(R.id.ivChipRemove);
        }
    }
}
