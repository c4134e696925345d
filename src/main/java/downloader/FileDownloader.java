/*
 * Runs each download on a shared cached thread pool: fetch streams the OkHttp response body into
 * the target file, and download then posts either onDownloadSuccess or onError to the handler.
 * Progress posts are sent to the same handler from inside the copy loop, so they arrive before the
 * success callback. The context argument is not kept.
 */
package downloader;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file (a document to show) to a local path on a background thread; progress, success and
 * errors reach the listener through the handler (the caller's thread).
 */
public class FileDownloader implements Downloader {
    /**
     * These statics are shared by every instance; the cached pool gives parallel downloads a
     * thread each and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler;
    private final Listener listener;

    public FileDownloader(Context context, Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void download(String url, String destinationPath) {
        EXECUTOR.execute(() -> {
            try {
                fetch(url, destinationPath);
                handler.post(() -> listener.onDownloadSuccess(url, destinationPath));
            } catch (IOException | RuntimeException e) {
                handler.post(() -> listener.onError(e));
            }
        });
    }

    private void fetch(String url, String destinationPath) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException, so it reaches onError
            // carrying the HTTP code.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Download failed: HTTP " + response.code());
            }
            // contentLength is -1 when the length is unknown; total is then not positive and no
            // progress is posted.
            int total = (int) body.contentLength();
            File target = new File(destinationPath);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // The count is copied into an effectively final local so each posted lambda
                    // reports its own chunk's count. For example, after two full 8192-byte reads
                    // it reports 16384 out of total.
                    int progress = done;
                    if (total > 0) {
                        handler.post(() -> listener.onProgress(progress, total));
                    }
                }
            }
        }
    }
}
