/*
 * Supplies the people tab of the chat search: ChatSearchListFragment drives queries and paging,
 * and this class keeps the found users in its own list, which the SearchUserAdapter reads,
 * announcing each change to it.
 */
package fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;

import java.util.ArrayList;
import java.util.List;

import adapters.SearchUserAdapter;
import api.ApiClient;
import io.reactivex.Observable;

/** The chat search's people tab: people to chat with whose name matches the search (chat/user). */
public class ChatListingUserFragment extends ChatSearchListFragment<UserData> {

    /**
     * The adapter is given this same list in newInstance, so every change here must be followed by
     * a notify call.
     */
    public final List<UserData> users = new ArrayList<>();
    private SearchUserAdapter adapter;

    public static ChatListingUserFragment newInstance(SearchUserAdapter.OnUserClickListener listener) {
        ChatListingUserFragment fragment = new ChatListingUserFragment();
        fragment.adapter = new SearchUserAdapter(fragment.users, listener);
        return fragment;
    }

    public void searchUsers(String query) {
        search(query);
    }

    @Override
    protected Observable<BaseModel<List<UserData>>> load(String query, int page) {
        return ApiClient.getInstance().getChatAndStartedConversationList(query, page);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        return adapter;
    }

    @Override
    protected void addResults(List<UserData> results) {
        // Notifies only the appended range: with 10 users held and 5 arriving, rows 10 to 14 are
        // inserted.
        int start = users.size();
        users.addAll(results);
        adapter.notifyItemRangeInserted(start, results.size());
    }

    @Override
    protected void clearResults() {
        // A full refresh, as every row is removed at once.
        users.clear();
        adapter.notifyDataSetChanged();
    }
}
