/*
 * Shows the documents picked for a post in a RecyclerView, each by its display name or, without
 * one, its file name. Tapping the name opens a dialog prefilled with that name; confirming a
 * non-blank new name reports it and the row's position to the AttachmentListener, then redraws the
 * row. Tapping the cross only reports the position. The adapter never edits the list, so storing a
 * new name, removing a document and notifying the adapter of a removal are up to the listener.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.List;

/**
 * The documents picked to attach to a post: each row shows the name the post will use; tapping the name renames it,
 * the cross removes the document. Both are left to the listener, which owns the list.
 */
public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.Holder> {

    /** Told which document the user removed or renamed. */
    public interface AttachmentListener {
        void onAttachmentDeleted(int position);

        void onAttachmentRenamed(String name, int position);
    }

    private final AttachmentListener listener;
    private final List<DocFile> documents;

    public AttachmentListAdapter(AttachmentListener listener, List<DocFile> documents) {
        this.listener = listener;
        this.documents = documents;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_attachment_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DocFile document = documents.get(position);
        holder.name.setText(nameOf(document));
        // Positions are read at tap time rather than captured at bind, so a row that has moved
        // reports where it is now.
        holder.name.setOnClickListener(v -> rename(v.getContext(), holder.getBindingAdapterPosition()));
        holder.remove.setOnClickListener(v -> listener.onAttachmentDeleted(holder.getBindingAdapterPosition()));
    }

    private void rename(Context context, int position) {
        // A row that is being removed has no position, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        EditText input = new EditText(context);
        // The dialog starts from the name the row shows now.
        input.setText(nameOf(documents.get(position)));
        new AlertDialog.Builder(context)
                .setTitle(R.string.v3_rename_attachment)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // Blank or whitespace-only input is ignored and the dialog simply closes.
                    if (!name.isEmpty()) {
                        listener.onAttachmentRenamed(name, position);
                        // The listener runs first, so the rebind shows the new name if the
                        // listener stored it in the document.
                        notifyItemChanged(position);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static String nameOf(DocFile document) {
        // An empty or null display name falls back to the file name.
        return TextUtils.isEmpty(document.getDisplayName()) ? document.getName() : document.getDisplayName();
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.v3_attachment_name);
            remove = view.findViewById(R.id.v3_attachment_remove);
        }
    }
}
