package compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cybenex.hemediapicker.album.AlbumFile;

import imaging.BitmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shrinks the picked images before upload, on a background thread: at most 1920 px a side, JPEG at
 * quality 80, written to the cache; the original path is kept. Videos, and in edit mode files already
 * uploaded and not edited, are left as they are.
 */
public class CompressionTask {

    /** Receives the files, compressed where they could be, on the main thread. */
    public interface Listener {
        void onComplete(ArrayList<AlbumFile> files);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    private final Context context;
    private final ArrayList<AlbumFile> files;
    private final boolean editMode;
    private final Listener listener;

    public CompressionTask(Context context, ArrayList<AlbumFile> files, boolean editMode, Listener listener) {
        this.context = context.getApplicationContext();
        this.files = files;
        this.editMode = editMode;
        this.listener = listener;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            for (AlbumFile file : files) {
                boolean uploaded = editMode && file.getMediaId() > 0 && !file.isEdited();
                if (file.getMediaType() == 1 && !uploaded) {
                    compress(file);
                }
            }
            main.post(() -> listener.onComplete(files));
        });
    }

    private void compress(AlbumFile file) {
        Bitmap bitmap = BitmapHelper.decodeScaledBitmap(file.getPath(), MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File target = new File(context.getCacheDir(), "compressed_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return;
        }
        if (file.getOriginalPath() == null) {
            file.setOriginalPath(file.getPath());
        }
        file.setPath(target.getAbsolutePath());
        file.setExtension("jpg");
    }
}
