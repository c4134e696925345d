package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Request.ContentPostRequest;

import java.util.ArrayList;

import app.content.vm.ContentViewModel;

/**
 * Plain "post a story" screen: a title and a description posted as content.
 */
public class HEPostStory extends BaseActivity<ContentViewModel> {

    public static final int CATEGORY_REQUEST = 601;

    public ArrayList<Category> selectedCategories = new ArrayList<>();
    public EditText titleInput;
    public EditText descriptionInput;
    public Button submitButton;

    public final ActivityResultLauncher<Intent> categoryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCategoriesPicked);

    public final ActivityResultLauncher<Intent> submitByAdminLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSubmittedByAdmin);

    public static void onCategoriesLoaded(HEPostStory story) {
        story.setLoadingState(false);
    }

    public static void submitPost(HEPostStory story) {
        story.setLoadingState(true);
        story.viewModel.postContent(buildPostRequest(story));
    }

    public static ContentPostRequest buildPostRequest(HEPostStory story) {
        ContentPostRequest request = new ContentPostRequest();
        request.setTitle(story.titleInput.getText().toString().trim());
        request.setDescription(story.descriptionInput.getText().toString().trim());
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
        submitButton.setOnClickListener(v -> submitPost(this));
        findViewById(R.id.post_categories).setOnClickListener(v -> pickCategories());
        viewModel.getContentLiveData().observe(this, content -> finish());
        viewModel.getErrorLiveData().observe(this, error -> {
            setLoadingState(false);
            handleError(error);
        });
    }

    /** Opens the category picker with the current picks marked; its list is fetched there. */
    public void pickCategories() {
        try {
            CategoryListActivity.startForResult(CATEGORY_REQUEST, this, selectedCategories, null, false);
        } catch (Exception e) {
            logException(e);
        }
    }

    public void onCategoriesPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            selectedCategories = result.getData().getParcelableArrayListExtra("extra_category");
        }
    }

    public void onSubmittedByAdmin(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void setLoadingState(boolean show) {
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
        submitPost(this);
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {
    }
}
