/*
 * Shows an org chart web page inside a WebView and lets the page open user profiles. onViewCreated
 * sets up the WebView and reads the title from the arguments. It then asks the view model to fetch
 * the chart and observes three view-model streams against the view lifecycle: the chart model, the
 * loading state and errors. When a chart URL arrives, loadUrl adds the user token and current user
 * id as query parameters and loads it. The nested WebViewClient shares the hasError and
 * isLoadingPage flags with the fragment: errors are only recorded when they happen and are turned
 * into an error view once the page finishes. A JavaScript bridge receives JSON messages from the
 * page and opens the profile of the user id they carry.
 */
package com.cybenex.dashboard.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.interaction.BaseFragment;

import com.google.gson.Gson;
import com.cybenex.dashboard.newmodels.OrgCartUserId;
import com.cybenex.dashboard.newmodels.OrgChartModel;
import com.cybenex.dashboard.viewmodels.OrgChartViewModel;
import com.cybenex.dashboard.viewmodels.OrgChartViewModelFactory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import errors.ErrorInfo;
import errors.ErrorType;

import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import api.LoadingState;

import utils.AppUtils;

public class OrgChartFragment extends BaseFragment<OrgChartViewModel> {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set by onReceivedError, read and cleared in onPageFinished, and also cleared in
     * onPageStarted so an error from an earlier load does not carry over.
     */
    private boolean hasError = false;
    /**
     * While true, onPageStarted skips showing the loader; the client resets it to false when a
     * page finishes or fails.
     */
    private boolean isLoadingPage;
    private View rootView2;
    /**
     * Stays empty when the extra_label argument is missing, so the toolbar title is then blank.
     */
    private String label = "";
    /**
     * Read from the extra_user_id argument; loadUrl takes the id it sends from the view model
     * instead.
     */
    private int userId;

    @Override
    public boolean shouldUseToast() {
        return false;
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Must run before any chart is loaded, because loadUrl, updateState and the client callbacks
     * dereference webView and progressBar without null checks.
     */
    public void setupWebView(View rootView) {
        webView = rootView.findViewById(IdRes.webview);
        progressBar = rootView.findViewById(IdRes.progress_bar);
        // The bridge is registered under the name postMessage, so page script reaches it as a
        // global object of that name and calls its postMessage method.
        webView.addJavascriptInterface(new OrgChartJsBridge(), "postMessage");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OrgChartWebViewClient());
        // Both overrides defer to the default WebChromeClient handling of alert and prompt
        // dialogs.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

    }


    @Override
    public void onRetry() {

    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_org_chart;
    }

    @Override
    public void updateColors() {

    }

