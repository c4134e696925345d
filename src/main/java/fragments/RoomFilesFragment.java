/*
 * Lists one type of file shared in a chat room: a subclass names the type, and this class reads
 * the room id from its arguments and asks the server for PAGE_LIMIT items at the current item
 * count. It asks when its view is created and whenever the last row scrolls into view, and draws
 * each file as its name and an optional thumbnail. Answers are handled on the main thread and
 * appended to items; a short page, a null page or an error stops further loading.
 */
package fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.hechat.new_models.ChatMediaData;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One tab of a chat's media screen: the files of one type shared in the room given as
 * extra_chat_room_id, loaded page by page (offset = items loaded so far) as the list scrolls.
 */
public abstract class RoomFilesFragment extends Fragment {

    /**
     * Page size asked of the server; a shorter page is taken as the last. With 45 files the
     * offsets are 0, 20 and 40, and the 5 items at 40 end paging; with exactly 40, a request at 40
     * comes back empty and ends it.
     */
    static final int PAGE_LIMIT = 20;

    /**
     * Kept on the fragment, so a recreated view shows what was already loaded.
     */
    public final List<ChatMediaData> items = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Adapter adapter = new Adapter();
    private TextView emptyText;
    private String roomId;
    private boolean loading;
    private boolean lastPage;

    /** The file type asked for in rooms/{roomId}/{type}. */
    protected abstract String type();

    /**
     * Returns this, so a subclass instance can be created and given its arguments in one
     * expression; extra_chat_room_id is read from them when the view is created.
     */
    public RoomFilesFragment withArguments(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_files, container, false);
        roomId = requireArguments().getString("extra_chat_room_id");
        emptyText = view.findViewById(R.id.room_files_empty);
        RecyclerView list = view.findViewById(R.id.room_files_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    loadPage();
                }
            }
        });
        // Runs on every view creation; because the offset is items.size(), a recreated view asks
        // for the page after the items it already holds.
        loadPage();
        return view;
    }

    private void loadPage() {
        loading = true;
        disposables.add(ApiClient.getInstance().getMediaAndFileList(roomId, type(), items.size(), PAGE_LIMIT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading = false)
                .subscribe(answer -> {
                    List<ChatMediaData> page = answer.getData();
                    lastPage = page == null || page.size() < PAGE_LIMIT;
                    // Rows are added even from the last, short page; only an empty or null page
                    // adds nothing.
                    if (page != null && !page.isEmpty()) {
                        int start = items.size();
                        items.addAll(page);
                        adapter.notifyItemRangeInserted(start, page.size());
                    }
                    showEmpty(getString(R.string.r1_room_files_empty));
                }, e -> {
                    // An error stops scrolling from asking again.
                    lastPage = true;
                    showEmpty(e.getMessage());
                }));
    }

    /**
     * The text is always set but visible only while the list holds nothing, so after a failure
     * with items loaded the error stays hidden.
     */
    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Drops pending answers so none reach the destroyed view's empty text.
        disposables.clear();
        super.onDestroyView();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView thumb;
            final TextView name;

            Holder(View view) {
                super(view);
                thumb = view.findViewById(R.id.room_file_thumb);
                name = view.findViewById(R.id.room_file_name);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_file, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ChatMediaData item = items.get(position);
            // Falls back to the URL when the file has no name.
            holder.name.setText(TextUtils.isEmpty(item.getName()) ? item.getUrl() : item.getName());
            String thumb = item.getThumbnailUrl();
            // Rows without a thumbnail URL hide the image view; Glide loads the image only when a
            // URL is given.
            holder.thumb.setVisibility(TextUtils.isEmpty(thumb) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(thumb)) {
                Glide.with(holder.thumb).load(thumb).into(holder.thumb);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
