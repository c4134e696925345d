/*
 * Keeps an ordered list of categories and rebuilds one TextView chip per category, stacked
 * vertically, on each refresh. Redraws come from setEditable and removeTag, so a caller that fills
 * the list through getTags still needs one of those calls before the chips appear. In editable
 * mode a chip's tap only reports its category and index to the listener, and the chip disappears
 * only when removeTag is called.
 */
package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.new_models.Category;

import java.util.ArrayList;
import java.util.List;

/** The categories picked for a post, as chips; while editable, tapping a chip asks the listener to remove it. */
public class CategoryChipsView extends LinearLayout {

    /** Told which category chip the user removed. */
    public interface OnTagDeleteListener {
        void onCategoryRemoved(Category category, int position);
    }

    private final List<Category> tags = new ArrayList<>();
    private OnTagDeleteListener listener;
    private boolean editable = true;

    public CategoryChipsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CategoryChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    /**
     * Returns the live list, not a copy, so changes made through it show only after the next
     * refresh.
     */
    public List<Category> getTags() {
        return tags;
    }

    /**
     * Removes the first equal element, as List.remove does; for an absent category the chips are
     * just redrawn.
     */
    public void removeTag(Category category) {
        tags.remove(category);
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            Category category = tags.get(i);
            // The index is captured when the chip is built; each refresh rebuilds every chip, so
            // indices match the list again after a removal.
            int position = i;
            TextView chip = new TextView(getContext());
            // These padding values are raw pixels, not dp.
            chip.setPadding(16, 8, 16, 8);
            chip.setText(editable ? getContext().getString(R.string.v3_chip_remove, category.getName()) : category.getName());
            if (editable) {
                chip.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onCategoryRemoved(category, position);
                    }
                });
            }
            addView(chip);
        }
    }
}
