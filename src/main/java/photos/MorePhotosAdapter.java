/*
 * Binds a list of picked album files to rows that load each picture with Glide. Taps on the
 * picture or on its remove button go to a MorePhotosListener. The adapter reads the list passed in
 * rather than a copy, so changes to that list appear once the adapter is notified.
 */
package photos;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.List;

/** The strip of photos chosen for a comment or post: each shows its picture and a remove button. */
public class MorePhotosAdapter extends RecyclerView.Adapter<MorePhotosAdapter.PhotoHolder> {

    /** What the strip tells its screen. */
    public interface MorePhotosListener {

        /** The remove button of the photo at this position was tapped. */
        void onMediaRemoved(int position, AlbumFile file);

        /** The photo itself was tapped. */
        default void onPhotoClick(AlbumFile file) {
        }
    }

    private final MorePhotosListener listener;
    private final List<AlbumFile> files;

    public MorePhotosAdapter(MorePhotosListener listener, List<AlbumFile> files) {
        this.listener = listener;
        this.files = files;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        AlbumFile file = files.get(position);
        // Uses the thumbnail when it has one and the full path otherwise; a null thumbnail and an
        // empty one both fall back to the path.
        String picture = !TextUtils.isEmpty(file.getThumbnailPath()) ? file.getThumbnailPath() : file.getPath();
        Glide.with(holder.photo).load(picture).centerCrop().into(holder.photo);
        holder.photo.setOnClickListener(view -> listener.onPhotoClick(file));
        holder.remove.setOnClickListener(view -> {
            // The position is read at tap time because the position from binding goes stale once
            // earlier photos are removed. NO_POSITION, meaning the row is no longer bound, makes
            // the tap do nothing.
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onMediaRemoved(at, files.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return files == null ? 0 : files.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView remove;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.ivMorePhoto);
            remove = itemView.findViewById(R.id.ivRemovePhoto);
        }
    }
}
