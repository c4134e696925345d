package filecopy;

import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.preferences.NewPreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Copies files into the app's own media folder on a background thread and hands back AlbumFiles for
 * the copies: a single edited file (crop, trim) replaces the picked file it came from, several shared
 * files become new picks.
 */
public class FileCopyTask {

    /** Receives the copy that replaces an edited file. */
    public interface Callback {
        void onFileEdited(AlbumFile file);
    }

    /** Receives the copies of shared files. */
    public interface FileCopyListener {
        void onStarted();

        void onFilesReady(ArrayList<AlbumFile> files);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String FOLDER = "picked_media";

    private final FileCopyParams params;
    private final Callback callback;
    private final FileCopyListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCopyTask(FileCopyParams params, Callback callback) {
        this.params = params;
        this.callback = callback;
        this.listener = null;
    }

    public FileCopyTask(FileCopyParams params, FileCopyListener listener) {
        this.params = params;
        this.callback = null;
        this.listener = listener;
    }

    public void execute(String... paths) {
        if (listener != null) {
            listener.onStarted();
        }
        EXECUTOR.execute(() -> {
            ArrayList<AlbumFile> files = new ArrayList<>();
            for (String path : paths) {
                AlbumFile file = copy(path);
                if (file != null) {
                    files.add(file);
                }
            }
            mainHandler.post(() -> deliver(files));
        });
    }

    private void deliver(ArrayList<AlbumFile> files) {
        if (callback != null && !files.isEmpty()) {
            callback.onFileEdited(files.get(0));
        }
        if (listener != null) {
            listener.onFilesReady(files);
        }
    }

    private AlbumFile copy(String sourcePath) {
        if (sourcePath == null) {
            return null;
        }
        File source = new File(sourcePath);
        File folder = new File(NewPreferenceHelper.appContext.getFilesDir(), FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File target = new File(folder, System.currentTimeMillis() + "_" + source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return toAlbumFile(target.getAbsolutePath());
    }

    private AlbumFile toAlbumFile(String path) {
        AlbumFile original = params == null ? null : params.getAlbumFile();
        AlbumFile file = new AlbumFile();
        String name = new File(path).getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        file.setPath(path);
        file.setExtension(extension);
        file.setMediaType(mime == null ? 3 : mime.startsWith("video/") ? 2 : mime.startsWith("image/") ? 1 : 3);
        file.setChecked(true);
        if (original == null) {
            file.setOriginalPath(path);
            return file;
        }
        file.setId(original.getId());
        file.setOriginalPath(original.getOriginalPath() == null ? original.getPath() : original.getOriginalPath());
        file.setThumbnailPath(file.getMediaType() == 2 ? null : path);
        file.setDuration(original.getDuration());
        file.setPosition(original.getPosition());
        file.setIndex(original.getIndex());
        file.setCaption(original.getCaption());
        file.setRawCaption(original.getRawCaption());
        file.setMentionedUsers(original.getMentionedUsers());
        file.setOriginal(original.isOriginal());
        file.setEdited(true);
        return file;
    }
}
