/*
 * Adapts a list of Sort options into CheckedTextView rows built in code, in one of two modes fixed
 * by the constructor. In plain mode a tap is passed to the SocialListener with the option and its
 * position, and rows show no check mark. In choice mode rows get a radio check mark, and a tap
 * makes that option the only selected one. The SelectionListener is then told of the pick and
 * asked to apply it as a sort or a filter. The adapter works on the caller's list and changes its
 * selected flags in place.
 */
package app.dashboard.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import listeners.SocialListener;

/**
 * The rows of an option, sort or filter sheet: each option's icon and name. An option sheet reports a tap
 * to its SocialListener; a sort / filter list (FilterSortSheet) keeps one row checked and applies it.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {

    /** Told of each pick; onApply gets (sort, null) for a sort list and (null, filter) for a filter list. */
    public interface SelectionListener {
        void onItemSelected(Sort sort);

        void onApply(Sort sort, Sort filter);
    }

    private final ArrayList<Sort> options;
    private final boolean choice;
    private final boolean isSort;
    private SocialListener listener;
    private SelectionListener selectionListener;

    public SortAdapter(ArrayList<Sort> options, Activity activity) {
        this.options = options;
        this.choice = false;
        this.isSort = false;
    }

    public SortAdapter(ArrayList<Sort> options, boolean isSort) {
        this.options = options;
        this.choice = true;
        this.isSort = isSort;
    }

    public void setListener(SocialListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the first option whose selected flag is set, or null when none is.
     */
    public Sort getSelectedSort() {
        for (Sort option : options) {
            if (option.isSelected()) {
                return option;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        CheckedTextView row = new CheckedTextView(context);
        // 16dp converted to pixels: at density 2.0 this gives 32 px of horizontal padding and 16
        // px of vertical padding (padding / 2).
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (choice) {
            row.setCheckMarkDrawable(android.R.drawable.btn_radio);
        }
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Sort option = options.get(position);
        holder.name.setText(option.getName());
        holder.name.setCompoundDrawablesRelativeWithIntrinsicBounds(option.getIcon(), 0, 0, 0);
        // A row is checked only in choice mode, so options marked selected still show unchecked in
        // plain mode.
        holder.name.setChecked(choice && option.isSelected());
        holder.name.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, and NO_POSITION
            // (a row being removed) is ignored.
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (!choice) {
                if (listener != null) {
                    listener.onSortSelected(options.get(at), at);
                }
                return;
            }
            select(at);
        });
    }

    private void select(int position) {
        for (int i = 0; i < options.size(); i++) {
            // Clears every other flag so at most one option stays selected, then redraws all rows
            // to move the check mark.
            options.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
        Sort picked = options.get(position);
        if (selectionListener != null) {
            selectionListener.onItemSelected(picked);
            // onItemSelected comes first. onApply then gets the pick in one slot and null in the
            // other: with isSort true it is onApply(picked, null), with isSort false onApply(null,
            // picked).
            selectionListener.onApply(isSort ? picked : null, isSort ? null : picked);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        Holder(CheckedTextView name) {
            super(name);
            this.name = name;
        }
    }
}
