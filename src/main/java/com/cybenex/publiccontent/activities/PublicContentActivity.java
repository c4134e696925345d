/*
 * Public pre-sign-in screen that loads a remote style, settles the stored language from it, then
 * builds a drawer, toolbar and content fragment and recolors them from that style. onCreate starts
 * fetchStyle and subscribes onStyleLoadedForLanguage, which keeps or replaces the stored language
 * code and then calls initialize. initialize applies the locale, binds views, reads the launch
 * extras, may hand off to LoginActivity, places PublicContentFragment, wires the drawer, and
 * subscribes onStyleLoaded to the same style LiveData. onStyleLoaded persists the style, recolors
 * the drawer, toolbar and status bar, and raises the view model's style-applied flag. Drawer
 * closing, drawer item selection and the toolbar button each re-subscribe to terms-of-service
 * data, which decides whether that drawer item is shown.
 */
package com.cybenex.publiccontent.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.cybenex.app.activities.LoginActivity;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.customviews.CustomDrawerLayout;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.fragments.PublicContentFragment;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.publiccontent.models.PublicLanguage;
import com.cybenex.util.Utilities;

import java.util.HashMap;

import styling.ButtonStyler;
import imaging.ImageLoader;
import resources.AppStrings;
import resources.AppStyleStore;
import resources.IdRes;
import resources.LayoutRes;

import utils.AppUtils;


import viewmodels.PublicContentViewModel;
import viewmodels.PublicContentViewModelFactory;

