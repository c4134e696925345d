/*
 * Lists the pages one server call returns: a subclass supplies the call, the adapter and the empty
 * text, and this class asks for the first page when its view is created with no items, then for
 * the page at the current item count whenever the last row scrolls into view. Answers are handled
 * on the main thread, appended to items and announced to the adapter; an empty page or an error
 * stops further loading.
 */
package fragments;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A tab that lists what one server call returns page by page (offset = items loaded so far), asking for the next
 * page as the end of the list comes into view, until a page comes back empty.
 */
public abstract class PagedListFragment<T> extends Fragment {

    /**
     * Kept on the fragment rather than the view, so a recreated view shows the items already
     * loaded and resumes from their count.
     */
    public final List<T> items = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView.Adapter<?> adapter;
    private TextView emptyText;
    private boolean loading;
    private boolean lastPage;

    /** The page of items that starts at this offset. */
    protected abstract Observable<BaseModel<List<T>>> page(int offset);

    protected abstract RecyclerView.Adapter<?> createAdapter(List<T> items);

    /** Shown while the list is empty. */
    protected abstract String emptyText();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paged_list, container, false);
        emptyText = view.findViewById(R.id.tvPagedListEmpty);
        RecyclerView list = view.findViewById(R.id.rvPagedList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = createAdapter(items);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    loadPage();
                }
            }
        });
        // Only an empty list loads on view creation; otherwise paging resumes by scrolling.
        if (items.isEmpty()) {
            loadPage();
        }
        return view;
    }

    private void loadPage() {
        loading = true;
        // The offset is the number of items held: with 40 loaded, the next request starts at 40.
        disposables.add(page(items.size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading = false)
                .subscribe(answer -> {
                    List<T> page = answer.getData();
                    // A null or empty page ends paging; lastPage is never reset, so once set,
                    // scrolling no longer asks.
                    lastPage = page == null || page.isEmpty();
                    if (!lastPage) {
                        int start = items.size();
                        items.addAll(page);
                        adapter.notifyItemRangeInserted(start, page.size());
                    }
                    showEmpty(emptyText());
                }, e -> {
                    // The error message replaces the empty text and shows only if nothing has
                    // loaded.
                    lastPage = true;
                    showEmpty(e.getMessage());
                }));
    }

    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending answers, which would otherwise reach the destroyed view's adapter and
        // text.
        disposables.clear();
        super.onDestroyView();
    }
}
