/*
 * Lets a user write a story with a title, description and categories and post it through
 * ContentViewModel. A plain submit builds the request straight from the inputs. Admins can instead
 * go through the post-settings screen, whose returned extras are copied into the request. If that
 * screen also returns a featured file, the file is uploaded first and the post is sent only once
 * onMediaUploaded supplies the media id. Categories are fetched on open into a list the picker
 * reuses. The submit button is disabled while loading or posting; a content value from the view
 * model closes the screen, and an error re-enables the button and goes to handleError.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.UserSegment;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.hemediapicker.album.AlbumFile;

import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

import api.ApiClient;
import app.comment.UploadProgressDialog;
import app.content.vm.ContentViewModel;
import disposables.DisposableManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import media.UploadType;
import upload.UploadRequest;
import upload.UploadedMediaResponse;
import viewmodels.ApiResults;

/**
 * Plain "post a story" screen: a title and a description posted as content.
 */
public class HEPostStory extends BaseActivity<ContentViewModel> implements MediaUploadItemView.UploadListener {

    /**
     * Request code passed to CategoryListActivity.startForResult when the picker is opened.
     */
    public static final int CATEGORY_REQUEST = 601;

    /**
     * Replaced wholesale by the picker's result rather than edited in place. If the result lacks
     * the extra it becomes null, and ids() then turns it into null category ids.
     */
    public ArrayList<Category> selectedCategories = new ArrayList<>();
    /** The categories a story may carry, loaded on open through HEPostStory$CategoryObserver; the picker lists them. */
    public final ArrayList<Category> categories = new ArrayList<>();
    public EditText titleInput;
    public EditText descriptionInput;
    public Button submitButton;
    /**
     * Visible only when the stored user is an admin (see onCreate).
     */
    public Button adminOptionsButton;
    /** The post waiting for its featured media to finish uploading. */
    public ContentPostRequest pendingRequest;
    /** Submit as it is, or through the admin's post settings (SubmitContentByAdmin) first. */
    public final HEPostStory$SubmitCallback submitCallback = new HEPostStory$SubmitCallback(this);

