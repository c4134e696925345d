package app.mentions.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.ArrayList;

import app.mentions.data.PeopleSuggestionAdapter;
import app.mentions.suggestions.SuggestionsBuilder;
import clicks.ClickListener;
import mentions.MentionListener;

/**
 * A rich editor with a mention list: a query typed in its RichEditText goes to the query receiver, the people
 * found come back through onReceiveSuggestionsResult and show in the list (ordered by the suggestions builder),
 * and a tapped person is put into the text as a mention.
 */
public abstract class SuggestionsView extends LinearLayout implements RichEditText.QueryWatcher {

    private RichEditText mentionText;
    private ListView suggestionsList;
    private ClickListener queryTokenReceiver;
    private SuggestionsBuilder suggestionsBuilder;
    private MentionListener userInsertListener;
    private QueryToken currentQuery;

    protected SuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Joins the editor's text field and suggestion list; subclasses call it once both exist. */
    protected void bindMentions(RichEditText text, ListView list) {
        mentionText = text;
        suggestionsList = list;
        suggestionsList.setVisibility(GONE);
        text.setQueryWatcher(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            mentionText.insertMention((Person) parent.getItemAtPosition(position));
            suggestionsList.setVisibility(GONE);
            if (userInsertListener != null) {
                userInsertListener.onUserInserted();
            }
        });
    }

    public void setQueryTokenReceiver(ClickListener queryTokenReceiver) {
        this.queryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsListBuilder(SuggestionsBuilder suggestionsBuilder) {
        this.suggestionsBuilder = suggestionsBuilder;
    }

    public void setUserInsertListener(MentionListener userInsertListener) {
        this.userInsertListener = userInsertListener;
    }

    @Override
    public void onQueryTokenChanged(QueryToken token) {
        currentQuery = token;
        if (token == null) {
            suggestionsList.setVisibility(GONE);
        } else if (queryTokenReceiver != null) {
            queryTokenReceiver.onQueryReceived(token);
        }
    }

    /** Shows the people found for the query still being typed; results of an older query are ignored. */
    public void onReceiveSuggestionsResult(PeopleSuggestionAdapter result, String bucket) {
        if (result == null || result.getQueryToken() == null || currentQuery == null
                || !currentQuery.getTokenString().equals(result.getQueryToken().getTokenString())) {
            return;
        }
        if (suggestionsBuilder != null) {
            result.setPeople(suggestionsBuilder.buildSuggestions(new ArrayList<>(result.getPeople()),
                    currentQuery.getTokenString().substring(1)));
        }
        // A next page of the same query keeps the list where it was scrolled to.
        boolean samePage = suggestionsList.getAdapter() instanceof PeopleSuggestionAdapter
                && currentQuery.getTokenString().equals(
                ((PeopleSuggestionAdapter) suggestionsList.getAdapter()).getQueryToken().getTokenString());
        int first = suggestionsList.getFirstVisiblePosition();
        suggestionsList.setAdapter(result);
        if (samePage) {
            suggestionsList.setSelection(first);
        }
        suggestionsList.setVisibility(result.getCount() > 0 ? VISIBLE : GONE);
    }
}
