package fl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.List;

/** The picked documents of the attachment picker, each with its checked mark; a tap is reported to the listener. */
public class AttachmentSelectionAdapter extends RecyclerView.Adapter<AttachmentSelectionAdapter.DocHolder> {

    /** Receives the tapped row's view and position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    private final List<DocFile> docFiles;
    private OnItemClickListener listener;

    public AttachmentSelectionAdapter(Activity activity, List<DocFile> docFiles) {
        this.activity = activity;
        this.docFiles = docFiles;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DocHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocHolder(LayoutInflater.from(activity).inflate(R.layout.item_attachment_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(DocHolder holder, int position) {
        DocFile docFile = docFiles.get(position);
        holder.name.setText(docFile.getName());
        holder.checked.setChecked(docFile.isChecked());
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (listener != null && current != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return docFiles == null ? 0 : docFiles.size();
    }

    static class DocHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox checked;

        DocHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvDocName);
            checked = itemView.findViewById(R.id.cbDocChecked);
        }
    }
}