    /**
     * Both launchers are registered as field initializers, that is, before the activity starts,
     * which registerForActivityResult requires; registering later throws.
     */
    public final ActivityResultLauncher<Intent> categoryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCategoriesPicked);

    public final ActivityResultLauncher<Intent> submitByAdminLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSubmittedByAdmin);

    /**
     * Re-enables submit once the category fetch that loadCategories started has finished.
     */
    public static void onCategoriesLoaded(HEPostStory story) {
        story.setLoadingState(false);
    }

    /**
     * Disables submit and then posts the inputs as they stand. The outcome comes back through the
     * content and error LiveData observed in onCreate, and onRetry also comes through here.
     */
    public static void submitPost(HEPostStory story) {
        story.setLoadingState(true);
        story.viewModel.postContent(buildPostRequest(story));
    }

    /**
     * Reads and trims both inputs at call time, so for example "  Hi " is sent as "Hi". Category
     * ids keep the order of selectedCategories.
     */
    public static ContentPostRequest buildPostRequest(HEPostStory story) {
        ContentPostRequest request = new ContentPostRequest();
        request.setTitle(story.titleInput.getText().toString().trim());
        request.setDescription(story.descriptionInput.getText().toString().trim());
        request.setCategoryIds(ids(story.selectedCategories, Category::getId));
        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.v2_title_post_story);
        setTitle(title);
        setupToolbar(title);
        ((TextView) findViewById(R.id.screen_title)).setText(title);
        titleInput = findViewById(R.id.post_title_input);
        descriptionInput = findViewById(R.id.post_description_input);
        submitButton = findViewById(R.id.post_submit);
        // Like the admin button below, submit goes through submitCallback rather than calling
        // submitPost directly.
        submitButton.setOnClickListener(v -> submitCallback.onSubmit());
        adminOptionsButton = findViewById(R.id.v3_post_admin_options);
        UserData user = NewPreferenceHelper.getUserData(this);
        // Without stored user data the admin button is hidden, just as it is for a non-admin.
        adminOptionsButton.setVisibility(user != null && user.isAdmin() ? View.VISIBLE : View.GONE);
        adminOptionsButton.setOnClickListener(v -> submitCallback.onSubmitByAdmin());
        findViewById(R.id.post_categories).setOnClickListener(v -> pickCategories());
        // Runs only after the views are bound, because setLoadingState writes to submitButton.
        loadCategories();
        // Any emitted content counts as a successful post, so the screen closes without looking at
        // the value.
        viewModel.getContentLiveData().observe(this, content -> finish());
        // An error ends the loading state first, so the user can submit again after the error is
        // handled.
        viewModel.getErrorLiveData().observe(this, error -> {
            setLoadingState(false);
            handleError(error);
        });
    }

    /** Fetches the post categories; submitting waits until they are in (onCategoriesLoaded). */
    public void loadCategories() {
        // Submit stays disabled from here until onCategoriesLoaded clears it.
        setLoadingState(true);
        // flatMapIterable emits the categories one by one, and doOnNext appends each to categories
        // on the main thread before the observer sees it.
        ApiClient.getInstance().getCategoryList(DeepLinkType.ContentType.Post.getValue(), false)
                .map(ApiResults::data)
                .flatMapIterable(list -> list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(categories::add)
                .subscribe(new HEPostStory$CategoryObserver(this));
    }

    /** Opens the category picker with the current picks marked, listing the loaded categories (fetched there if none are). */
    public void pickCategories() {
        try {
            // Passes a shallow copy of categories, so the picker cannot add to or remove from this
            // screen's list; selectedCategories is passed as it is.
            CategoryListActivity.startForResult(CATEGORY_REQUEST, this, selectedCategories, new ArrayList<>(categories), false);
        } catch (Exception e) {
            // If the picker cannot be started, the failure is only logged and the current picks
            // stay as they are.
            logException(e);
        }
    }

    public void onCategoriesPicked(ActivityResult result) {
        // A cancelled picker or a result without data keeps the previous picks.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            selectedCategories = result.getData().getParcelableArrayListExtra("extra_category");
        }
    }

    /** Posts the story with the admin's settings; backing out of the settings (data_fill_from_admin false) posts nothing. */
    public void onSubmittedByAdmin(ActivityResult result) {
        Intent data = result.getData();
        // The request is built only here, so it reflects the inputs at the moment the settings
        // screen returns, not at the moment it was opened.
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getBooleanExtra("data_fill_from_admin", false)) {
            ContentPostRequest request = buildPostRequest(this);
            applyAdminOptions(request, data);
            setLoadingState(true);
            // Without a featured file the post goes out at once; with one, the post waits for the
            // upload to finish.
            AlbumFile featured = data.getParcelableExtra("extra_param_result_key");
            if (featured == null) {
                viewModel.postContent(request);
            } else {
                uploadFeatured(request, featured);
            }
        }
    }

    /** The featured image or video (media type 2) goes up to a signed URL first; the post then carries its id. */
    public void uploadFeatured(ContentPostRequest request, AlbumFile featured) {
        // Kept in a field because the media id arrives later, in onMediaUploaded, which completes
        // this request and sends it.
        pendingRequest = request;
        // Any media type other than 2 is uploaded as an image.
        UploadType kind = featured.getMediaType() == 2 ? UploadType.VIDEO : UploadType.IMAGE;
        UploadMediaType upload = new UploadMediaType(UploadType.CONTENT, kind,
                getString(kind == UploadType.VIDEO ? R.string.video_title : R.string.images_title));
        // Only the local path is set now; the signed URL and the media id are added once the
        // server answers.
        upload.setFilePaths(new ArrayList<>(Collections.singletonList(featured.getPath())));
        UploadRequest urlRequest = new UploadRequest();
        urlRequest.setMediaType(kind.getValue());
        urlRequest.setContentType(UploadType.CONTENT.getValue());
        // Only the file name is sent when asking for a signed URL; for example, /sdcard/DCIM/a.jpg
        // is sent as a.jpg.
        urlRequest.setFileNames(Collections.singletonList(new File(featured.getPath()).getName()));
        // The subscription is registered with DisposableManager rather than held by this activity.
        DisposableManager.add(ApiClient.getInstance().generatePreSignedMediaURL(urlRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // One file name was asked for, so only the first returned entry is used: its
                    // URL is the upload target, and its id is the media id the post will carry.
                    UploadedMediaResponse signed = response.getData().get(0);
                    upload.setSignedUrls(new ArrayList<>(Collections.singletonList(signed.getUrl())));
                    upload.setMediaIds(new ArrayList<>(Collections.singletonList(signed.getId())));
                    // The dialog is given this activity, which also implements UploadListener,
                    // whose methods below either complete the post or abandon it.
                    new UploadProgressDialog(this, Collections.singletonList(upload)).show();
                }, error -> onUploadError()));
    }

    @Override
    public void onMediaUploaded(UploadType type, List<UploadedMedia> uploadedMedia) {
        // The type passed back decides which id field is set; any type other than VIDEO sets the
        // image id.
        if (type == UploadType.VIDEO) {
            pendingRequest.setVideoId(uploadedMedia.get(0).getId());
        } else {
            pendingRequest.setImageId(uploadedMedia.get(0).getId());
        }
        // Loading has been on since onSubmittedByAdmin and stays on until the post's LiveData
        // answer arrives.
        viewModel.postContent(pendingRequest);
    }

    @Override
    public void onUploadCancelled() {
        // Nothing is posted; pendingRequest keeps its value until the next featured upload
        // replaces it.
        setLoadingState(false);
    }

    @Override
    public void onUploadError() {
        setLoadingState(false);
        // Submit is re-enabled first, so the user can try again after the toast.
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    /** Copies what SubmitContentByAdmin returns (its keys as it writes them) into the post. */
    public static void applyAdminOptions(ContentPostRequest request, Intent data) {
        // Defaults for missing extras: likes and comments stay enabled, the post is shown in the
        // home feed, and it is not featured, not shared externally and has no attachment download.
        request.setAdminFlags(data.getBooleanExtra("disable_like", false), data.getBooleanExtra("disable_comments", false),
                data.getBooleanExtra("show_homefeed", true), data.getBooleanExtra("is_featured", false),
                data.getBooleanExtra("share_external", false), data.getBooleanExtra("can_downloadAttachment", false));
        request.setExternalShareText(data.getStringExtra("external_share_text"));
        // Both dates stay strings exactly as returned; a missing extra gives null.
        request.setExpiryDate(data.getStringExtra("expiry_duartion"));
        request.setFeaturedDate(data.getStringExtra("featured_duartion"));
        // Each list may be absent and read back as null; ids() passes that null on instead of
        // turning it into an empty id list.
        ArrayList<UserSegment> segments = data.getParcelableArrayListExtra("usersegment_content_list");
        ArrayList<UserProfileAttribute> groups = data.getParcelableArrayListExtra("Usergroup_list");
        ArrayList<UserData> users = data.getParcelableArrayListExtra("user_groups");
        ArrayList<Department> departments = data.getParcelableArrayListExtra("department_content_list");
        ArrayList<Location> locations = data.getParcelableArrayListExtra("location_content_list");
        // The arguments are positional (segments, groups, users, departments, locations), so
        // swapping two would send one kind of target as another. Users are mapped with
        // UserData.getId, not getUserId.
        request.setTargets(ids(segments, UserSegment::getId), ids(groups, UserProfileAttribute::getId), ids(users, UserData::getId),
                ids(departments, Department::getId), ids(locations, Location::getId));
        // The push and email notification settings are passed as the parcelables read, or null
        // when absent.
        request.setNotifications(data.getParcelableExtra("content_push_noti"), data.getParcelableExtra("content_email_noti"));
    }

    /**
     * Maps each item to its int id in list order; null in gives null out, and an empty list gives
     * an empty list. For example, categories with ids 4 and 9 give [4, 9].
     */
    private static <T> ArrayList<Integer> ids(ArrayList<T> items, ToIntFunction<T> id) {
        if (items == null) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (T item : items) {
            ids.add(id.applyAsInt(item));
        }
        return ids;
    }

    @Override
    public void setLoadingState(boolean show) {
        // Loading only disables submit; the inputs and the admin button stay usable.
        submitButton.setEnabled(!show);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_v2_post_story;
    }

    @Override
    public Class<ContentViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void onRetry() {
        // A retry re-reads the inputs and posts them plainly, without admin options or featured
        // media.
        submitPost(this);
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {
    }
}
