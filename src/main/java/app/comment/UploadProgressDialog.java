/*
 * Sends every file over one background thread and hands results back to the UI thread through a
 * main-looper Handler. onStart starts the run once. The worker PUTs each file to the signed URL at
 * the same index and posts the file count after each one. When a type's files are all sent, it
 * posts that type's list of media. The Cancel button and the worker share a volatile flag, which
 * the worker checks before each file. Any exception ends the whole run, shows the failed title and
 * calls onUploadError.
 */
package app.comment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.util.Utilities;

import media.UploadType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the local files of each UploadMediaType to the signed URLs the server gave for them, one
 * after the other, showing how many are done; each type's uploaded media is reported to the listener
 * when that type is done, under its media type (its upload type when it has none).
 */
public class UploadProgressDialog extends Dialog {

    /**
     * Each type's getSignedUrls and getMediaIds are read at the same index as getFilePaths, so
     * they need at least as many entries. If one is shorter, the IndexOutOfBoundsException ends
     * the run through the error path.
     */
    private final List<UploadMediaType> uploadTypes;
    private final MediaUploadItemView.UploadListener listener;
    /**
     * Only the worker thread uses this client, one blocking call at a time.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * One thread, so files go strictly one after another. It gets the single task that startUpload
     * submits and is shut down right after.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Views and listener callbacks are touched only through this handler, because the worker
     * thread must not touch them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView titleText;
    /**
     * Volatile because the Cancel button writes it on the main thread and the worker reads it
     * before each file.
     */
    private volatile boolean cancelled;
    /**
     * onStart runs every time the dialog becomes visible again; this flag keeps the upload from
     * starting more than once.
     */
    private boolean started;

    /** The activity is the listener when it implements MediaUploadItemView.UploadListener. */
    public UploadProgressDialog(Activity activity, List<UploadMediaType> uploadTypes) {
        // When the activity does not implement the interface, the listener is null and the result,
        // cancel and error callbacks are skipped.
        this(activity, uploadTypes, activity instanceof MediaUploadItemView.UploadListener
                ? (MediaUploadItemView.UploadListener) activity : null);
    }

    public UploadProgressDialog(Activity activity, List<UploadMediaType> uploadTypes, MediaUploadItemView.UploadListener listener) {
        super(activity);
        this.uploadTypes = uploadTypes;
        this.listener = listener;
        // Back and outside taps do not close the dialog. Only Cancel, setCancelled(true) or
        // setCompleted(true) dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_progress);
        titleText = findViewById(R.id.tvUploadTitle);
        progressBar = findViewById(R.id.pbUpload);
        progressText = findViewById(R.id.tvUploadProgress);
        // A PUT already in flight still finishes. The worker stops at its next check, and the
        // type's result posted after that is dropped by the !cancelled test.
        findViewById(R.id.btnUploadCancel).setOnClickListener(v -> {
            setCancelled(true);
            if (listener != null) {
                listener.onUploadCancelled();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded so that a second onStart does not submit to the executor that startUpload
        // already shut down.
        if (!started) {
            started = true;
            startUpload();
        }
    }

    /** Stops the files not yet sent and closes the dialog. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled) {
            dismiss();
        }
    }

    /** Shows that the upload failed; the user closes the dialog with Cancel. */
    public void setUploadFailed(boolean failed) {
        // Before onCreate the views are null and nothing changes. The progress bar keeps its last
        // count.
        if (failed && titleText != null) {
            titleText.setText(R.string.v1_upload_failed);
        }
    }

    /** The caller is done with the upload: close the dialog. */
    public void setCompleted(boolean completed) {
        // setCompleted(false) does nothing.
        if (completed) {
            dismiss();
        }
    }

    private void startUpload() {
        // Sums the files of all types so the bar can count across types: 3 files and 2 files give
        // 5.
        int total = 0;
        for (UploadMediaType type : uploadTypes) {
            total += type.getFilePaths().size();
        }
        final int fileCount = total;
        // At least 1, so with no files the bar has a nonzero max and the text reads 0 of 0.
        progressBar.setMax(Math.max(1, fileCount));
        showProgress(0, fileCount);
        // The single background task. It walks types in list order and each type's files by index.
        executor.execute(() -> {
            int done = 0;
            try {
                for (UploadMediaType type : uploadTypes) {
                    List<UploadedMedia> uploaded = new ArrayList<>();
                    List<String> paths = type.getFilePaths();
                    for (int i = 0; i < paths.size(); i++) {
                        // Checked before every file. Returning ends the task silently: the partial
                        // type is not reported and no error is raised.
                        if (cancelled) {
                            return;
                        }
                        // Path i pairs with signed URL i and media id i.
                        String signedUrl = type.getSignedUrls().get(i);
                        put(new File(paths.get(i)), signedUrl);
                        UploadedMedia media = new UploadedMedia();
                        media.setMediaId(type.getMediaIds().get(i));
                        // Keeps the part before the first '?': "a/b.jpg?x=1" gives "a/b.jpg", and
                        // a URL with no '?' stays whole.
                        media.setUrl(signedUrl.split("\\?")[0]);
                        uploaded.add(media);
                        done++;
                        // A final copy is needed because done keeps changing and the lambda needs
                        // an effectively final value.
                        final int sent = done;
                        mainHandler.post(() -> showProgress(sent, fileCount));
                    }
                    UploadType reported = type.getMediaType() != null ? type.getMediaType() : type.getUploadType();
                    // Posted after the progress posts for this type, so the listener sees results
                    // after the last count. A type with no files is still reported, with an empty
                    // list.
                    mainHandler.post(() -> {
                        if (!cancelled && listener != null) {
                            listener.onMediaUploaded(reported, uploaded);
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure stops the remaining files and types. Types already reported stay
                // reported.
                Log.e("UploadProgressDialog", "upload failed", e);
                mainHandler.post(() -> {
                    setUploadFailed(true);
                    if (listener != null) {
                        listener.onUploadError();
                    }
                });
            }
        });
        // shutdown still lets the queued task run to the end; it only refuses new tasks.
        executor.shutdown();
    }

    private void put(File file, String signedUrl) throws Exception {
        // The MIME type comes from the extension of the file name. When MimeTypeMap does not know
        // it, application/octet-stream is used.
        String extension = Utilities.getFileExtension(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        RequestBody body = RequestBody.create(file, MediaType.parse(mime != null ? mime : "application/octet-stream"));
        Request request = new Request.Builder().url(signedUrl).put(body).build();
        // The response is closed by try-with-resources. A non-2xx status throws with the code,
        // which ends the run through startUpload's catch.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("upload answered " + response.code());
            }
        }
    }

    private void showProgress(int done, int total) {
        // Runs on the main thread only: directly from startUpload, otherwise through mainHandler.
        progressBar.setProgress(done);
        progressText.setText(getContext().getString(R.string.v1_upload_progress, done, total));
    }
}
