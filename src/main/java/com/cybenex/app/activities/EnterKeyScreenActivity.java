/*
 * Collects an access key, picks a backend environment from an optional prefix, and asks
 * EnterKeyViewModel to validate the rest of the key. When a domain comes back, it is saved, a
 * valid-key flag is set in preferences, and the app moves on to login or public content, carrying
 * any shared-intent data along. A failed check clears that flag and the saved domain. A language
 * spinner, rebuilt on each resume, saves a new choice and restarts the screen so the new locale
 * takes effect. The spinner starts on selectedLanguage, which is set when the layout id is
 * requested.
 */
package com.cybenex.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import adapters.LanguageAdapter;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;
import com.cybenex.util.Utilities;


import java.util.Locale;

import com.cybenex.settings.models.Language;

import listeners.ClickListenerWrapper;

import resources.AppConfig;
import resources.AppStrings;
import resources.BoolRes;
import resources.IdRes;
import resources.LayoutRes;

import api.LoadingState;

import styling.ButtonStyler;

import utils.AppUtils;
import utils.LocaleUtils;

import viewmodels.EnterKeyViewModel;

public class EnterKeyScreenActivity extends BaseActivity<EnterKeyViewModel> {

    /**
     * submitView and requestSupportView are compared by identity in onClick to decide which action
     * runs.
     */
    public TextView submitView;
    public LanguageAdapter languageAdapter;
    public String selectedLanguage;
    public EditText keyEditText;
    public TextView requestSupportView;
    public Spinner languageSpinner;

