package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * The text field of the rich editors: typing "@" and a name asks for people to mention (the word from the
 * "@" to the cursor is the query); a picked person's name goes into the text in bold and is kept as a
 * MentionedUser at its offset. Editing inside a mentioned name turns it back into plain text.
 */
public class RichEditText extends AppCompatEditText {

    /** Told when the mention query at the cursor changes; null when there is none. */
    public interface QueryWatcher {
        void onQueryTokenChanged(QueryToken token);
    }

    /** Marks a mentioned name in the text. */
    static final class MentionSpan extends StyleSpan {
        final MentionedUser user;

        MentionSpan(MentionedUser user) {
            super(Typeface.BOLD);
            this.user = user;
        }
    }

    private final ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();
    private QueryWatcher queryWatcher;
    private String lastQuery;
    private boolean ready;

    public RichEditText(Context context) {
        this(context, null);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.editTextStyle);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dropEditedMentions(s);
                checkQuery();
            }
        });
        ready = true;
    }

    public void setQueryWatcher(QueryWatcher queryWatcher) {
        this.queryWatcher = queryWatcher;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (ready) {
            checkQuery();
        }
    }

    /** The text as shown, mentioned names included; mention offsets refer to it. */
    public String getRawText() {
        return getText() == null ? "" : getText().toString();
    }

    /** The text with every mentioned name written as "@Name". */
    public String getPostText() {
        StringBuilder text = new StringBuilder(getRawText());
        List<MentionSpan> spans = sortedSpans();
        for (int i = spans.size() - 1; i >= 0; i--) {
            text.insert(getText().getSpanStart(spans.get(i)), '@');
        }
        return text.toString();
    }

    /** The mentions now in the text, in text order, each with its current offset. */
    public ArrayList<MentionedUser> getMentionedUsers() {
        mentionedUsers.clear();
        for (MentionSpan span : sortedSpans()) {
            span.user.setPosition(getText().getSpanStart(span));
            mentionedUsers.add(span.user);
        }
        return mentionedUsers;
    }

    /** The mentioned people as users (id and names). */
    public List<UserData> getMentionedUsersFromPostText_UserData() {
        List<UserData> users = new ArrayList<>();
        for (MentionedUser mention : getMentionedUsers()) {
            UserData user = new UserData();
            user.setId(mention.getUserId());
            user.setFirstName(mention.getFirstName());
            user.setLastName(mention.getLastName());
            users.add(user);
        }
        return users;
    }

    /** Puts the person's name in place of the query being typed (or at the cursor), as a mention. */
    public void insertMention(Person person) {
        Editable text = getText();
        int cursor = Math.max(getSelectionEnd(), 0);
        QueryToken query = currentQuery();
        int start = query == null ? cursor : cursor - query.getTokenString().length();
        MentionedUser user = new MentionedUser();
        user.setUserId(person.getId());
        user.setFirstName(person.getFirstName());
        user.setLastName(person.getLastName());
        user.setType(0);
        String name = user.getDisplayName();
        text.replace(start, cursor, name + " ");
        text.setSpan(new MentionSpan(user), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + name.length() + 1);
    }

    /** Shows a saved text and marks its mentions again: at their offset, or else where the name first stands free. */
    public void setTextWithMentions(String text, List<MentionedUser> mentions) {
        setText(text == null ? "" : text);
        if (mentions == null) {
            return;
        }
        Editable editable = getText();
        String plain = editable.toString();
        for (MentionedUser mention : mentions) {
            String name = mention.getDisplayName();
            if (name == null || name.isEmpty()) {
                continue;
            }
            int start = mention.getPosition();
            if (start < 0 || !plain.startsWith(name, start) || isMarked(start)) {
                start = plain.indexOf(name);
                while (start >= 0 && isMarked(start)) {
                    start = plain.indexOf(name, start + 1);
                }
            }
            if (start >= 0) {
                editable.setSpan(new MentionSpan(mention), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Shows a post's text with its mentions, for editing. */
    public void setRawText(SocialFeedDataModel feed) {
        setTextWithMentions(feed.getDescription(), feed.getMentionedUsers());
    }

    private boolean isMarked(int offset) {
        return getText().getSpans(offset, offset + 1, MentionSpan.class).length > 0;
    }

    private List<MentionSpan> sortedSpans() {
        Editable text = getText();
        if (text == null) {
            return new ArrayList<>();
        }
        List<MentionSpan> spans = new ArrayList<>(Arrays.asList(text.getSpans(0, text.length(), MentionSpan.class)));
        spans.sort(Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    private static void dropEditedMentions(Editable text) {
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || !text.subSequence(start, end).toString().equals(span.user.getDisplayName())) {
                text.removeSpan(span);
            }
        }
    }

    private void checkQuery() {
        QueryToken query = currentQuery();
        String queryText = query == null ? null : query.getTokenString();
        if (!Objects.equals(queryText, lastQuery)) {
            lastQuery = queryText;
            if (queryWatcher != null) {
                queryWatcher.onQueryTokenChanged(query);
            }
        }
    }

    /** The "@word" that ends at the cursor, when the "@" starts a word and is not inside a mention. */
    private QueryToken currentQuery() {
        Editable text = getText();
        int cursor = getSelectionEnd();
        if (text == null || cursor <= 0 || cursor != getSelectionStart()) {
            return null;
        }
        int at = cursor - 1;
        while (at >= 0 && text.charAt(at) != '@') {
            if (Character.isWhitespace(text.charAt(at))) {
                return null;
            }
            at--;
        }
        if (at < 0 || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))
                || text.getSpans(at, cursor, MentionSpan.class).length > 0) {
            return null;
        }
        return new QueryToken(text.subSequence(at, cursor).toString());
    }
}