    @Override
    public Class<OrgChartViewModel> getViewModelClass() {
        return OrgChartViewModel.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * A missing key keeps the field default, so userId stays 0 and label stays empty.
     */
    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_user_id"))
                userId = getArguments().getInt("extra_user_id");

            if (getArguments().containsKey("extra_label"))
                label = getArguments().getString("extra_label");

        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The view model gets the same arguments bundle and reads its own inputs from it;
        // getActivity() must be non-null here.
        return new OrgChartViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    /**
     * Hides both loaders first. An HTTP 401 opens the device settings screen instead of the
     * generic error handling; every other HTTP code and every non-HTTP throwable goes to
     * handleError. Exceptions thrown while handling are logged, so they do not escape the LiveData
     * observer.
     */
    private void handleError2(Throwable throwable) {
        try {
            hideLoader();
            progressBar.setVisibility(View.GONE);
            if (throwable instanceof HttpException) {
                int errorCode = ((HttpException) throwable).code();
                if (errorCode == 401) {
                    openDeviceSettings();
                } else {
                    handleError(throwable);
                }
            } else {
                handleError(throwable);
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    private void handleState(LoadingState loadingState) {
        try {
            updateState(loadingState);
        } catch (Exception e) {
            logException(e);

        }
    }

    public static OrgChartFragment newInstance(Bundle arguments) {
        OrgChartFragment fragment = new OrgChartFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void observeErrors() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::handleError2);
    }

    private void observeState() throws NullPointerException {
        viewModel.getState().observe(getViewLifecycleOwner(), this::handleState);
    }

    /**
     * Only LOADING and LOADING_COMPLETED change the UI; any other state does nothing.
     * LOADING_COMPLETED shows the WebView but leaves the progress bar alone, and onPageFinished
     * hides it later.
     */
    private void updateState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                showLoader();
                progressBar.setVisibility(View.VISIBLE);

                break;
            case LOADING_COMPLETED:
                webView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Kept in its own try so that a locale failure does not stop the view setup below.
            AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            logException(e);

        }
        // The order matters. setupWebView runs before anything that touches webView. readArguments
        // runs before setToolbarTitle so the label is filled in. A single catch covers all steps,
        // so an exception in any step skips the observers after it.
        try {
            rootView2 = view;
            setupWebView(view);
            readArguments();
            setToolbarTitle(label);
            // The fetch is started before observing. LiveData hands the latest value to an
            // observer once it becomes active, so a result that arrives early is still delivered.
            viewModel.fetchOrgChart();

            updateColors();
            observeOrgChart();
            observeState();
            observeErrors();

        } catch (Exception e) {
            logException(e);
        }

    }

    public void observeOrgChart() {
        viewModel.getOrgChart().observe(getViewLifecycleOwner(), this::loadOrgChart);
    }

    /**
     * Nothing is loaded when the model is null or its URL is null or empty, so the WebView keeps
     * whatever it showed before.
     */
    public final void loadOrgChart(OrgChartModel orgChartModel) {
        if (orgChartModel != null && orgChartModel.getUrl() != null && !TextUtils.isEmpty(orgChartModel.getUrl())) {
            loadUrl(orgChartModel.getUrl());
        }
    }


    /**
     * For example, a chart URL that already has ?a=1 becomes
     * ?a=1&user_token=<token>&userid=<current id>. If building the URI throws, the exception is
     * printed and the unmodified url is loaded instead.
     */
    public final void loadUrl(@Nullable String url) {
        Utilities.d("URL", url);
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        additionalHttpHeaders.put("user-token", NewPreferenceHelper.userToken);
        Uri finalUrl = null;
        try {
            finalUrl = Uri.parse(url).buildUpon()
                    .appendQueryParameter("user_token", NewPreferenceHelper.userToken)
                    .appendQueryParameter("userid", String.valueOf(viewModel.getCurrentUserId()))
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.loadUrl(finalUrl != null ? finalUrl.toString() : url);

        // the final URL carries the user token, so only the original one is logged
        Utilities.i("OrgChart", "loading : " + url);
    }


    /**
     * An inner class, so it reads and writes the fragment's hasError and isLoadingPage flags and
     * its webView and progressBar fields directly.
     */
    public class OrgChartWebViewClient extends WebViewClient {
        /**
         * Holds the errorCode from the most recent onReceivedError; onPageFinished compares it
         * with -2.
         */
        public int lastErrorCode = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoader();
            progressBar.setVisibility(View.GONE);

            // When an error was recorded, the message is chosen in three ways. Code -2 with a
            // network available gives the host-name error. Code -2 with no network gives the
            // connection message. Any other code gives the submissions title joined to the
            // check-later text. Afterwards the WebView is hidden and hasError is cleared.
            if (hasError) {
                // -2: host lookup failure
                if (lastErrorCode == -2) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        handleError(new ErrorInfo(getActivity().getString(AppStrings.error_host_name), ErrorType.ERROR_VIEW));
                    } else {
                        handleError(new ErrorInfo(getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));

                    }
                } else {
                    handleError(new ErrorInfo(getString(AppStrings.title_submissions) +
                            getString(AppStrings.check_after_sometime), ErrorType.ERROR_VIEW));
                }

                webView.setVisibility(View.GONE);
                hasError = false;
            } else {
                // Even without a recorded error, a finished page is replaced by the connection
                // error view when no network is available.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    handleError(new ErrorInfo(
                            getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));

                    webView.setVisibility(View.GONE);
                }
            }
            isLoadingPage = false;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // hasError is cleared and the WebView is made visible again, so a retry after an
            // earlier failure starts with the page shown.
            if (!isLoadingPage) {
                showLoader();
                progressBar.setVisibility(View.VISIBLE);
            }
            hasError = false;
            webView.setVisibility(View.VISIBLE);

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow every link itself, so navigation stays
            // inside this view.
            return false;
        }

        /**
         * Only records the failure; the UI reacts in onPageFinished, which runs after the failed
         * load.
         */
        @Override
        public void onReceivedError(final WebView webView, int errorCode, String description, final String failingUrl) {
            hasError = true;
            isLoadingPage = false;
            lastErrorCode = errorCode;
        }


    }

    /**
     * Loading about:blank before destroy stops the current page. The null check covers a fragment
     * destroyed before its view was set up.
     */
    @Override
    public void onDestroy() {
        Utilities.i("Summary", "finish");
        try {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.destroy();
                Utilities.i("Summary", "finished");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    public class OrgChartJsBridge {
        @JavascriptInterface
        public boolean postMessage(String message) {
            if (!TextUtils.isEmpty(message)) {
                // The message must be JSON that maps to OrgCartUserId. A user id of 0 is treated
                // as no user, and no profile is opened.
                OrgCartUserId orgCartUserId = new Gson().fromJson(message, OrgCartUserId.class);

                if (orgCartUserId != null && orgCartUserId.getUserId() != 0) {
                    Utilities.i("USER_ID", orgCartUserId.getUserId() + message);
                    AppUtils.openProfile(getContext(), orgCartUserId.getUserId(), true);
                }
            }

            // The page always receives false; the return value carries no result.
            return false;
        }
    }
};
