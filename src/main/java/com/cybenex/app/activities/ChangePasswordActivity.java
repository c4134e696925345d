/*
 * Shows a three-field form for the current, new and repeated password and sends a change request
 * through ChangePasswordViewModel. onCreate binds the views, then builds one UserProfileAttribute
 * per field and attaches it, and only then subscribes to the view model's loading, error and
 * result streams. Text watchers copy each edit into the matching attribute, and a field is
 * validated when it loses focus. The confirm button runs submitPasswordChange, which validates all
 * three fields, compares the entries and builds a ChangePasswordRequestModel. A non-null update
 * result shows a success toast and closes the screen.
 */
package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.views.CustomProfileEditText;
import com.cybenex.users.newmodels.UserProfileAttribute;

import listeners.ClickListenerWrapper;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import api.LoadingState;

import styling.ButtonStyler;

import utils.AppUtils;

import viewmodels.ChangePasswordViewModel;
import viewmodels.ChangePasswordViewModelFactory;

/**
 * This Activity is used to change User password
 *
 **/

public class ChangePasswordActivity extends BaseActivity<ChangePasswordViewModel> {

    /**
     * Views and attributes below are public fields. They are null until onCreate runs initViews
     * and initAttributes.
     */
    public CustomProfileEditText oldPasswordText;

    public CustomProfileEditText newPasswordText;

    public CustomProfileEditText confirmPasswordText;

    public Button confirmButton;

    /**
     * These attributes supply the required flag that the focus handlers and the submit checks
     * read. Each one is created in initAttributes and is updated with every edit by the matching
     * text watcher.
     */
    public UserProfileAttribute oldPasswordAttribute;

    public UserProfileAttribute newPasswordAttribute;

    public UserProfileAttribute confirmPasswordAttribute;

