/*
 * Runs one tab of the chat search: a subclass supplies the server call, the adapter and how
 * results are added or cleared, and this class turns search text into page requests. It fetches
 * page 0 on search() and the next page each time the list is scrolled to its end. Answers are
 * handled on the main thread; an empty page or an error ends paging until the next search, and a
 * message shows only while the adapter is empty.
 */
package fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.BaseModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One tab of the chat search: the results for the last search text, page by page (offset = page
 * index) as the list scrolls. An empty search text clears the list and asks the server nothing.
 */
public abstract class ChatSearchListFragment<T> extends Fragment {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView emptyText;
    /**
     * query starts empty and lastPage true, so nothing is fetched until search() gets non-blank
     * text.
     */
    private String query = "";
    private int page;
    private boolean loading;
    private boolean lastPage = true;

    protected abstract Observable<BaseModel<List<T>>> load(String query, int page);

    protected abstract RecyclerView.Adapter<?> adapter();

    protected abstract void addResults(List<T> results);

    protected abstract void clearResults();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_files, container, false);
        emptyText = view.findViewById(R.id.room_files_empty);
        RecyclerView list = view.findViewById(R.id.room_files_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Asks for more only when the last row is in view, no request is running and the
                // last answer was not empty.
                if (!loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= adapter().getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        return view;
    }

    /** Starts over with the results for text. */
    protected void search(String text) {
        query = text == null ? "" : text.trim();
        // Drops any request still running, so an answer for the old text cannot be added to the
        // new list.
        disposables.clear();
        loading = false;
        clearResults();
        page = 0;
        // Blank text, after trimming, counts as the last page, so neither this call nor scrolling
        // asks the server.
        lastPage = TextUtils.isEmpty(query);
        // search() may run before the view exists, while emptyText is still null.
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        if (!lastPage) {
            loadPage();
        }
    }

    private void loadPage() {
        loading = true;
        disposables.add(load(query, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading = false)
                .subscribe(answer -> {
                    List<T> results = answer.getData();
                    // The page index moves on only after a non-empty page: page 0 with rows makes
                    // the next scroll ask for page 1, and an empty or null answer ends paging.
                    lastPage = results == null || results.isEmpty();
                    if (!lastPage) {
                        page++;
                        addResults(results);
                    }
                    showEmpty(getString(R.string.r1_search_no_results));
                }, e -> {
                    // After an error, scrolling stops asking until search() is called again; the
                    // error text shows if the list is empty.
                    lastPage = true;
                    showEmpty(e.getMessage());
                }));
    }

    private void showEmpty(String text) {
        if (emptyText != null) {
            emptyText.setText(text);
            emptyText.setVisibility(adapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // clear(), unlike dispose(), leaves the container usable, so a recreated view can load
        // again.
        disposables.clear();
        super.onDestroyView();
    }
}
