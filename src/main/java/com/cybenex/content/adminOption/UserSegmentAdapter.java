/*
 * Lists user segments as checkable rows and uses each UserSegment's selected flag as the source of
 * the check mark. A tap reads the row's current position, flips that segment's flag, updates the
 * check mark and then tells the listener. Selection therefore lives in the caller's segment
 * objects, which the adapter changes directly.
 */
package com.cybenex.content.adminOption;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** User segment rows: a checked name per segment; a tap toggles it and tells the listener. */
public class UserSegmentAdapter extends RecyclerView.Adapter<UserSegmentAdapter.Holder> {

    /** Told of each tap, after the segment's selected flag has been toggled. */
    public interface OnItemSelectedListener {
        /**
         * isChecked is the new state after the toggle, the same value segment.isSelected() returns
         * at that point.
         */
        void onItemSelected(int position, UserSegment segment, boolean isChecked);
    }

    private final OnItemSelectedListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<UserSegment> items = new ArrayList<>();

    public UserSegmentAdapter(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and calls no notify method, so the caller
     * refreshes the adapter after swapping lists.
     */
    public void setItems(List<UserSegment> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform's simple_list_item_multiple_choice layout has a CheckedTextView as its
        // root, which this cast depends on.
        return new Holder((CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserSegment segment = items.get(position);
        holder.name.setText(segment.getName());
        // Reset on every bind because recycled holders carry the last row's check state.
        holder.name.setChecked(segment.isSelected());
        holder.name.setOnClickListener(v -> {
            // Read at click time, not captured at bind, so the right segment is hit even after the
            // list has shifted. NO_POSITION means the row is being removed, and the click is
            // dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            UserSegment clicked = items.get(pos);
            // The model flag is flipped before the view, so a later rebind shows the same state
            // the user just saw.
            clicked.setSelected(!clicked.isSelected());
            holder.name.setChecked(clicked.isSelected());
            listener.onItemSelected(pos, clicked, clicked.isSelected());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        Holder(CheckedTextView name) {
            super(name);
            this.name = name;
        }
    }
}
