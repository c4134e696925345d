package com.cybenex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cybenex.base.model.UserData;

/**
 * A row of chips, one per tagged user (each chip view tagged with its user's id). Its host hears chip taps and
 * deletions through the two listeners, and removes or clears chips.
 */
public class ChipsViewNew extends LinearLayout {

    public interface TagSelectListener {
        void onTagSelected(UserData userData, int position);
    }

    public interface TagDeleteListener {
        void onTagDeleted(UserData userData, int position);
    }

    private TagSelectListener selectListener;
    private TagDeleteListener deleteListener;
    private boolean editable = true;

    public ChipsViewNew(Context context) {
        this(context, null);
    }

    public ChipsViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTagSelectListener(TagSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnTagDeleteListener(TagDeleteListener listener) {
        this.deleteListener = listener;
    }

    /** Whether chips may be deleted from the row itself. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Takes the user's chip off the row. */
    public void removeChip(UserData user) {
        View chip = findViewWithTag(user.getId());
        if (chip != null) {
            removeView(chip);
        }
    }

    public void clear() {
        removeAllViews();
    }
}
