/*
 * Completes a post editor after inflation: it finds the first RichEditText among its descendants,
 * adds one if the layout has none, appends a suggestion ListView below it, and binds the two so
 * mentions can be picked.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cybenex.R;

import app.mentions.ui.SuggestionsView;

/**
 * A post's text editor: the RichEditText placed inside it in the layout (or one of its own when there is
 * none) and, under it, the list of people to mention.
 */
public class RichEditorView extends SuggestionsView {

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children declared in XML exist only once inflation has finished, so the search and the setup
     * run here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RichEditText text = findEditText(this);
        if (text == null) {
            text = new RichEditText(getContext());
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ListView list = new ListView(getContext());
        list.setId(R.id.suggestions_list);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (180 * getResources().getDisplayMetrics().density)));
        bindMentions(text, list);
    }

    /**
     * Searches depth-first in child order, so the first match wins, even one nested inside an
     * earlier child group ahead of a later direct child.
     */
    private static RichEditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RichEditText) {
                return (RichEditText) child;
            }
            if (child instanceof ViewGroup) {
                RichEditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
