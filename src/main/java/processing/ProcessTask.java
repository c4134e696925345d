package processing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands back the picked files uncompressed, on a background thread: each file is marked as sent in its
 * original quality, and files whose path no longer exists are dropped.
 */
public class ProcessTask {

    /** Receives the files on the main thread. */
    public interface Listener {
        void onComplete(ArrayList<AlbumFile> files);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final ArrayList<AlbumFile> files;
    private final Listener listener;

    public ProcessTask(Context context, ArrayList<AlbumFile> files, Listener listener) {
        this.files = files;
        this.listener = listener;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ArrayList<AlbumFile> result = new ArrayList<>();
            for (AlbumFile file : files) {
                if (file.getMediaId() > 0 || (file.getPath() != null && new File(file.getPath()).exists())) {
                    file.setOriginal(true);
                    result.add(file);
                }
            }
            main.post(() -> listener.onComplete(result));
        });
    }
}
