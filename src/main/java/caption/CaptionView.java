/*
 * Wires the caption screen's views, found by id in the activity, to a CaptionCallback that stores
 * the caption of each page. The back and delete buttons call the callback directly; send first
 * saves the current page's caption, then finishes. Typing an @ token cancels any earlier lookup
 * and starts a server search whose users fill a name list; tapping a name inserts a mention and
 * hides the list. A page change made by the user saves the caption of the page left and asks the
 * callback to select the new one. The initializing and moving flags keep page changes made by the
 * code from doing so.
 */
package caption;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import callbacks.CaptionCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The caption screen's controls over its pager: the title bar (back, delete, send), the caption field
 * with @mentions of people found by name, and the page changes, which save the caption of the page
 * left and load the one shown.
 */
public class CaptionView<T> {

    private final Activity activity;
    private final CaptionCallback callback;
    private final Toolbar toolbar;
    private final RichEditText captionEditText;
    private final LinearLayout captionLayout;
    private final ListView suggestions;
    private final ViewPager viewPager;
    /**
     * Users from the latest lookup, in the same order as the rows of suggestionNames, so a tapped
     * row index picks its user.
     */
    private final List<UserData> found = new ArrayList<>();
    private final ArrayAdapter<String> suggestionNames;
    private GroupDetails groupDetails;
    /**
     * The lookup in flight; it is disposed before each new query so an older answer cannot replace
     * the names of a newer one.
     */
    private Disposable search;
    private boolean initializing;
    /**
     * True only while setCurrentPosition's own setCurrentItem call runs.
     */
    private boolean moving;
    /**
     * Page whose caption the field belongs to; set only through setCurrentPosition and read when a
     * caption is saved on a page change or on send.
     */
    private int currentPosition;

    public CaptionView(Activity activity, Widget widget, CaptionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        toolbar = activity.findViewById(R.id.caption_toolbar);
        captionEditText = activity.findViewById(R.id.caption_edit_text);
        captionLayout = activity.findViewById(R.id.caption_layout);
        suggestions = activity.findViewById(R.id.caption_suggestions);
        viewPager = activity.findViewById(R.id.view_pager);
        if (widget != null && widget.getTitle() != null) {
            toolbar.setTitle(widget.getTitle());
        }
        activity.findViewById(R.id.caption_back).setOnClickListener(v -> callback.dismissActivity());
        activity.findViewById(R.id.caption_delete).setOnClickListener(v -> callback.delete());
        // Saving first makes sure text still in the field reaches the current page before the
        // result is returned.
        activity.findViewById(R.id.caption_send).setOnClickListener(v -> {
            callback.saveCurrentCaption(currentPosition);
            callback.finishWithResult();
        });
        captionEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                callback.onCaptionFocused();
            }
        });
        suggestionNames = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        suggestions.setAdapter(suggestionNames);
        suggestions.setOnItemClickListener((parent, view, position, id) -> {
            UserData user = found.get(position);
            captionEditText.insertMention(new Person(user.getFirstName(), user.getLastName(), user.getId(), user.getProfileImage()));
            // An empty list clears the rows and hides the suggestions once the mention is
            // inserted.
            showSuggestions(new ArrayList<>());
        });
        captionEditText.setQueryWatcher(token -> {
            if (search != null) {
                search.dispose();
            }
            // The leading @ is stripped, e.g. "@ann" searches for "ann"; a null token or a bare
            // "@" gives an empty name, which only clears the suggestions.
            String name = token == null ? "" : token.getTokenString().replaceFirst("^@", "");
            if (name.isEmpty()) {
                showSuggestions(new ArrayList<>());
                return;
            }
            // The answer's data replaces the suggestions on the main thread; an error is only
            // logged and leaves the earlier list shown.
            search = ApiClient.getInstance().getChatAndStartedConversationList(name, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(answer -> showSuggestions(answer.getData()), Utilities::Log);
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPosition still names the page being left at this point, so its caption is
                // saved before the new page is selected.
                if (!initializing && !moving) {
                    callback.saveCurrentCaption(currentPosition);
                    callback.selectPage(position);
                }
            }
        });
    }

    /**
     * Both lists are rebuilt together to keep their indexes aligned; null counts as no results,
     * and the list is visible only when at least one user was found.
     */
    private void showSuggestions(List<UserData> users) {
        found.clear();
        suggestionNames.clear();
        if (users != null) {
            found.addAll(users);
            for (UserData user : users) {
                suggestionNames.add(Utilities.getUserName(user.getFirstName(), user.getLastName()));
            }
        }
        suggestions.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Caption field shown when captions are allowed (allowEdit is for editing the files themselves, which this view does not offer). */
    public void configure(boolean allowCaption, boolean allowEdit) {
        captionLayout.setVisibility(allowCaption ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarColor(int color) {
        // A colour of 0 leaves the toolbar's colour as it is.
        if (color != 0) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void setStatusBarColor(int color) {
        if (color != 0) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** While true, page changes (the adapter being attached) are not taken as the user's. */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    /** The chat group the files go to (null outside a group chat). */
    public void setGroupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
    }

    public GroupDetails getGroupDetails() {
        return groupDetails;
    }

    public RichEditText getCaptionEditText() {
        return captionEditText;
    }

    public LinearLayout getCaptionLayout() {
        return captionLayout;
    }

    /** Shows the page at position. */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        // The moving flag is raised around setCurrentItem because the page listener fires during
        // that call and would otherwise save and select again; if the pager already shows the
        // position, nothing moves.
        if (viewPager.getCurrentItem() != position) {
            moving = true;
            viewPager.setCurrentItem(position, false);
            moving = false;
        }
    }

    /** Hands the caption field's text as shown and its mentions to the page at position. */
    public void saveCaption(int position, DocFile file) {
        // The mentions are handed over in a new list, separate from the one the field returned.
        callback.setRawCaption(position, captionEditText.getRawText());
        callback.setMentionedUsers(position, new ArrayList<>(captionEditText.getMentionedUsers()));
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }
}
