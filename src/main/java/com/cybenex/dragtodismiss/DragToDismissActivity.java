/*
 * Shows the media items passed in the intent as a swipeable pager, opened through one of three
 * static launchers that animate a tapped view into the screen under a shared-element name made of
 * the transition string plus the start position. onCreate reads the extras, builds the adapter,
 * jumps to the start page, sets the "n of total" title and routes back presses to dismissActivity.
 * If the page shown on open is a video, the video player is launched straight away. The toolbar
 * save action appears only when the canDownload extra is true, and it queues a DownloadManager
 * download of the current page into the app's downloads directory.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.base.BaseActivity;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;
import styling.ButtonStyler;
import theme.ThemeHelper;
import utils.AppUtils;
import viewmodel.MediaViewModel;

import java.io.File;
import java.util.ArrayList;

public class DragToDismissActivity extends BaseActivity<MediaViewModel> {
    public MediaPagerAdapter2 pagerAdapter;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public View rootView;
    /**
     * Comes from the intent extra; it is the same list given to the adapter and indexed by pager
     * position in updateTitle and downloadCurrentMedia.
     */
    public ArrayList<MediaData> mediaList;
    public int feedId;
    /**
     * -1 means no start page was given, so setupViews leaves the pager on its default item and
     * sets no title.
     */
    public int position = -1;
    /**
     * Only launchWithDownload puts this extra; with the other launchers it reads as false and the
     * save item stays hidden.
     */
    public boolean canDownload;

    /**
     * Launch activity with
     * transition to show list of given [feedAttachments]
     */
    public static void launch(Activity from, ArrayList<MediaData> feedAttachments, int feedId, int position, View view) {

        Intent intent = new Intent(from, DragToDismissActivity.class);
        intent.putExtra("extra_param_result_key", feedAttachments);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", feedId);
        // The shared-element name gets the position appended, so position 3 gives the transition
        // string followed by "3", and each item has a distinct name.
        ContextCompat.startActivity(from, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(from, view, from.getString(AppStrings.transition) + position).toBundle());

    }
    /**
     * Launch activity with
     * transition to show list of given [feedAttachments]
     */
    public static void startWithTransitions(Activity from, ArrayList<MediaData> feedAttachments, int feedId, int position, View view,View textContainerView) {

        Intent intent = new Intent(from, DragToDismissActivity.class);
        intent.putExtra("extra_param_result_key", feedAttachments);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", feedId);

        // Two shared elements animate together: the media view and its text container, each named
        // with its own string plus the same position suffix.
        Pair<View, String> pair1 = Pair.create(view, from.getString(AppStrings.transition) + position);
        Pair<View, String> pair2 = Pair.create(textContainerView, from.getString(AppStrings.transition_container) + position);

        ContextCompat.startActivity(from, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(from, pair1, pair2).toBundle());
    }

    /**
     * Launch activity with
     * transition to show list of given [feedAttachments]
     */
    public static void launchWithDownload(Activity from, ArrayList<MediaData> feedAttachments, int feedId, int position, View view,boolean canDownload) {

        Intent intent = new Intent(from, DragToDismissActivity.class);
        intent.putExtra("extra_param_result_key", feedAttachments);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", feedId);
        // The only launcher that sets this extra, which is what makes the save menu item visible.
        intent.putExtra("extra_can_download",canDownload);

        ContextCompat.startActivity(from, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(from, view, from.getString(AppStrings.transition) + position).toBundle());

    }

    @Override
    public Class<MediaViewModel> getViewModelClass() {
        return MediaViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_drag_to_dismiss;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and swallowed, so the activity stays open even if
        // the views are only partly set up.
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            setRefreshEnabled(false);
            // Must run before setupViews, because the adapter, the start page and the title all
            // read mediaList, feedId and position.
            readIntentExtras();
            setupViews();
            registerBackCallback();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    private void readIntentExtras() {
        // With no intent, every field keeps its default: null list, position -1 and canDownload
        // false.
        if (getIntent() != null) {
            mediaList = getIntent().getParcelableArrayListExtra("extra_param_result_key");
            position = getIntent().getIntExtra("POSITION", -1);
            feedId = getIntent().getIntExtra("FEEDID", -1);
            canDownload = getIntent().getBooleanExtra("extra_can_download",false);
        }
    }

    private void setupViews() {

        rootView = findViewById(IdRes.root);
        toolbar = (Toolbar) findViewById(IdRes.app_bar);
        viewPager = (ViewPager) findViewById(IdRes.viewPager);
        ThemeHelper.applyTheme(this, getToolbarBackgroundColor());
        pagerAdapter = new MediaPagerAdapter2(this, mediaList, feedId);

        pagerAdapter.setDismissListener(new MediaPagerAdapter2.DismissListener() {
            @Override
            public void onDismiss() {
                dismissActivity();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        if (position != -1) {
            // The start page is set before the change listener is attached, so this first title
            // comes from the explicit updateTitle call below.
            viewPager.setCurrentItem(position);
            updateTitle(position);
        }
        // The title follows onPageScrolled, which reports the first visible page while a drag is
        // in progress, so the count changes during the swipe rather than only once it settles.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTitle(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This reads the item after setCurrentItem, so it is the start page, and a video opens the
        // player on top right away; a launch failure is only printed.
        int page = viewPager.getCurrentItem();
        if (pagerAdapter.getMediaList().get(page).isVideo()) {
            try {
                VideoPlayerActivity.launch(this, mediaList.get(page).getVideoUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With 5 items at position 2, the title is image_count formatted with 3 and 5; a single item
     * gives an empty title.
     */
    public final void updateTitle(int position) {
        String title;
        if (mediaList.size() > 1) {
            title = getString(AppStrings.image_count, position + 1, mediaList.size());
        } else {
            title = "";
        }
        ButtonStyler.setUpToolbar(this, toolbar, title);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    private void registerBackCallback() {
        // Back presses, and toolbar home through onOptionsItemSelected, all end in dismissActivity
        // rather than the default finish.
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        dismissActivity();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated into the toolbar's own menu, not into the one passed in, and is
        // cleared first so it is not inflated twice. Every item is hidden except save, which is
        // shown only when canDownload is true.
        if (toolbar != null) {
            if (toolbar.getMenu() != null)
                toolbar.getMenu().clear();
            toolbar.inflateMenu(MenuRes.menu_view_attachment);

            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    MenuItem item = toolbar.getMenu().getItem(i);
                    if (item.getItemId() == IdRes.action_save && canDownload) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
                super.tintMenu(toolbar.getMenu());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toast is shown before the download is queued, so if downloadCurrentMedia throws,
            // for example on an invalid file name, the exception is logged after the toast has
            // already appeared.
            if (item.getItemId() == IdRes.action_save){
                Toast.makeText(this,getString(AppStrings.downloading),Toast.LENGTH_LONG).show();
                downloadCurrentMedia();
            }
            else if (item.getItemId() == android.R.id.home){
                // Sending home through the dispatcher makes it reach the callback registered in
                // registerBackCallback.
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    private void downloadCurrentMedia() throws Exception  {
        // Uses the item's own file name when set. Otherwise it uses the last URL segment, so
        // "a/b/c.jpg?w=1" gives "c.jpg". Both name and URL come from the page shown.
        MediaData current = mediaList.get(viewPager.getCurrentItem());
        String url = current.getFileName() !=null?current.getFileName():
                getFileNameFromUrl(current.getUrl());

        // The file name is resolved inside the app-specific downloads directory. A name such as
        // "../x" resolves outside it, which makes the check below throw before anything is queued.
        File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File storageDir = new File(downloadsDir, url);
        if (!isInsideDirectory(downloadsDir, storageDir)) {
            throw new IllegalArgumentException("Invalid file name: " + url);
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(current.getUrl()));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // The destination is the exact file that passed the directory check.
        request.setDestinationUri(Uri.fromFile(storageDir));
        request.setNotificationVisibility
                (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Only queues the request; the system download service does the transfer and shows a
        // notification when it completes.
        downloadManager.enqueue(request);
    }

    /**
     * Compares canonical paths after adding a trailing separator to the base. With a base of
     * ".../Download", a file at ".../Download2/x" does not match, and neither does the directory
     * itself, because its path lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws java.io.IOException {
        String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public String getFileNameFromUrl(String url) {
        // String.split drops trailing empty strings, so "a/b/" yields "b", and a URL with no slash
        // returns the whole string.
        String[] arr=url.split("/");
        String s=arr[arr.length-1];
        // Strip any query string from the last path segment
        if(s.indexOf("?")>-1) {
            return s.substring(0, s.indexOf("?"));
        }
        return s;
    }
}
