/*
 * Edits a block of text supplied by the caller and returns the trimmed text as an activity result.
 * start puts the text, a hint and a fixed request code of 501 into the intent, and onCreate reads
 * them back and fills the EditText with the cursor at the end. The done menu item hides the
 * keyboard and returns the text with RESULT_OK, while the Up button finishes with no result.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;

import app.interaction.InteractionViewModel;

import resources.MenuRes;
import resources.IdRes;
import resources.LayoutRes;

import utils.AppUtils;

public class RichTextEditorActivity extends BaseActivity<InteractionViewModel> {

    /**
     * Lists both lower- and upper-case spellings, so a case-sensitive match finds either form.
     */
    public static String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "JPG", "JPEG", "PNG", "GIF"};

    public EditText editText;

    /**
     * Despite the name, the value is shown with setText, so any markup appears as raw characters.
     */
    public String htmlText;

    public String hintText = "";

    /**
     * Read from the intent and echoed back in the result.
     */
    public int requestCode = 0;

    public static void start(Activity activity, String htmlText, String hintText, ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            Intent intent = new Intent(activity, RichTextEditorActivity.class);
            intent.putExtra("extra_html_text", htmlText);
            intent.putExtra("extra_hint_text", hintText);
            // The request code is fixed at 501 here; readIntentExtras reads it back and
            // returnResult returns it.
            intent.putExtra("activity_result_request_code", 501);
            activityResultLauncher.launch(intent);
        } catch (Exception e) {
            // Launch failures are printed, not thrown, so the caller carries on.
            e.printStackTrace();
        }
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
        return LayoutRes.activity_rich_text_editor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty title leaves the toolbar showing only Up and the done item.
        setupToolbar("");
        readIntentExtras();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_done, menu);

        MenuItem item = menu.findItem(IdRes.action_done);
        // The menu holds two done items; action_done is hidden and done is shown.
        item.setVisible(false);
        MenuItem doneItem = menu.findItem(IdRes.done);
        doneItem.setVisible(true);

        String originalTitle = doneItem.getTitle().toString();

        if (originalTitle != null) {
            // Tint the title with the toolbar colour
            SpannableString coloredTitle = new SpannableString(originalTitle);
            // The span covers the whole title so it takes the toolbar foreground colour.
            coloredTitle.setSpan(
                    new ForegroundColorSpan(getToolbarForegroundColor()),
                    0,
                    coloredTitle.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            doneItem.setTitle(coloredTitle);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Finishing without setResult gives the caller RESULT_CANCELED and discards edits.
                finish();
            } else if (item.getItemId() == IdRes.done) {
                // Keyboard is hidden before the activity closes.
                AppUtils.hideKeyboard(this);
                submitText();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    private void readIntentExtras() {
        try {
            if (getIntent() != null) {
                htmlText = getIntent().getStringExtra("extra_html_text");
                hintText = getIntent().getStringExtra("extra_hint_text");
                requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
                // A missing or empty hint becomes "" so setHint always gets a string.
                if (TextUtils.isEmpty(hintText))
                    hintText = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {

        editText = findViewById(IdRes.etDescription);
        // No line limit, so the editor grows with long text.
        editText.setMaxLines(Integer.MAX_VALUE);
        editText.setHint(hintText);

        if (!TextUtils.isEmpty(htmlText)) {
            setEditorText(htmlText);
        }
    }

    private void setEditorText(String htmlText) {

        editText.setText(htmlText);
        // Puts the cursor after the last character so typing continues at the end.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    public final void submitText() throws Exception {

        // Leading and trailing whitespace is dropped; an all-blank entry returns as "".
        String text = editText.getText().toString().trim();
        returnResult(text);
    }

    public final void returnResult(String text) {
        try {
            Intent intent = new Intent();
            intent.putExtra("extra_html_text", text);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            // Plays any exit transition before finishing.
            finishAfterTransition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