    /**
     * Starts the screen with no extras, so getIntent().getExtras() returns null when
     * getViewModelFactory runs for a screen opened this way.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_change_password;
    }

    /**
     * Binds the three custom fields and the confirm button and wires their listeners. The whole
     * body shares one try block, so a failed lookup or cast is only logged and every field after
     * it stays null.
     */
    private void initViews() {
        try {
            this.confirmButton = (Button) this.findViewById(IdRes.btConfirm);

            this.oldPasswordText = (CustomProfileEditText) this.findViewById(IdRes.etOldPassword);
            this.newPasswordText = (CustomProfileEditText) this.findViewById(IdRes.etNewPassword);
            this.confirmPasswordText = (CustomProfileEditText) this.findViewById(IdRes.etConfirmPassword);

            // Button clicks go to this activity's onClick, which compares the view by identity
            // before submitting.
            this.confirmButton.setOnClickListener(new ClickListenerWrapper(this));

            this.oldPasswordText.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Editing the old password also clears any error shown on it. The other two
                    // watchers only copy the text.
                    ChangePasswordActivity.this.oldPasswordText.setError(null);
                    // Keeps the attribute's value in step with the field. This runs only on user
                    // edits, which come after onCreate has created the attribute.
                    ChangePasswordActivity.this.oldPasswordAttribute.setValue(s.toString());
                }
            });

            this.newPasswordText.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    ChangePasswordActivity.this.newPasswordAttribute.setValue(s.toString());
                }
            });

            this.confirmPasswordText.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    ChangePasswordActivity.this.confirmPasswordAttribute.setValue(s.toString());
                }
            });

            // Validation runs when a field loses focus, not on every keystroke.
            this.oldPasswordText.getEditText()
                    .setOnFocusChangeListener(this::onOldPasswordFocusChanged);

            this.newPasswordText.getEditText()
                    .setOnFocusChangeListener(this::onNewPasswordFocusChanged);

            this.confirmPasswordText.getEditText()
                    .setOnFocusChangeListener(this::onConfirmPasswordFocusChanged);

            ButtonStyler.styleButton(this.confirmButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));

        } catch (final Exception e) {
            this.logException(e);
        }
    }

    /**
     * Updates the field's focus appearance and, on focus loss, validates it using the attribute's
     * required flag and the capitalised label. Validation is skipped while the attribute is still
     * null. The two handlers below follow the same steps for their own fields.
     */
    public final void onOldPasswordFocusChanged(final View view, final boolean isFocused) {
        this.oldPasswordText.updateFocusState(isFocused);
        if (!isFocused) {
            if (this.oldPasswordAttribute != null) {
                this.oldPasswordText.validate(this.oldPasswordText.getEditText(), this.oldPasswordAttribute.isRequired(), this.getString(AppStrings.old_password));
            }
        }
    }

    public final void onNewPasswordFocusChanged(final View view, final boolean isFocused) {
        this.newPasswordText.updateFocusState(isFocused);
        if (!isFocused) {
            if (this.newPasswordAttribute != null) {
                this.newPasswordText.validate(this.newPasswordText.getEditText(), this.newPasswordAttribute.isRequired(), this.getString(AppStrings.new_password));
            }
        }
    }

    public final void onConfirmPasswordFocusChanged(final View view, final boolean isFocused) {
        this.confirmPasswordText.updateFocusState(isFocused);
        if (!isFocused) {
            if (this.confirmPasswordAttribute != null) {
                this.confirmPasswordText.validate(this.confirmPasswordText.getEditText(), this.confirmPasswordAttribute.isRequired(), this.getString(AppStrings.confirm_password));
            }
        }
    }

    @Override
    public void onReconnected() {

    }

    /**
     * The locale is set before setupToolbar so the title resolves in the saved language.
     * initViews must run before initAttributes, because initAttributes calls setData on the bound
     * views.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = NewPreferenceHelper.getLanguage(this);
        AppUtils.applyLocale(this, language);
        // All setup steps share one try block, so an exception is logged and every later step is
        // skipped. For example, a failure in initViews means no attributes are built and no
        // observers are registered.
        try {
            this.setupToolbar(this.getString(AppStrings.change_password));
            this.initViews();
            this.initAttributes();
            // The observers are registered last, after the views and attributes they touch exist.
            this.observeLoadingState();
            this.observeError();
            this.observeUpdateResult();

        } catch (final Exception e) {
            this.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    private void observeLoadingState() {
        viewModel.getLoadingState()
                .observe(this, this::handleLoadingState);
    }

    private void observeError() {
        viewModel.getError()
                .observe(this, this::handleError);
    }

    /**
     * Reacts to only two states: LOADING_COMPLETED runs initTracking and LOADING runs
     * refreshTheme. A null state or any other state does nothing.
     */
    public final void handleLoadingState(final LoadingState loadingState) {
        if (loadingState != null) {
            switch (loadingState) {
                case LOADING_COMPLETED:
                    this.initTracking();
                    break;
                case LOADING:
                    this.refreshTheme();
                    break;
                default:
                    break;
            }
        }
    }

    public final void observeUpdateResult() {
        viewModel.getPasswordUpdateResult()
                .observe(this, this::onPasswordUpdated);
    }

    /**
     * A null result is ignored. Any non-null BaseModel counts as success, shows a long toast and
     * closes the screen.
     */
    public final void onPasswordUpdated(final BaseModel response) {
        try {
            if (response != null) {
                final String message = this.getString(AppStrings.password_update_success);
                Toast.makeText(this, message, Toast.LENGTH_LONG)
                        .show();

                this.finish();
            }
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    @Override
    public void setLoadingState(final boolean isLoading) {
    }

    @Override
    public Class<ChangePasswordViewModel> getViewModelClass() {
        return ChangePasswordViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the application, this activity and the launch intent's extras. The extras are
        // null when the screen was started through launch.
        return new ChangePasswordViewModelFactory(this.getApplication(), this, this.getIntent()
                .getExtras());
    }

    @Override
    public void onPermissionGranted(final int requestCode) {

    }

    /**
     * Validates all three fields, compares the raw texts, and hands a request model to the view
     * model only when every check passes.
     */
    public final void submitPasswordChange() {
        try {
            // This first pass calls validate on each field without keeping the results. The second
            // pass below repeats the same calls and keeps the booleans.
            this.validateField(this.oldPasswordText, this.oldPasswordAttribute, this.getString(AppStrings.old_password_lowercase));
            this.validateField(this.newPasswordText, this.newPasswordAttribute, this.getString(AppStrings.new_password_lowercase));
            this.validateField(this.confirmPasswordText, this.confirmPasswordAttribute, this.getString(AppStrings.confirm_password_lowercase));

            final boolean isOldPasswordValid = this.validateField(this.oldPasswordText, this.oldPasswordAttribute, this.getString(AppStrings.old_password_lowercase));
            final boolean isNewPasswordValid = this.validateField(this.newPasswordText, this.newPasswordAttribute, this.getString(AppStrings.new_password_lowercase));
            final boolean isConfirmPasswordValid = this.validateField(this.confirmPasswordText, this.confirmPasswordAttribute, this.getString(AppStrings.confirm_password_lowercase));

            // If any field fails validation, the method ends with no request and no toast.
            if (isOldPasswordValid && isNewPasswordValid && isConfirmPasswordValid) {
                // True only when all three entries are equal, for example when old, new and
                // confirm are all abc12345. In that case a toast is shown and the method returns
                // before any request. If old is abc and both new and confirm are xyz, the value is
                // false and the method continues.
                final boolean isOldAndNewPasswordNotSame = this.newPasswordText.getEditText()
                        .getText()
                        .toString()
                        .equals(this.confirmPasswordText.getEditText()
                                .getText()
                                .toString()) && this.oldPasswordText.getEditText()
                        .getText()
                        .toString()
                        .equals(this.confirmPasswordText.getEditText()
                                .getText()
                                .toString());

                String message;
                if (isOldAndNewPasswordNotSame) {
                    message = this.getString(AppStrings.old_and_new_password_should_not_be_same);
                    Toast.makeText(this, message, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // The request is sent only when the new and confirm texts match exactly, case
                // included. Otherwise a toast is shown and nothing is sent.
                final boolean isNewAndConfirmSame = this.newPasswordText.getEditText()
                        .getText()
                        .toString()
                        .equals(this.confirmPasswordText.getEditText()
                                .getText()
                                .toString());

                if (isNewAndConfirmSame) {
                    final ChangePasswordRequestModel model = new ChangePasswordRequestModel();
                    // The model takes each value from the custom view's getText, while the
                    // comparisons above read the inner EditText directly.
                    model.setCurrentPassword(this.oldPasswordText.getText());
                    model.setPassword(this.newPasswordText.getText());
                    model.setConfirmPassword(this.confirmPasswordText.getText());
                    // The outcome comes back through the observed password-update result and error
                    // streams, not as a return value.
                    this.viewModel.changePassword(model);
                } else {
                    message = this.getString(AppStrings.old_and_new_password_should_be_same);
                    Toast.makeText(this, message, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    /**
     * Builds one editable, required TEXT attribute per field, with ids 1 to 3 and the keys
     * current_password, password and confirm_password. Each attribute is bound to its view with
     * setData, so this method must run after initViews. A failure part-way through leaves the
     * remaining attributes null.
     */
    public final void initAttributes() {
        try {
            this.oldPasswordAttribute = new UserProfileAttribute();
            this.oldPasswordAttribute.setId(1);
            this.oldPasswordAttribute.setEditable(true);
            this.oldPasswordAttribute.setType("TEXT");
            this.oldPasswordAttribute.setLabel(this.getString(AppStrings.old_password));
            this.oldPasswordAttribute.setKey("current_password");
            this.oldPasswordAttribute.setRequired(true);
            this.oldPasswordText.setData(this.oldPasswordAttribute);

            this.newPasswordAttribute = new UserProfileAttribute();
            this.newPasswordAttribute.setId(2);
            this.newPasswordAttribute.setEditable(true);
            this.newPasswordAttribute.setType("TEXT");
            this.newPasswordAttribute.setLabel(this.getString(AppStrings.new_password));
            this.newPasswordAttribute.setKey("password");
            this.newPasswordAttribute.setRequired(true);
            this.newPasswordText.setData(this.newPasswordAttribute);

            this.confirmPasswordAttribute = new UserProfileAttribute();
            this.confirmPasswordAttribute.setId(3);
            this.confirmPasswordAttribute.setEditable(true);
            this.confirmPasswordAttribute.setType("TEXT");
            this.confirmPasswordAttribute.setLabel(this.getString(AppStrings.confirm_password));
            this.confirmPasswordAttribute.setKey("confirm_password");
            this.confirmPasswordAttribute.setRequired(true);
            this.confirmPasswordText.setData(this.confirmPasswordAttribute);
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    /**
     * Returns whatever the view's validate reports for its inner EditText, the attribute's
     * required flag and the label. The model must not be null, since isRequired is called on it
     * directly.
     */
    public final boolean validateField(final CustomProfileEditText editText, final UserProfileAttribute model, final String label) {
        return editText.validate(editText.getEditText(), model.isRequired(), label);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(final View v) {
        // Only the confirm button submits. Every click, including one on the confirm button, still
        // reaches the base handler afterwards.
        if (v == this.confirmButton) {
            this.submitPasswordChange();
        }
        super.onClick(v);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's home arrow closes the screen. The item is still passed to the base
        // handler, and that handler's result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionRestored() {

    }
}
