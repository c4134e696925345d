/*
 * Shows each template as a CheckedTextView whose check mark follows template.isSelected. The order
 * of the constructor arguments sets the mode. In multi mode, a tap flips the model's flag, redraws
 * that row and sends the full selection. In single mode, a tap is passed on without changing any
 * state.
 */
package app.content.adapters;

import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.RecognitionTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognition types as checkable rows. Built with (listener, list) a tap toggles one and reports all selected ones
 * (onTemplatesChanged); built with (list, listener) a tap reports the one tapped (onTemplateSelected).
 */
public class RecognitionTypeAdapter extends RecyclerView.Adapter<RecognitionTypeAdapter.Holder> {

    /**
     * Both methods have empty defaults, so a caller implements only the one its mode calls.
     */
    public interface Listener {
        default void onTemplatesChanged(List<RecognitionTemplate> selected) {
        }

        default void onTemplateSelected(RecognitionTemplate template) {
        }
    }

    private final Listener listener;
    private final List<RecognitionTemplate> templates;
    /**
     * Fixed by the constructor used and never changed.
     */
    private final boolean singlePick;

    public RecognitionTypeAdapter(Listener listener, List<RecognitionTemplate> templates) {
        this.listener = listener;
        this.templates = templates;
        this.singlePick = false;
    }

    /**
     * In this mode the adapter never changes isSelected, so the caller decides what shows as
     * checked.
     */
    public RecognitionTypeAdapter(List<RecognitionTemplate> templates, Listener listener) {
        this.listener = listener;
        this.templates = templates;
        this.singlePick = true;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code. The check mark is the theme's multiple-choice indicator, and the
        // TypedArray is recycled once it has been read.
        CheckedTextView row = new CheckedTextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedArray indicator = parent.getContext().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
        row.setCheckMarkDrawable(indicator.getDrawable(0));
        indicator.recycle();
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecognitionTemplate template = templates.get(position);
        holder.row.setText(template.getName());
        // The check state always comes from the model, so a rebind shows whatever isSelected
        // holds.
        holder.row.setChecked(template.isSelected());
        holder.row.setOnClickListener(v -> {
            // Single pick reports the tapped template and returns before any toggle.
            if (singlePick) {
                listener.onTemplateSelected(template);
                return;
            }
            // Flips the tapped template, then collects every selected template in list order. With
            // A selected, tapping C reports [A, C], and tapping A again reports [].
            template.setSelected(!template.isSelected());
            notifyItemChanged(holder.getBindingAdapterPosition());
            List<RecognitionTemplate> selected = new ArrayList<>();
            for (RecognitionTemplate t : templates) {
                if (t.isSelected()) {
                    selected.add(t);
                }
            }
            listener.onTemplatesChanged(selected);
        });
    }

    @Override
    public int getItemCount() {
        // templates must not be null.
        return templates.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView row;

        Holder(CheckedTextView row) {
            super(row);
            this.row = row;
        }
    }
}
