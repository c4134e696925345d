package com.cybenex.hemediapicker.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Trims an mp4 (extra EXTRA_VIDEO_PATH) to the part between the start and end bars. Save hands back the trimmed
 * copy's path under EXTRA_VIDEO_PATH with the request code the caller sent (activity_result_request_code).
 */
public class TrimmerActivity extends AppCompatActivity {

    private String sourcePath;
    private long durationMs;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_activity_trimmer);
        sourcePath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        durationMs = readDuration(sourcePath);
        startBar = findViewById(R.id.sb_trim_start);
        endBar = findViewById(R.id.sb_trim_end);
        rangeView = findViewById(R.id.tv_trim_range);
        Button saveButton = findViewById(R.id.btn_trim_save);
        int seconds = (int) (durationMs / 1000);
        startBar.setMax(seconds);
        endBar.setMax(seconds);
        endBar.setProgress(seconds);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        showRange();
        saveButton.setOnClickListener(v -> save());
    }

    @SuppressLint("SetTextI18n")
    private void showRange() {
        rangeView.setText(format(startBar.getProgress()) + " - " + format(endBar.getProgress()));
    }

    private static String format(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void save() {
        long startUs = startBar.getProgress() * 1_000_000L;
        long endUs = endBar.getProgress() * 1_000_000L;
        if (endUs <= startUs) {
            Toast.makeText(this, R.string.cant_trim, Toast.LENGTH_SHORT).show();
            return;
        }
        File target = new File(getCacheDir(), "trim_" + System.currentTimeMillis() + ".mp4");
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean done = trim(sourcePath, target.getPath(), startUs, endUs);
            main.post(() -> {
                if (!done) {
                    Toast.makeText(this, R.string.cant_trim, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("EXTRA_VIDEO_PATH", target.getPath());
                result.putExtra("activity_result_request_code", getIntent().getIntExtra("activity_result_request_code", 0));
                setResult(RESULT_OK, result);
                finish();
            });
        });
        executor.shutdown();
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing to release
            }
        }
    }

    /** Copies the samples between startUs and endUs of every track into a new mp4, without re-encoding. */
    private static boolean trim(String source, String target, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> tracks = new HashMap<>();
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks.put(i, muxer.addTrack(format));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0 || extractor.getSampleTime() > endUs) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks.get(extractor.getSampleTrackIndex()), buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // not started
                }
            }
        }
    }
}
