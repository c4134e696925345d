/*
 * Downloads a remote file into the app cache and relays the downloader's error, progress and
 * success callbacks unchanged to the listener passed in. The download begins in the constructor,
 * through a FileDownloader that reports to this view.
 */
package com.cybenex.pdfviewpager.views;

import android.content.Context;
import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import files.FilePathResolver;
import downloader.Downloader;
import downloader.FileDownloader;

public class RemotePDFViewPager extends ViewPager implements Downloader.Listener {
    public Context context;
    public Downloader downloader;
    public Downloader.Listener listener;

    public RemotePDFViewPager(Context context, String url, final Downloader.Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // listener is assigned first because callbacks are forwarded to it as soon as the download
        // can report.
        startDownload(new FileDownloader(context, new Handler(), this), url);
    }


    @Override
    public void onError(Exception e) {
        listener.onError(e);
    }

    @Override
    public void onProgress(int progress, int progressMax) {
        listener.onProgress(progress, progressMax);
    }

    /**
     * Also accepts another Downloader; the stored reference is replaced on each call.
     */
    public final void startDownload(final Downloader downloader, final String url) {
        setDownloader(downloader);
        // The file is written to the app cache directory, named by FilePathResolver from the URL.
        downloader.download(url, new File(context.getCacheDir(), FilePathResolver.getFileName(url)).getAbsolutePath());
    }

    @Override
    public void onDownloadSuccess(String url, String destinationFilePath) {
        listener.onDownloadSuccess(url, destinationFilePath);
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
