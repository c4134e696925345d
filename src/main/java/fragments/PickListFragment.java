/*
 * Shows a server list to pick from: a subclass supplies the paged call, each item's id and name,
 * and where picks go, while the arguments set the mode, the items already picked, a hint and the
 * most items to pick. Items load by offset as the list scrolls and start over on each search.
 * Picks are kept by id in selected, so a row is checked whenever its id is held, whatever page or
 * search brought it. Taps deliver one item at once in PICK_SINGLE or toggle it, and Done delivers
 * all toggled picks.
 */
package fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.BaseModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A server list to pick items from, searched and paged by offset. PICK_SINGLE returns the tapped
 * item; the other modes toggle items (up to max, 0 = no limit) and return them with Done.
 * SEARCH_ONLY loads nothing until a search text is given. A list that picks nothing (picks() false)
 * only shows its items.
 */
public abstract class PickListFragment<T extends Parcelable> extends Fragment {

    protected static final String ARG_MODE = "mode";
    protected static final String ARG_SELECTED = "selected";
    protected static final String ARG_HINT = "hint";
    protected static final String ARG_MAX = "max";

    private final List<T> items = new ArrayList<>();
    /**
     * Keyed by idOf; LinkedHashMap keeps insertion order, so Done delivers preselected items first
     * and the rest in the order they were picked.
     */
    private final Map<Integer, T> selected = new LinkedHashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Adapter adapter = new Adapter();
    /**
     * The name of the mode enum given to args(), compared as text with PICK_SINGLE and
     * SEARCH_ONLY.
     */
    private String mode;
    private int max;
    private String search = "";
    private boolean loading;
    private boolean lastPage;
    /**
     * onCreateView runs again whenever the view is recreated; this flag merges the preselected
     * arguments only the first time, so items the user unpicked do not come back.
     */
    private boolean preselectedApplied;

    protected static Bundle args(Enum<?> mode, ArrayList<? extends Parcelable> selected, String hint, int max) {
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.name());
        args.putParcelableArrayList(ARG_SELECTED, selected);
        args.putString(ARG_HINT, hint);
        args.putInt(ARG_MAX, max);
        return args;
    }

    /** The page of items at offset whose name contains search (all for an empty search). */
    protected abstract Observable<BaseModel<List<T>>> load(String search, int offset);

    protected abstract int idOf(T item);

    protected abstract String nameOf(T item);

    protected abstract void deliver(ArrayList<T> picked);

    /** Whether taps pick items. */
    protected boolean picks() {
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_list, container, false);
        Bundle args = requireArguments();
        mode = args.getString(ARG_MODE);
        max = args.getInt(ARG_MAX);
        ArrayList<T> preselected = args.getParcelableArrayList(ARG_SELECTED);
        if (preselected != null && !preselectedApplied) {
            preselectedApplied = true;
            for (T item : preselected) {
                selected.put(idOf(item), item);
            }
        }
        TextView hint = view.findViewById(R.id.pick_hint);
        hint.setText(args.getString(ARG_HINT));
        hint.setVisibility(TextUtils.isEmpty(args.getString(ARG_HINT)) ? View.GONE : View.VISIBLE);
        Button done = view.findViewById(R.id.pick_done);
        // Done appears only in toggling modes of a list that picks.
        done.setVisibility("PICK_SINGLE".equals(mode) || !picks() ? View.GONE : View.VISIBLE);
        done.setOnClickListener(v -> deliver(new ArrayList<>(selected.values())));
        RecyclerView list = view.findViewById(R.id.pick_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // In SEARCH_ONLY with no search text, scrolling loads nothing, matching the
                // initial state.
                if (!loading && !lastPage && (!search.isEmpty() || !"SEARCH_ONLY".equals(mode))
                        && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    loadPage();
                }
            }
        });
        // SEARCH_ONLY waits for search(); other modes load the unfiltered first page now.
        if (!"SEARCH_ONLY".equals(mode)) {
            loadPage();
        }
        return view;
    }

    /** Starts over with the items matching text. */
    public void search(String text) {
        search = text == null ? "" : text.trim();
        // Cancels the running request so its page cannot be appended to the new results; the
        // offset then restarts at 0 because items is emptied.
        disposables.clear();
        items.clear();
        adapter.notifyDataSetChanged();
        // A new search may page again even after the old one reached its end.
        lastPage = false;
        if (!search.isEmpty() || !"SEARCH_ONLY".equals(mode)) {
            loadPage();
        }
    }

    private void loadPage() {
        loading = true;
        // The offset is the item count: with 25 items held, the next page starts at 25.
        disposables.add(load(search, items.size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading = false)
                .subscribe(answer -> {
                    List<T> page = answer.getData();
                    // A null or empty page stops paging until the next search.
                    lastPage = page == null || page.isEmpty();
                    if (!lastPage) {
                        int start = items.size();
                        items.addAll(page);
                        adapter.notifyItemRangeInserted(start, page.size());
                    }
                }, e -> {
                    lastPage = true;
                    // The error goes into the hint view, made visible even when no hint was given;
                    // without a view it is dropped and only lastPage is set.
                    if (getView() != null) {
                        TextView hint = getView().findViewById(R.id.pick_hint);
                        hint.setText(e.getMessage());
                        hint.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void onTap(T item) {
        int id = idOf(item);
        // A list that picks nothing ignores taps and redraws nothing.
        if (!picks()) {
            return;
        } else if ("PICK_SINGLE".equals(mode)) {
            // PICK_SINGLE delivers just the tapped item at once and leaves selected unchanged.
            ArrayList<T> picked = new ArrayList<>();
            picked.add(item);
            deliver(picked);
        } else if (selected.remove(id) == null && (max <= 0 || selected.size() < max)) {
            selected.put(id, item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending answers along with the view; clear() keeps the container usable for the
        // next view.
        disposables.clear();
        super.onDestroyView();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final CheckBox check;

            Holder(View view) {
                super(view);
                name = view.findViewById(R.id.pick_name);
                check = view.findViewById(R.id.pick_check);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            T item = items.get(position);
            holder.name.setText(nameOf(item));
            // Checked by id, so a preselected item shows as checked even when the server returns a
            // different object for it.
            holder.check.setChecked(selected.containsKey(idOf(item)));
            holder.check.setVisibility(picks() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> onTap(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
