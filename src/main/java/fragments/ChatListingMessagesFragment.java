/*
 * Supplies the messages tab of the chat search: it plugs the server's message search into
 * ChatSearchListFragment, which owns the query, paging and empty text, and keeps the returned
 * rooms in a SearchMessageAdapter.
 */
package fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseModel;

import java.util.List;

import adapters.SearchMessageAdapter;
import api.ApiClient;
import io.reactivex.Observable;
import models.SearchRoom;

/** The chat search's messages tab: the user's chats with their messages that contain the search text. */
public class ChatListingMessagesFragment extends ChatSearchListFragment<SearchRoom> {

    private SearchMessageAdapter adapter;

    /**
     * The adapter, and with it the click listener, is set only on instances built here; the base
     * class asks for it when the view is created.
     */
    public static ChatListingMessagesFragment newInstance(SearchMessageAdapter.OnMessageClickListener listener) {
        ChatListingMessagesFragment fragment = new ChatListingMessagesFragment();
        fragment.adapter = new SearchMessageAdapter(listener);
        return fragment;
    }

    public void searchMessages(String query) {
        search(query);
    }

    /**
     * page is the base class's page index (0, 1, 2 and so on), not an item offset.
     */
    @Override
    protected Observable<BaseModel<List<SearchRoom>>> load(String query, int page) {
        return ApiClient.getInstance().searchMessages(query, page);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        return adapter;
    }

    @Override
    protected void addResults(List<SearchRoom> results) {
        adapter.addRooms(results);
    }

    @Override
    protected void clearResults() {
        adapter.clear();
    }
}