    /**
     * Holds the Parcelable received under extra_param_result_key. It is forwarded unchanged to the
     * next screen once a key is validated.
     */
    public ShareIntentData shareIntentData = null;

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        // Each time the layout id is requested, the saved or fallback language is applied and
        // stored in selectedLanguage before the layout resource is returned.
        this.applySavedLanguage();
        return LayoutRes.activity_enter_key_screen;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(final View v) {
        try {
            // The base handler runs first for every click. Only the submit and support views get
            // an action of their own here.
            super.onClick(v);
            if (v == this.submitView) {
                this.submitKey();
            } else if (v == this.requestSupportView) {
                // Opens RequestKeyActivity without finishing this screen, so going back returns
                // here.
                final Intent intent = new Intent(this, RequestKeyActivity.class);
                this.startActivity(intent);
            }
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    @Override
    public void onPermissionGranted(final int requestCode) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Keeps the soft keyboard closed when the screen opens.
            this.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            ButtonStyler.applyTheme(this);
            // Applies the locale from Utilities.getLanguageCode, in addition to the language
            // already applied in getLayoutResId.
            AppUtils.applyLocale(this, Utilities.getLanguageCode(this));

            this.shareIntentData = this.getIntent()
                    .getParcelableExtra("extra_param_result_key");

            // Views are bound before the observers are registered, so callbacks that touch views
            // find them set.
            this.initViews3();
            this.observeKeyError();
            this.observeLoadingState();
            this.observeDomain();

        } catch (final Exception e) {
            this.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.setupLanguageSpinner();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setLoadingState(final boolean isLoading) {

    }

    private void observeKeyError() {
        this.viewModel.getKeyError()
                .observe(this, this::onKeyCheckFailed);
    }

    public final void observeDomain() {
        this.viewModel.getDomain()
                .observe(this, this::onDomainValidated);
    }

    /**
     * Ignores a null domain. Otherwise it stores the domain, marks the entered key as valid, and
     * opens PublicContentActivity when the showPublicContent bool resource is true, or
     * LoginActivity when it is not. This screen then finishes, so going back does not return to
     * key entry.
     */
    public final void onDomainValidated(final DomainModel domainModel) {
        if (domainModel != null) {
            try {
                AppConfig.saveDomain(this, domainModel);
                NewPreferenceHelper.putBoolean(this, "is_entered_app_key_is_valid_key", true);

                Intent intent = new Intent(this, LoginActivity.class);

                if(getResources().getBoolean(BoolRes.showPublicContent)){
                    intent = new Intent(this, PublicContentActivity.class);
                }

                if (shareIntentData != null) {
                    intent.putExtra("extra_param_result_key", shareIntentData);
                }
                this.startActivity(intent);
                this.finish();
            } catch (final Exception e) {
                this.logException(e);
            }
        }
    }

    /**
     * Undoes what onDomainValidated stores: the error goes to handleError, the valid-key flag is
     * set to false and the saved domain is cleared.
     */
    public final void onKeyCheckFailed(final Throwable th) {
        try {
            this.handleError(th);
            NewPreferenceHelper.putBoolean(this, "is_entered_app_key_is_valid_key", false);

            AppConfig.clearDomain(this);
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    private void observeLoadingState() {
        this.viewModel.getLoadingState()
                .observe(this, this::handleLoadingState);
    }

    public final void handleLoadingState(final LoadingState loadingState) {
        try {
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
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public Class<EnterKeyViewModel> getViewModelClass() {
        return EnterKeyViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * Runs as a delayed callback posted by setupLanguageSpinner.
     */
    public final void attachLanguageListener() {
        this.languageSpinner.setOnItemSelectedListener(this.languageSelectedListener);
    }

    private void initViews3() {
        final TextView greetHello = (TextView) this.findViewById(IdRes.tvGreetHello);
        final TextView greetStart = (TextView) this.findViewById(IdRes.tvGreetStart);

        this.keyEditText = (EditText) this.findViewById(IdRes.etKey);
        this.submitView = (TextView) this.findViewById(IdRes.tvSubmit);

        final TextView supportTitle = (TextView) this.findViewById(IdRes.tvSupportTitle);
        this.requestSupportView = (TextView) this.findViewById(IdRes.tvRequestSupport);
        final TextView versionTitle = (TextView) this.findViewById(IdRes.tvVersionTitle);
        final TextView versionText = (TextView) this.findViewById(IdRes.tvVersionText);

        // Several views are wired to onClick although it acts only on the submit and support
        // views. Clicks on the other views reach only the base handler.
        greetHello.setOnClickListener(new ClickListenerWrapper(this));
        greetStart.setOnClickListener(new ClickListenerWrapper(this));
        this.keyEditText.setOnClickListener(new ClickListenerWrapper(this));
        this.submitView.setOnClickListener(new ClickListenerWrapper(this));
        supportTitle.setOnClickListener(new ClickListenerWrapper(this));
        this.requestSupportView.setOnClickListener(new ClickListenerWrapper(this));
        versionTitle.setOnClickListener(new ClickListenerWrapper(this));
        versionText.setOnClickListener(new ClickListenerWrapper(this));

        this.languageSpinner = (Spinner) this.findViewById(IdRes.spinner_language);
        final ImageView spinnerOpener = (ImageView) this.findViewById(IdRes.ivSpinnerOpener);
        spinnerOpener.setOnClickListener(new ClickListenerWrapper(this::onSpinnerOpenerClicked));

        // Appends a full stop to non-empty greeting text, so "Get started" becomes "Get started.".
        if (!TextUtils.isEmpty(greetStart.getText())) {
            greetStart.setText(greetStart.getText() + ".");
        }

        versionTitle.setText(this.getString(AppStrings.version) + ": ");

        try {
            // Shows versionName followed by versionCode in parentheses; for example, 2.4 and 57
            // give 2.4-(57). If the package is not found, the exception is logged and the text
            // keeps its layout value.
            versionText.setText(this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName + "-(" + this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode + ")");
        } catch (final PackageManager.NameNotFoundException e) {
            this.logException(e);
        }

        this.keyEditText.setOnEditorActionListener(this::onEditorAction);

        this.submitView.setOnClickListener(new ClickListenerWrapper(this));
    }

    public final void onSpinnerOpenerClicked(final View view) {
        try {
            this.languageSpinner.performClick();
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    /**
     * Only the keyboard's Done action submits, and it reports the event as consumed. Other actions
     * return false so default handling runs.
     */
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.submitKey();
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard, then reads the trimmed input. Empty input shows a toast and sends
     * nothing.
     */
    public final void submitKey() {
        Utilities.hideSoftKeyboard(this);
        try {
            String url = this.keyEditText.getText().toString().trim();

            if (!TextUtils.isEmpty(url)) {
                // The prefix checks ignore case, so Dev:abc selects DEV. Input with no known
                // prefix selects LIVE, even when it contains a colon.
                if (url.trim().toUpperCase().startsWith("demo:".toUpperCase())) {
                    AppConfig.setEnvironment(AppConfig.Environment.DEMO, this);
                }else if (url.toUpperCase().startsWith("dev:".toUpperCase())) {
                    AppConfig.setEnvironment(AppConfig.Environment.DEV, this);
                }else if (url.toUpperCase().startsWith("qa:".toUpperCase())) {
                    AppConfig.setEnvironment(AppConfig.Environment.QA, this);
                } else if (url.toUpperCase().startsWith("stage:".toUpperCase())) {
                    AppConfig.setEnvironment(AppConfig.Environment.STAGE, this);
                } else if (url.toUpperCase().startsWith("local:".toUpperCase())) {
                    AppConfig.setEnvironment(AppConfig.Environment.LOCAL, this);
                } else {
                    AppConfig.setEnvironment(AppConfig.Environment.LIVE, this);;
                }

                // The greedy pattern drops everything up to and including the last colon. For
                // example, qa:abc123 gives abc123, x:y:key gives key, and abc123 with no colon
                // stays abc123.
                String accessKey = url.replaceFirst("(.*):", "");
                this.viewModel.validateKey(accessKey.trim());

            } else {
                Toast.makeText(this, this.getString(AppStrings.enter_valid_access_code), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (final Exception e) {
            this.logException(e);
        }
    }

    /**
     * Any selection saves the chosen code, then finishes and restarts this activity with the same
     * intent. Because the intent is reused, shareIntentData and the other extras survive the
     * restart, and the new locale takes effect.
     */
    public final AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
            final Language itemAtPosition = (Language) adapterView.getItemAtPosition(position);
            saveLanguage(itemAtPosition.getCode());
            finish();
            startActivity(getIntent());
        }

        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {

        }
    };

    /**
     * A saved language is applied unchanged. Otherwise the system locale's language is used when
     * it exactly matches a Language code, and en is used when it does not. For zh, the locale's
     * script is appended, as in zh-Hans. This fallback is applied to the application context and
     * is not written to preferences.
     */
    public final void applySavedLanguage() {
        try {
            this.selectedLanguage = NewPreferenceHelper.getLanguage(this);

            if (!TextUtils.isEmpty(this.selectedLanguage)) {
                AppUtils.applyLocale(this, this.selectedLanguage);
            } else {
                final Locale locale = LocaleUtils.getSystemLocale();
                this.selectedLanguage = locale.getLanguage();
                if (isSupportedLanguage(locale.getLanguage())) {
                    this.selectedLanguage = locale.getLanguage();
                } else {
                    this.selectedLanguage = "en";
                }
                if (this.selectedLanguage.equalsIgnoreCase("zh")) {
                    this.selectedLanguage = this.selectedLanguage + "-" + locale.getScript();
                }
                AppUtils.applyLocale(this.getApplicationContext(), this.selectedLanguage);

            }
        } catch (final Exception e) {
            this.logException(e);
        }

    }

    /**
     * Compares the given code with every Language code using exact, case-sensitive equals, and
     * returns false when none match.
     */
    public static boolean isSupportedLanguage(final String languageCode) {
        for (final Language language : Language.values()) {
            if (language.getCode()
                    .equals(languageCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on every resume and creates a new adapter each time. The listener is removed before the
     * selection is set in code, because any selection event that reaches languageSelectedListener
     * would save the language and restart the screen.
     */
    public final void setupLanguageSpinner() {
        try {
            this.languageAdapter = new LanguageAdapter(this, LayoutRes.language_item_layout, Language.values());
            this.languageSpinner.setAdapter(this.languageAdapter);
            this.languageSpinner.setOnItemSelectedListener(null);

            this.selectCurrentLanguage();

            // Attach the listener only after the initial selection has been applied
            this.languageSpinner.postDelayed(this::attachLanguageListener, 1000);

        } catch (final Exception e) {
            this.logException(e);
        }

    }

    public final void saveLanguage(final String language) {
        try {
            // Stores en as the default language and then stores the chosen language in
            // preferences.
            NewPreferenceHelper.setDefaultLanguage(this, "en");
            NewPreferenceHelper.setLanguage(this, language);

            //Bridge static and shared preference language
            NewPreferenceHelper.cachedLanguage = language;
            NewPreferenceHelper.language = language;
        } catch (final Exception e) {
            this.logException(e);
        }

    }

    public final void selectCurrentLanguage() {
        // Looks up the adapter position of the Language for selectedLanguage. A position of -1
        // means it is not in the adapter, and the spinner keeps its current item. Otherwise the
        // selection is set without animation and the adapter records the same position.
        final int position = this.languageAdapter.getPosition(Language.fromCode(this.selectedLanguage));
        if (position != -1) {
            this.languageSpinner.setSelection(position, false);
            this.languageAdapter.setSelectedPosition(position);
        }
    }
}
