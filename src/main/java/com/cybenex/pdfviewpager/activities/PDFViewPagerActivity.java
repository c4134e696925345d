/*
 * Displays a remote PDF and offers to save it. launch or launchWithFileTitle put the URL, label
 * and two attachment flags into the intent; onCreate reads them, builds the views and creates a
 * RemotePDFViewPager, whose constructor starts the download and reports back to this activity
 * through the Downloader.Listener callbacks. Progress fills a 0–100 bar and percentage text,
 * success loads the downloaded file into the PDFView, and failure hides progress and shows an
 * error panel. onRetry repeats the download, and the save menu item enqueues a separate
 * DownloadManager copy into the app's external Downloads folder.
 */
package com.cybenex.pdfviewpager.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.pdfviewer.PDFView;
import com.cybenex.pdfviewpager.views.RemotePDFViewPager;
import com.cybenex.preferences.NewPreferenceHelper;

import java.io.File;
import java.io.IOException;

import downloader.Downloader;

import utils.AppUtils;

import app.interaction.InteractionViewModel;

import errors.ErrorInfo;
import errors.ErrorType;

import listeners.ClickListenerWrapper;
import styling.ButtonStyler;

public class PDFViewPagerActivity extends BaseActivity<InteractionViewModel> implements Downloader.Listener {

    public ImageView closeButton;
    public PDFView pdfView;
    public ProgressBar progressBar;
    public TextView progressText;
    public LinearLayout parentLayout;
    public RemotePDFViewPager pdfViewPager;

    /**
     * Filled from the intent extras by readIntentExtras; url feeds both the viewer download and
     * the save action, and label becomes the toolbar title.
     */
    public String url = "";
    public String label = "";


    /**
     * Decide in onPrepareOptionsMenu which menu items are visible; each is false when its extra is
     * absent.
     */
    public boolean isAttachmentPresent = false;
    public boolean isAttachmentShare = false;
    public Toolbar toolbar;

    /**
     * Constructing the pager starts the download at once, so each call begins a fresh download
     * whose callbacks come back here; the field keeps only the latest pager.
     */
    public final void initPdfViewer() {
        pdfViewPager = new RemotePDFViewPager(PDFViewPagerActivity.this, url, this);
    }

