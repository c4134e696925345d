/*
 * Lists a content's attachments by name in a RecyclerView. Tapping a row asks the system to view
 * the attachment's URL. The download icon appears only when downloads are allowed and not hidden,
 * and it queues the file with the system DownloadManager. The adapter keeps the list it was given
 * and reads it at each bind.
 */
package adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.Attachment;

import java.util.List;

/** A content's attachments: a tap opens one; the download icon saves it when downloads are allowed. */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {

    private final Activity activity;
    private final List<Attachment> attachments;
    private final boolean downloadable;
    private final boolean hideExtra;

    /** hideExtra hides the download icon (preview screens), whatever downloadable says. */
    public AttachmentAdapter(Activity activity, List<Attachment> attachments, boolean downloadable, boolean hideExtra) {
        this.activity = activity;
        this.attachments = attachments;
        this.downloadable = downloadable;
        this.hideExtra = hideExtra;
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentHolder(LayoutInflater.from(activity).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        holder.name.setText(attachment.getName());
        // The icon is visible only when downloadable is true and hideExtra is false.
        holder.download.setVisibility(downloadable && !hideExtra ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getUrl()))));
        // The listener is set even while the icon is hidden, but a GONE view receives no taps.
        holder.download.setOnClickListener(v -> download(attachment));
    }

    private void download(Attachment attachment) {
        // The file goes to the public Downloads directory under the attachment's name, with a
        // notification that stays after the download completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachment.getUrl()))
                .setTitle(attachment.getName())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.getName());
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called with it.
        return attachments == null ? 0 : attachments.size();
    }

    static class AttachmentHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView download;

        AttachmentHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvAttachmentName);
            download = itemView.findViewById(R.id.ivAttachmentDownload);
        }
    }
}
