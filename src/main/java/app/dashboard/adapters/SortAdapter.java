package app.dashboard.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

/** Single-choice list of sort or filter options; a tap selects the row and applies it. */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {

    /** Told of each pick; onApply gets (sort, null) for a sort list and (null, filter) for a filter list. */
    public interface SelectionListener {
        void onItemSelected(Sort sort);

        void onApply(Sort sort, Sort filter);
    }

    private final ArrayList<Sort> sorts;
    private final boolean isSort;
    private SelectionListener listener;

    public SortAdapter(ArrayList<Sort> sorts, boolean isSort) {
        this.sorts = sorts;
        this.isSort = isSort;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public Sort getSelectedSort() {
        for (Sort sort : sorts) {
            if (sort.isSelected()) {
                return sort;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Sort sort = sorts.get(position);
        holder.text.setText(sort.getName());
        holder.text.setChecked(sort.isSelected());
        holder.itemView.setOnClickListener(v -> select(holder.getBindingAdapterPosition()));
    }

    private void select(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        for (int i = 0; i < sorts.size(); i++) {
            sorts.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
        Sort picked = sorts.get(position);
        if (listener != null) {
            listener.onItemSelected(picked);
            listener.onApply(isSort ? picked : null, isSort ? null : picked);
        }
    }

    @Override
    public int getItemCount() {
        return sorts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