    public final void removePdfViewer() {
        parentLayout.removeView(pdfViewPager);
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pdf_view_pager;
    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    /**
     * Same as launch, but also passes a fallback title that readIntentExtras uses when fileTitle
     * is null or empty. Failures starting the activity are only printed, so the caller gets no
     * signal.
     */
    public static void launchWithFileTitle(final Context context, final String url, final String fileTitle,
                                           final String filenamewithouttitle, boolean isAttachementPresent, boolean isAttachmentShare) {
        try {
            final Intent intent = new Intent(context, PDFViewPagerActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_label", fileTitle);
            intent.putExtra("extra_file_title", filenamewithouttitle);
            intent.putExtra("IS_ATTACHMENT_PRESENT", isAttachementPresent);
            intent.putExtra("IS_ATTACHMENT_SHARE", isAttachmentShare);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra keys must match those read in readIntentExtras.
     */
    public static void launch(final Context context, final String url, final String label, boolean isAttachementPresent, boolean isAttachmentShare) {
        try {
            final Intent intent = new Intent(context, PDFViewPagerActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_label", label);
            intent.putExtra("IS_ATTACHMENT_PRESENT", isAttachementPresent);
            intent.putExtra("IS_ATTACHMENT_SHARE", isAttachmentShare);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before initViews, which needs label for the toolbar and url for the download. Example:
     * launchWithFileTitle with fileTitle "" and filenamewithouttitle "Report" gives label
     * "Report".
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("extra_url");
            label = getIntent().getStringExtra("extra_label");
            if (label == null || label.isEmpty()) {
                label = getIntent().getStringExtra("extra_file_title");
            }
            isAttachmentPresent = getIntent().getExtras().getBoolean("IS_ATTACHMENT_PRESENT");
            isAttachmentShare = getIntent().getExtras().getBoolean("IS_ATTACHMENT_SHARE");
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.app_bar);
        closeButton = toolbar.findViewById(R.id.ivClose);
        ButtonStyler.setUpToolbar(this, toolbar, label, "", false);
        parentLayout = findViewById(R.id.parentLayout);
        progressText = findViewById(R.id.tvProgress);
        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);
        // The bar runs 0 to 100 because onProgress converts the reported counts to a percentage
        // before setting it.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        // The toolbar layout may lack ivClose, so the listener is attached only when the view is
        // found.
        if (closeButton != null) {
            closeButton.setOnClickListener(new ClickListenerWrapper(v -> onCloseClicked(v)));
        }
        initPdfViewer();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * The message depends on connectivity: with a network the host-name error is shown, without
     * one the connection message. UI failures here are caught so the original exception is still
     * printed.
     */
    @Override
    public void onError(Exception e) {
        try {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            removePdfViewer();
            if (AppUtils.isNetworkAvailable(this)) {
                handleError(new ErrorInfo(getString(R.string.error_host_name), ErrorType.ERROR_VIEW));
            } else {
                handleError(new ErrorInfo(getString(R.string.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        e.printStackTrace();
    }

    @Override
    public void onProgress(int progress, int progressMax) {
        // Scales to a percentage with long arithmetic so progress * 100 cannot overflow int for
        // large files; e.g. 512 of 2048 gives 51200 / 2048 = 25, shown as "25%". progressMax must
        // be nonzero.
        progress = (int) ((progress * 100L) / progressMax);
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onDownloadSuccess(String url, String destinationFilePath) {
        try {
            pdfView.setVisibility(View.VISIBLE);
            pdfView.fromFile(new File(destinationFilePath)).load();
        } catch (IOException | SecurityException e) {
            pdfView.setVisibility(View.GONE);
            onError(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onRetry() {
        // As the first load: the error panel goes and the progress shows from 0.
        hideEmptyState();
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // A new pager means a new download from url.
        initPdfViewer();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e) {
            logException(e);
        }
        setRefreshEnabled(false);
        readIntentExtras();
        initViews();
        registerBackHandler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_attachment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the toolbar home button through the dispatcher so it reaches the callback
            // from registerBackHandler and finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();
        }
        if (item.getItemId() == R.id.action_save) {
            Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_LONG).show();
            downloadFile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Attachment mode shows save only when sharing is allowed and hides the navigation items;
        // otherwise save is hidden and back, forward and refresh are shown. Returning true keeps
        // the menu displayed.
        if (isAttachmentPresent) {
            if (isAttachmentShare) {
                menu.findItem(R.id.action_save).setVisible(true);
            } else {
                menu.findItem(R.id.action_save).setVisible(false);
            }
            menu.findItem(R.id.action_back).setVisible(false);
            menu.findItem(R.id.action_forward).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_back).setVisible(true);
            menu.findItem(R.id.action_forward).setVisible(true);
            menu.findItem(R.id.action_refresh).setVisible(true);
        }
        return true;
    }

    private void registerBackHandler() {
        // The callback is enabled from the start, so back finishes this activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    private void downloadFile() {
        // The copy is independent of the viewer's cached file: the system DownloadManager fetches
        // url again into the app-specific external Downloads directory, named by fileNameFromUrl,
        // and shows a notification during and after the download. Nothing here tracks the result.
        final File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileNameFromUrl(url));
        final DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    // Last path segment of the URL, without the query string
    public String fileNameFromUrl(final String url) {
        String[] fileHierarchy = url.split("/");
        String fileName = fileHierarchy[fileHierarchy.length - 1];
        if (fileName.indexOf("?") > -1) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        return fileName;
    }
}
