/*
 * Binds document models to rows. For each row it decides from the attachments whether it is a
 * folder, and routes taps to the folder callback or the options callback. The folder decision and
 * the model are captured at bind time, while the position is read when a row is tapped.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.contentdocument.models.DocumentListModel;

import java.util.ArrayList;
import java.util.List;

import resources.IdRes;
import resources.LayoutRes;

/**
 * Rows of a document list: a folder (no attachments) opens on tap; a document's tap or its more
 * icon asks for its options (download or open).
 */
public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentHolder> {

    /** Told of a folder tapped, or of a document whose options are asked for. */
    public interface OnItemClickListener {
        void onItemMoreClick(int position, DocumentListModel model);

        void onFolderClick(int position, DocumentListModel model);
    }

    private final OnItemClickListener listener;
    private final Activity activity;
    private List<DocumentListModel> documents = new ArrayList<>();

    public DocumentListAdapter(OnItemClickListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    /** The list is kept, not copied: the screen refills it and calls notifyDataSetChanged. */
    public void setData(List<DocumentListModel> documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    /**
     * Null or empty attachments make a folder; a model with one attachment or more is a document.
     */
    static boolean isFolder(DocumentListModel model) {
        return model.getAttachments() == null || model.getAttachments().isEmpty();
    }

    @NonNull
    @Override
    public DocumentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocumentHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentHolder holder, int position) {
        DocumentListModel model = documents.get(position);
        boolean folder = isFolder(model);
        holder.name.setText(model.getName());
        // Folders get no more icon, so they can only be opened by a row tap.
        holder.more.setVisibility(folder ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // For a document, a row tap does the same as its more icon.
            if (folder) {
                listener.onFolderClick(pos, model);
            } else {
                listener.onItemMoreClick(pos, model);
            }
        });
        holder.more.setOnClickListener(v -> listener.onItemMoreClick(holder.getBindingAdapterPosition(), model));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class DocumentHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView more;

        DocumentHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(IdRes.tvDocumentName);
            more = itemView.findViewById(IdRes.ivDocumentMore);
        }
    }
}
