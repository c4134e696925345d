/*
 * Binds a list of categories to checkable rows built from the platform's multiple-choice list
 * item. A tap flips the selected flag on the category object itself. That means the change shows
 * in the list the host passed in, and is also reported through the listener.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Category;

import java.util.ArrayList;
import java.util.List;

/** Category picker rows: a checked name per category; a tap toggles the pick and tells the listener. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    /** Told of each tap, after the category's selected flag has been toggled. */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position, Category category);
    }

    private final OnCategoryClickListener listener;
    private List<Category> categories = new ArrayList<>();

    public CategoryAdapter(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy, and does not notify the view, so the caller must
     * call a notify method afterwards. A null list would make getItemCount throw.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast holds because the root of simple_list_item_multiple_choice is a
        // CheckedTextView.
        return new Holder((CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Category category = categories.get(position);
        holder.name.setText(category.getName());
        holder.name.setChecked(category.isSelected());
        holder.name.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, because the row may have
            // moved since. NO_POSITION means the row is being removed or a layout is pending, so
            // the tap is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Category clicked = categories.get(pos);
            clicked.setSelected(!clicked.isSelected());
            // The check mark is set straight on the view instead of through a notify call, so the
            // tap does not rebind the row.
            holder.name.setChecked(clicked.isSelected());
            listener.onCategoryClick(pos, clicked);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        Holder(CheckedTextView name) {
            super(name);
            this.name = name;
        }
    }
}