public class PublicContentActivity
        extends BaseActivity<PublicContentViewModel> {

    /**
     * Last non-null style passed to onStyleLoaded; onMenuItemSelected needs it, so the About and
     * Terms items do nothing until a style has arrived.
     */
    public PublicAppStyle appStyle;
    /**
     * Read from the launch intent in initialize and passed unchanged to LoginActivity and to the
     * content fragment's arguments.
     */
    public boolean isBrandedApp = false;
    /**
     * Read from the launch intent in initialize; stays null when the extra is absent, and is
     * forwarded as is.
     */
    public String brandedLoginUrl;

    /**
     * Filled by applyDrawerColors from ButtonStyler; only the toolbar background and foreground
     * keys are read.
     */
    public HashMap<String, String> themeColors;
    /**
     * Parcelable read from the launch intent; when its deep link parses to a non-empty value,
     * initialize hands it straight to LoginActivity.
     */
    public ShareIntentData shareIntentData = null;

    /**
     * Created in setupNavigation; its indicator flag decides whether the toolbar button toggles
     * the drawer or acts as back.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * These view fields stay null until bindViews runs from initialize, which happens only after
     * the first style value arrives.
     */
    public NavigationView navigationView;
    public CustomDrawerLayout drawerLayout;
    public MaterialToolbar toolbar;
    public MaterialButton signInButton;
    public TextView headerTitle;
    public ImageView headerLogo;
    public TextView footerLoginMessage;

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_public_content;
    }

    @Override
    public Class<PublicContentViewModel> getViewModelClass() {

        return PublicContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {

        // The view model is built with both the application and this activity, so it has to come
        // from this factory.
        return new PublicContentViewModelFactory(
                getApplication(),
                this
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Views are not bound here: bindViews runs only from initialize, which
        // onStyleLoadedForLanguage calls after the style (or null) is delivered.
        viewModel.fetchStyle();

        observeStyleForLanguage();

        // Registered before any view exists, so the callback checks drawerLayout for null and then
        // just finishes.
        registerBackCallback();
    }

    private void bindViews() {

        navigationView = findViewById(IdRes.nav_view);

        drawerLayout = findViewById(IdRes.public_drawer_layout);

        toolbar = findViewById(IdRes.material_toolbar);

        signInButton = findViewById(IdRes.btn_sign_in);

        footerLoginMessage = findViewById(IdRes.footer_login_message);

        // The sign-in message string takes the app name as its format argument.
        footerLoginMessage.setText(
                getString(
                        AppStrings.msg_public_sign_in,
                        getString(AppStrings.app_name)
                )
        );

        headerLogo = findViewById(IdRes.header_logo);

        headerTitle = findViewById(IdRes.header_title);

        //noinspection DataFlowIssue
        navigationView
                .getMenu()
                .findItem(IdRes.newsFragment)
                .setActionView(LayoutRes.arrow_menu_layout);

        // Each drawer item gets the same arrow action view; findItem returns null for an id
        // missing from the menu, and the resulting exception is caught in initialize.
        navigationView
                .getMenu()
                .findItem(IdRes.aboutFragment)
                .setActionView(LayoutRes.arrow_menu_layout);

        navigationView
                .getMenu()
                .findItem(IdRes.tosFragment)
                .setActionView(LayoutRes.arrow_menu_layout);
    }

    /**
     * A second observer on the style LiveData, added only after initialize has bound the views, so
     * onStyleLoaded can touch them.
     */
    private void observeStyle() {

        viewModel.getAppStyleLiveData()
                .observe(this, this::onStyleLoaded);
    }

    /**
     * The enabled callback takes every back press: an open start drawer is closed first, otherwise
     * the activity finishes; onNavigationButtonClick also ends up here when the drawer indicator
     * is off.
     */
    private void registerBackCallback() {

        getOnBackPressedDispatcher().addCallback(

                this,

                new OnBackPressedCallback(true) {

                    @Override
                    public void handleOnBackPressed() {

                        if (drawerLayout != null) {

                            if (drawerLayout.isDrawerOpen(
                                    androidx.core.view.GravityCompat.START)) {

                                drawerLayout.closeDrawer(
                                        androidx.core.view.GravityCompat.START
                                );

                            } else {

                                finish();
                            }

                        } else {

                            finish();
                        }
                    }
                });
    }

    private void setupNavigation() {

        // Keeps the navigation view drawn above its siblings in the drawer layout so it receives
        // touches.
        navigationView.bringToFront();

        // News is the default checked item; onResume checks it again after the About or Terms
        // screens return.
        navigationView.getMenu().findItem(IdRes.newsFragment)
                .setChecked(true);

        navigationView.getMenu().findItem(IdRes.newsFragment)
                .setTitle(AppStrings.news);

        navigationView.getMenu().findItem(IdRes.aboutFragment)
                .setTitle(AppStrings.about);

        navigationView.getMenu().findItem(IdRes.tosFragment)
                .setTitle(AppStrings.terms_of_service);

        signInButton.setText(AppStrings.sign_in);

        navigationView.setNavigationItemSelectedListener(
                this::onNavigationItemSelected
        );

        // Must come before the getSupportActionBar calls below, which act on the action bar this
        // toolbar becomes.
        setSupportActionBar(toolbar);

        headerTitle.setText("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        // Subclassed so every drawer close refreshes terms-of-service availability and with it the
        // Terms item's visibility.
        drawerToggle = new ActionBarDrawerToggle(

                this,

                drawerLayout,

                AppStrings.navigation_drawer_open,

                AppStrings.navigation_drawer_close
        ) {

            @Override
            public void onDrawerClosed(View v) {

                super.onDrawerClosed(v);

                loadTermsOfService();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);

        drawerLayout.addDrawerListener(drawerToggle);

        // Brings the indicator icon in line with the drawer's current open or closed state.
        drawerToggle.syncState();

        // The toolbar button goes to onNavigationButtonClick, which refreshes terms of service and
        // then toggles the drawer.
        toolbar.setNavigationOnClickListener(

                this::onNavigationButtonClick
        );

        signInButton.setOnClickListener(

                this::onSignInClick
        );
    }

    /**
     * Dispatches by item id, refreshes terms of service, and returns true so NavigationView treats
     * the item as selected.
     */
    public final boolean onNavigationItemSelected(MenuItem item) {

        onMenuItemSelected(item.getItemId());

        loadTermsOfService();

        item.getItemId();

        return true;
    }

    /**
     * When drawerToggle.isDrawerIndicatorEnabled() is true the button opens or closes the drawer. Otherwise it behaves
     * like back and goes through the back callback.
     */
    public final void onNavigationButtonClick(View v) {

        // Refreshes terms of service on every press, before the drawer toggles or back is
        // dispatched.
        loadTermsOfService();

        if (drawerToggle.isDrawerIndicatorEnabled()) {

            if (drawerLayout.isDrawerOpen(
                    androidx.core.view.GravityCompat.START)) {

                drawerLayout.closeDrawer(
                        androidx.core.view.GravityCompat.START
                );

            } else {

                drawerLayout.openDrawer(
                        androidx.core.view.GravityCompat.START
                );
            }

        } else {

            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Forwards the branded flag, branded URL and any pending share data to the login screen, then
     * finishes so this screen leaves the back stack.
     */
    public final void onSignInClick(View v) {

        Intent intent = new Intent(
                PublicContentActivity.this,
                LoginActivity.class
        );

        intent.putExtra(
                "is_branded_app",
                isBrandedApp
        );

        intent.putExtra(
                "branded_login_url",
                brandedLoginUrl
        );

        // The share payload is only added when one came in with the launch intent.
        if (shareIntentData != null) {

            intent.putExtra(
                    "extra_param_result_key",
                    shareIntentData
            );
        }

        startActivity(intent);

        finish();
    }

    /**
     * A null style skips language handling and initializes with whatever language is stored. An
     * empty stored language goes to ensureLanguageSelected; otherwise applyLanguageFromStyle
     * checks that the stored code is still offered. An exception is logged, and if it comes before
     * initialize the views stay unbound.
     */
    public final void onStyleLoadedForLanguage(PublicAppStyle style) {

        try {

            if (style != null) {

                if (NewPreferenceHelper
                        .getLanguage(PublicContentActivity.this)
                        .isEmpty()) {

                    ensureLanguageSelected(style);

                } else {

                    applyLanguageFromStyle(style);
                }

            } else {

                initialize();
            }

        } catch (Exception ex) {

            logException(ex);
        }
    }

    /**
     * The loop keeps the last language flagged default, so for [en default, fr default] the result
     * is fr. With no default or an empty list the stored language stays empty and initialize runs
     * anyway. The code goes both to preferences and to the static NewPreferenceHelper.language. If
     * storing throws, initialize is skipped.
     */
    public final void ensureLanguageSelected(PublicAppStyle style) {

        if (style.getLanguages() != null &&
                style.getLanguages().size() > 0) {

            PublicLanguage defaultLanguage = null;

            for (int i = 0; i < style.getLanguages().size(); i++) {

                if (style.getLanguages().get(i).isDefault()) {

                    defaultLanguage = style.getLanguages().get(i);
                }
            }

            // The stored language is checked again here, and only an empty one is replaced by the
            // default.
            if (defaultLanguage != null &&
                    NewPreferenceHelper
                            .getLanguage(PublicContentActivity.this)
                            .isEmpty()) {

                String code = defaultLanguage.getCode();

                try {

                    NewPreferenceHelper.setLanguage(
                            PublicContentActivity.this,
                            code
                    );

                    NewPreferenceHelper.setLanguage(
                            PublicContentActivity.this,
                            code
                    );

                    NewPreferenceHelper.language = code;
                    NewPreferenceHelper.language = code;

                    initialize();

                } catch (Exception ex) {

                    logException(ex);
                }

            } else {

                initialize();
            }

        } else {

            initialize();
        }
    }

    /**
     * found becomes 1 when any offered code equals the stored one, and the last default-flagged
     * language is remembered. Example: stored de, offered en (default) and fr, so found stays 0
     * and en is stored before initialize. When the stored code is offered, or no default exists,
     * the stored language is kept. A null code throws inside equals and is caught by
     * onStyleLoadedForLanguage.
     */
    public final void applyLanguageFromStyle(PublicAppStyle style) {

        if (style.getLanguages() != null &&
                style.getLanguages().size() > 0) {

            int found = 0;

            PublicLanguage defaultLanguage = null;

            for (int i = 0; i < style.getLanguages().size(); i++) {

                if (style.getLanguages().get(i).getCode()
                        .equals(
                                NewPreferenceHelper.getLanguage(
                                        PublicContentActivity.this
                                )
                        )) {

                    found = 1;
                }

                if (style.getLanguages().get(i).isDefault()) {

                    defaultLanguage = style.getLanguages().get(i);
                }
            }

            if (found != 1 && defaultLanguage != null) {

                String code = defaultLanguage.getCode();

                try {

                    NewPreferenceHelper.setLanguage(
                            PublicContentActivity.this,
                            code
                    );

                    NewPreferenceHelper.setLanguage(
                            PublicContentActivity.this,
                            code
                    );

                    NewPreferenceHelper.language = code;
                    NewPreferenceHelper.language = code;

                    initialize();

                } catch (Exception ex) {

                    logException(ex);
                }

            } else {

                initialize();
            }

        } else {

            initialize();
        }
    }

    /**
     * The locale is applied first, so the getString and setTitle calls in bindViews and
     * setupNavigation come after it. The stored language may be empty when the style offered no
     * default.
     */
    public final void initialize() {

        AppUtils.applyLocale(

                PublicContentActivity.this,

                NewPreferenceHelper.getLanguage(
                        PublicContentActivity.this
                )
        );

        try {

            setRefreshEnabled(false);

            bindViews();

            isBrandedApp =
                    getIntent().getBooleanExtra(
                            "is_branded_app",
                            false
                    );

            shareIntentData =
                    getIntent().getParcelableExtra(
                            "extra_param_result_key"
                    );

            brandedLoginUrl =
                    getIntent().getStringExtra(
                            "branded_login_url"
                    );

            // A share whose deep link parses to a non-empty value goes straight to LoginActivity
            // with all three extras, and this activity finishes.
            if (shareIntentData != null &&
                    shareIntentData.getDeepLink() != null &&
                    !TextUtils.isEmpty(
                            DeepLinkHelper.parse(
                                    shareIntentData.getDeepLink()
                            )
                    )) {

                Intent intent = new Intent(
                        PublicContentActivity.this,
                        LoginActivity.class
                );

                intent.putExtra(
                        "is_branded_app",
                        isBrandedApp
                );

                intent.putExtra(
                        "branded_login_url",
                        brandedLoginUrl
                );

                intent.putExtra(
                        "extra_param_result_key",
                        shareIntentData
                );

                startActivity(intent);

                finish();
            }

            Fragment fragment =
                    new PublicContentFragment();

            replaceFragment(

                    IdRes.framelayout_fragment_container,

                    fragment,

                    ".PUBLIC_CONTENT_FRAGMENT_TAG"
            );

            // The fragment receives the same branded values as the login intent, plus the share
            // payload only when one exists.
            Bundle bundle = new Bundle();

            bundle.putString(
                    "branded_login_url",
                    brandedLoginUrl
            );

            bundle.putBoolean(
                    "is_branded_app",
                    isBrandedApp
            );

            if (shareIntentData != null) {

                bundle.putParcelable(
                        "extra_param_result_key",
                        shareIntentData
                );
            }

            fragment.setArguments(bundle);

            // Drawer wiring needs the views from bindViews, and observeStyle comes last. LiveData
            // hands its current value to a new observer, so an already loaded style reaches
            // onStyleLoaded straight away.
            setupDrawer();

            observeStyle();

        } catch (Exception ex) {

            logException(ex);
        }
    }

    /**
     * Null values are ignored. The style is kept for the menu, persisted, and only then applied to
     * the toolbar and logos.
     */
    public final void onStyleLoaded(PublicAppStyle style) {

        try {

            if (style != null) {

                this.appStyle = style;

                saveStyle(style);

                applyStyleToViews(style);
            }

        } catch (Exception ex) {

            logException(ex);
        }
    }

    public final void applyStyleToViews(PublicAppStyle style) {

        if (style != null) {

            try {

                // Toolbar and title colors change only when both color strings are non-empty; a
                // malformed value makes Color.parseColor throw, and a null theme throws here too;
                // both are logged by the catch below.
                if (toolbar != null &&

                        !TextUtils.isEmpty(
                                style.getTheme()
                                        .getBackgroundColor()
                        ) &&

                        !TextUtils.isEmpty(

                                style.getTheme()
                                        .getTextColor()
                        )) {

                    toolbar.setBackgroundColor(
                            Color.parseColor(
                                    style.getTheme()
                                            .getBackgroundColor()
                            )
                    );

                    headerTitle.setTextColor(
                            Color.parseColor(
                                    style.getTheme()
                                            .getTextColor()
                            )
                    );
                }

                // The same logo URL is loaded into the toolbar header and into the first
                // navigation header view.
                if (!TextUtils.isEmpty(
                        style.getTheme()
                                .getLogoUrl()
                )) {

                    ImageLoader.getInstance()
                            .load(

                                    this,

                                    style.getTheme()
                                            .getLogoUrl(),

                                    headerLogo
                            );

                    ImageView navImage =

                            navigationView
                                    .getHeaderView(0)
                                    .findViewById(

                                            IdRes.nav_header_logo
                                    );

                    ImageLoader.getInstance()
                            .load(

                                    this,

                                    style.getTheme()
                                            .getLogoUrl(),

                                    navImage
                            );
                }

            } catch (Exception ex) {

                logException(ex);
            }
        }
    }

    /**
     * Registered in onCreate, before any view exists; its handler decides the language and then
     * builds the screen.
     */
    public final void observeStyleForLanguage() {

        viewModel.getAppStyleLiveData()
                .observe(

                        this,

                        this::onStyleLoadedForLanguage
                );
    }

    /**
     * Resets the view model's value and removes this activity's earlier observers on it, so
     * repeated calls from the drawer and toolbar keep only one subscription.
     */
    public void loadTermsOfService() {

        viewModel.resetTermsOfService();

        viewModel.getTermsOfServiceLiveData()
                .removeObservers(this);

        viewModel.getTermsOfServiceLiveData()
                .observe(

                        this,

                        this::updateTosVisibility
                );
    }

    /**
     * Any non-null terms object shows the Terms item, and null hides it.
     */
    public final void updateTosVisibility(AppTermsOfService tos) {

        try {

            if (tos != null) {

                navigationView
                        .getMenu()
                        .findItem(IdRes.tosFragment)
                        .setVisible(true);

            } else {

                navigationView
                        .getMenu()
                        .findItem(IdRes.tosFragment)
                        .setVisible(false);
            }

        } catch (Exception ex) {

            logException(ex);
        }
    }

    /**
     * The style goes to three places: JSON under app_dynamic_style (removed, then written),
     * AppStyleStore, and the static cachedStyle. applyDrawerColors runs after the theme is saved;
     * if anything throws, the style-applied flag is not set.
     */
    public void saveStyle(PublicAppStyle style) {

        try {

            NewPreferenceHelper.remove(
                    this,
                    "app_dynamic_style"
            );

            NewPreferenceHelper.putString(

                    this,

                    "app_dynamic_style",

                    new Gson().toJson(style)
            );

            AppStyleStore.saveAppStyle(

                    getApplicationContext(),

                    style
            );

            AppStyleStore.saveTheme(

                    this,

                    style.getTheme()
            );

            NewPreferenceHelper.cachedStyle = style;

            applyDrawerColors();

            // setValue delivers synchronously and has to run on the main thread, as LiveData
            // observer callbacks do.
            viewModel.getStyleAppliedLiveData()
                    .setValue(Boolean.TRUE);

        } catch (Exception ex) {

            logException(ex);
        }
    }

    /**
     * Only the background key is checked. A missing foreground entry makes Color.parseColor fail,
     * and the exception propagates to saveStyle's catch.
     */
    public final void applyDrawerColors()
            throws Exception {

        themeColors =
                ButtonStyler.getThemeColors(this);

        if (themeColors != null &&
                themeColors.containsKey(
                        "app_toolbar_background_color"
                )) {

            // The status bar takes the toolbar background color, and its icon contrast follows
            // from isDarkColor.
            setStatusBarColor(
                    Color.parseColor(
                            themeColors.get(
                                    "app_toolbar_background_color"
                            )
                    )
            );

            navigationView.setBackgroundColor(
                    Color.parseColor(
                            themeColors.get(
                                    "app_toolbar_background_color"
                            )
                    )
            );

            navigationView.setItemTextColor(

                    ColorStateList.valueOf(
                            Color.parseColor(
                                    themeColors.get(
                                            "app_toolbar_foreground_color"
                                    )
                            )
                    )
            );

            navigationView.setItemIconTintList(

                    ColorStateList.valueOf(
                            Color.parseColor(
                                    themeColors.get(
                                            "app_toolbar_foreground_color"
                                    )
                            )
                    )
            );

            footerLoginMessage.setTextColor(

                    Color.parseColor(
                            themeColors.get(
                                    "app_toolbar_foreground_color"
                            )
                    )
            );
        }
    }

    /**
     * A dark background clears the light-status-bar flag so icons draw light; any other color sets
     * it so icons draw dark. Other system UI flags are kept through the bitwise and/or.
     */
    public void setStatusBarColor(int colorInt)
            throws Exception {

        if (isDarkColor(colorInt)) {

            View view =
                    getWindow().getDecorView();

            view.setSystemUiVisibility(

                    view.getSystemUiVisibility() &

                            ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );

        } else {

            View view =
                    getWindow().getDecorView();

            view.setSystemUiVisibility(

                    view.getSystemUiVisibility() |

                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

        getWindow().setStatusBarColor(colorInt);
    }

    /**
     * Darkness is 1 minus the 0.299/0.587/0.114 weighted brightness over 255, and 0.5 or more
     * counts as dark. Example: #1E88E5 gives 8.97 + 79.83 + 26.11 = 114.91, so darkness is 0.549
     * and the color is dark. #808080 gives 128, so darkness is 0.498 and the color is light.
     */
    @Override
    public boolean isDarkColor(int color) {

        double darkness =

                1 - (

                        Color.red(color) * 0.299 +

                                Color.green(color) * 0.587 +

                                Color.blue(color) * 0.114

                ) / 255;

        return !(darkness < 0.5);
    }

    /**
     * Errors here go through Utilities.Log rather than logException, and the rest of initialize
     * continues.
     */
    public final void setupDrawer() {

        try {

            setupNavigation();

        } catch (Exception e) {

            Utilities.Log(e);
        }
    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public void onRetry() {

    }

    /**
     * The view is null-checked because it is bound only after the style arrives, which can be
     * after the first resume.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (navigationView != null) {

            navigationView.getMenu().findItem(IdRes.newsFragment)
                    .setChecked(true);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {

    }

    /**
     * Null until bindViews has run.
     */
    @Override
    public CustomDrawerLayout getDrawerLayout() {

        return drawerLayout;
    }

    /**
     * News only closes the drawer. About and Terms both need a loaded style with a non-null about
     * section, and both pass the whole style under the same key. Without a loaded style these
     * items only close the drawer.
     */
    public void onMenuItemSelected(int itemId) {

        if (itemId == IdRes.newsFragment) {

        } else if (itemId == IdRes.aboutFragment) {

            Bundle args = new Bundle();

            if (appStyle != null && appStyle.getAbout() != null) {

                args.putParcelable(
                        "PUBLIC_CONTENT_ABOUT_EXTRA",
                        appStyle
                );

                navigationView.getMenu()
                        .findItem(IdRes.aboutFragment)
                        .setChecked(false);

                AppContentActivity.startScreen(

                        this,

                        AppContentActivity.ScreenType.PUBLIC_ABOUT_SCREEN,

                        args
                );
            }

        } else if (itemId == IdRes.tosFragment) {

            Bundle args = new Bundle();

            if (appStyle != null && appStyle.getAbout() != null) {

                args.putParcelable(
                        "PUBLIC_CONTENT_ABOUT_EXTRA",
                        appStyle
                );

                navigationView.getMenu()
                        .findItem(IdRes.tosFragment)
                        .setChecked(false);

                AppContentActivity.startScreen(

                        this,

                        AppContentActivity.ScreenType.PUBLIC_TERMS_OF_SERVICE,

                        args
                );
            }
        }

        // Runs for every item, and the close also fires onDrawerClosed, which refreshes terms of
        // service again.
        drawerLayout.closeDrawer(
                androidx.core.view.GravityCompat.START
        );
    }
}
