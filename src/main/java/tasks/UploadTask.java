package tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets the picked files ready to hand back, on a background thread: numbers them in order and gives
 * each video its length and a thumbnail. In edit mode, files already uploaded and not edited are kept as
 * they are.
 */
public class UploadTask {

    /** Receives the prepared files on the main thread. */
    public interface Callback {
        void processSelection(ArrayList<AlbumFile> files);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final ArrayList<AlbumFile> files;
    private final boolean editMode;
    private final Callback callback;

    public UploadTask(Context context, ArrayList<AlbumFile> files, boolean editMode, Callback callback) {
        this.context = context.getApplicationContext();
        this.files = new ArrayList<>(files);
        this.editMode = editMode;
        this.callback = callback;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            for (int i = 0; i < files.size(); i++) {
                AlbumFile file = files.get(i);
                file.setIndex(i);
                file.setPosition(i + 1);
                boolean uploaded = editMode && file.getMediaId() > 0 && !file.isEdited();
                if (!uploaded && file.getMediaType() == 2) {
                    prepareVideo(file);
                }
            }
            main.post(() -> callback.processSelection(files));
        });
    }

    private void prepareVideo(AlbumFile file) {
        if (file.getDuration() <= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                file.setDuration(duration == null ? 0 : Long.parseLong(duration));
            } catch (RuntimeException ignored) {
                // not a readable video: left without a length
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // nothing to release
                }
            }
        }
        if (file.getThumbnailPath() == null) {
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumbnail != null) {
                File target = new File(context.getCacheDir(), "thumb_" + new File(file.getPath()).getName() + ".jpg");
                try (OutputStream out = new FileOutputStream(target)) {
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    file.setThumbnailPath(target.getAbsolutePath());
                } catch (IOException ignored) {
                    // no thumbnail: the list shows the video's first frame instead
                }
            }
        }
    }
}
