package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.cybenex.R;

import app.mentions.ui.SuggestionsView;

/** The one-line comment field under a post (etComment with a send button ivSend) with its mention list. */
public class RichEditorCommentView extends SuggestionsView {

    public RichEditorCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_rich_editor_comment, this, true);
        bindMentions(findViewById(R.id.etComment), (ListView) findViewById(R.id.suggestions_list));
    }
}
