/*
 * Shows a survey web page inside a WebView and leaves the screen when the page asks it to. The
 * page URL comes from one of three argument sets read in onCreate, or later from the view model's
 * URL data, and loadSurveyUrl extends it with device and session query parameters when the user is
 * logged in. Loading state and errors from the view model and from the WebView client drive the
 * loader, the WebView's visibility and the error view. The page talks back through JsBridge, whose
 * close and approval messages set closeRequested and then fire a back press that handleBackPress
 * consumes. File inputs go through FileChooserChromeClient and fileChooserLauncher, which share
 * fileUploadCallback.
 */
package survey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.ViewModelProvider;

import approvals.ApprovedApprovalFragment;
import approvals.PendingApprovalFragment;
import approvals.RejectedApprovalFragment;

import androidx.activity.OnBackPressedCallback;

import app.interaction.BaseFragment;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import common.DeviceInfo;
import api.LoadingState;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import errors.ErrorInfo;
import errors.ErrorType;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;
import retrofit2.HttpException;

import utils.AppUtils;

import viewmodel.SurveyViewModel;
import viewmodel.SurveyViewModelFactory;

public class SurveyWebFragment extends BaseFragment<SurveyViewModel> {

    /**
     * Set only when the fragment was built with newInstanceForResult.
     */
    public InteractionDetailsModel surveyData;
    /**
     * Stays 0 unless the interaction id argument is present or surveyData carries a positive id.
     */
    public int interactionId;
    public WebView webView;
    /**
     * Appended to the URL as origin only when non-null and non-empty; originTermId below follows
     * the same rule.
     */
    public String origin;
    public String originTermId;
    /**
     * loadSurveyUrl overwrites this with the extended URL, so a later call starts from the already
     * extended value.
     */
    public String surveyUrl;

    public OnBackPressedCallback backPressedCallback;
    /**
     * Read in onPageStarted to decide whether to show the loader, and cleared when a page finishes
     * or fails.
     */
    public boolean loading;
    /**
     * Set by onReceivedError and read, then cleared, in onPageFinished; onPageStarted clears it
     * too, so a failure does not carry over to the next page.
     */
    public boolean hasError = false;
    /**
     * Tells handleBackPress to leave the screen instead of going back in the WebView history; it
     * is reset after every back press.
     */
    public boolean closeRequested = false;
    public Bundle arguments;
    /**
     * Pending callback of the WebView's file chooser; it must be completed once, with URIs or
     * null, and then cleared, because the WebView waits on it.
     */
    public ValueCallback<Uri[]> fileUploadCallback;

    /**
     * When true, loadSurveyUrl adds tt=1 to the URL.
     */
    public Boolean isTestNotification = false;

    // MARK: - Static constructors ----------------------------------------------------------------

    public static SurveyWebFragment newInstanceForInteraction(int interactionId, String origin, String originTermId, Boolean isTestNotification) {

        SurveyWebFragment fragment = new SurveyWebFragment();

        // These keys must match the ones onCreate reads; with the interaction id key and no URL,
        // onViewCreated skips the first load and the page loads when the view model's URL data
        // emits.
        Bundle args = new Bundle();
        args.putInt("extra_interaction_id", interactionId);
        args.putString("EXTRA_ACTIVITY_ORIGIN", origin);
        args.putString("EXTRA_ORIGIN_TERM_ID", originTermId);
        // The Boolean is unboxed here, so null is not accepted.
        args.putBoolean("EXTRA_IS_TEST_NOTI", isTestNotification);

        fragment.setArguments(args);

        return fragment;
    }

    public static SurveyWebFragment newInstanceForResult(InteractionDetailsModel surveyData) {

        SurveyWebFragment fragment = new SurveyWebFragment();

        Bundle args = new Bundle();
        // onCreate takes the URL, origin, origin term, test flag and interaction id from this
        // model.
        args.putParcelable("SURVEY_DATA_RESULT", surveyData);

        fragment.setArguments(args);

        return fragment;
    }

    public static SurveyWebFragment newInstanceForWeblink(String url, String origin, String originTermId, Boolean isTestNotification) {

        SurveyWebFragment fragment = new SurveyWebFragment();

        Bundle args = new Bundle();
        // The weblink key is checked first in onCreate, so this mode wins over any other key in
        // the same bundle.
        args.putString("SELECTED_INTERACTION_WEBLINK", url);
        args.putString("EXTRA_ACTIVITY_ORIGIN", origin);
        args.putString("EXTRA_ORIGIN_TERM_ID", originTermId);
        args.putBoolean("EXTRA_IS_TEST_NOTI", isTestNotification);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Class<SurveyViewModel> getViewModelClass() {
        return SurveyViewModel.class;
    }

    /**
     * Errors reach handleError3 only while the view lifecycle is active, and the observer is
     * removed with the view.
     */
    private void observeErrors() {
        ((SurveyViewModel) viewModel).getErrorData().observe(getViewLifecycleOwner(), this::handleError3);
    }

    private void observeState() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), this::handleState);
    }

    @Override
    public boolean shouldUseToast() {
        return viewModel.shouldUseToast();
    }

    /**
     * The loader is hidden first so it does not stay on screen after a failure. An HTTP 401 opens
     * device settings; every other error goes to the base handleError. Exceptions thrown while
     * handling are logged rather than propagated into the observer.
     */
    private void handleError3(Throwable throwable) {
        try {
            hideLoader();
            if (throwable instanceof HttpException) {

                if (((HttpException) throwable).code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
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
            applyState(loadingState);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void updateColors() {
    }

    /**
     * Only LOADING and LOADING_COMPLETED have an effect; any other state leaves the loader and the
     * WebView as they are.
     */
    private void applyState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                showLoader();
                break;
            case LOADING_COMPLETED:
                // Completion also makes the WebView visible again, undoing a GONE set after an
                // earlier page error.
                webView.setVisibility(View.VISIBLE);
                hideLoader();
                break;
        }

    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The branches run in priority order, weblink, then interaction id, then result data, and
        // only the first matching key is used; for example, a bundle holding both a weblink and an
        // interaction id loads the weblink.
        if (null != getArguments()) {
            arguments = getArguments();
            if (null != arguments && arguments.containsKey("SELECTED_INTERACTION_WEBLINK")) {
                surveyUrl = arguments.getString("SELECTED_INTERACTION_WEBLINK");
                origin = arguments.getString("EXTRA_ACTIVITY_ORIGIN");
                originTermId = arguments.getString("EXTRA_ORIGIN_TERM_ID");
                isTestNotification = arguments.getBoolean("EXTRA_IS_TEST_NOTI", false);
            } else if (null != arguments && arguments.containsKey("extra_interaction_id")) {
                interactionId = arguments.getInt("extra_interaction_id");
                origin = arguments.getString("EXTRA_ACTIVITY_ORIGIN");
                originTermId = arguments.getString("EXTRA_ORIGIN_TERM_ID");
                isTestNotification = arguments.getBoolean("EXTRA_IS_TEST_NOTI", false);
            } else if (null != arguments && arguments.containsKey("SURVEY_DATA_RESULT")) {
                surveyData = arguments.getParcelable("SURVEY_DATA_RESULT");
                if (null != surveyData) {
                    surveyUrl = surveyData.getWebLink();
                    origin = surveyData.getOrigin();
                    originTermId = surveyData.getOriginTermId();
                    isTestNotification = surveyData.isTestNotification();
                }
                // An id of 0 or less is ignored, leaving interactionId at its default of 0.
                if (null != surveyData && surveyData.getInteractionId() > 0) {
                    interactionId = surveyData.getInteractionId();
                }

            }
        }
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the same bundle onCreate read, or null when the fragment was
        // created without arguments.
        return new SurveyViewModelFactory(getActivity().getApplication(), arguments);
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_survey_webview;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (null != toolbar) {
                toolbar.setVisibility(View.GONE);
            }

            // The WebView is set up before the observers and the first load below, since each of
            // them uses webView.
            setupWebView(view);

            // Enabled from the start so every back press comes to handleBackPress; registering it
            // with the view lifecycle owner removes it together with the view.
            backPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackPress();
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

            observeState();
            observeErrors();
            observeUrl();
            // Loads at once unless the fragment is in interaction-id mode with no URL yet; for
            // example, newInstanceForInteraction(5, ...) leaves surveyUrl null and keeps the key,
            // so the condition is false and loading waits for onUrlChanged. An empty URL that
            // reaches loadSurveyUrl finishes the activity.
            if (surveyUrl != null || arguments == null || !arguments.containsKey("extra_interaction_id")) {
                loadSurveyUrl();
            }

        } catch (Exception e) {
            // A failure here is only printed, and the fragment keeps whatever had been set up
            // before it.
            e.printStackTrace();
        }
    }

    private void setupWebView(View view) {
        try {
            webView = view.findViewById(IdRes.wvLogin);
            // The page reaches JsBridge as a global object named postMessage and calls its
            // postMessage method with a JSON string; JavaScript must be enabled for this to work.
            webView.addJavascriptInterface(new JsBridge(), "postMessage");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new SurveyWebViewClient());
            // Without this client, file inputs on the page would not open a chooser.
            webView.setWebChromeClient(new FileChooserChromeClient());
            com.cybenex.util.Utilities.enableWebViewDebugging(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three cases: a close requested by the page leaves the screen; otherwise, WebView
     * history is walked back while the fragment is usable; otherwise, the screen is left. The
     * callback is disabled before calling onBackPressed, because while it is enabled the
     * dispatcher would route that back press to this method again. If the page has history but
     * canNavigateBack is false, the press does nothing.
     */
    public void handleBackPress() {
        if (closeRequested) {
            backPressedCallback.setEnabled(false);
            getActivity().onBackPressed();
        } else if (webView != null && webView.canGoBack()) {
            if (canNavigateBack()) {
                webView.goBack();
            }
        } else {
            backPressedCallback.setEnabled(false);
            getActivity().onBackPressed();
        }
        closeRequested = false;
    }

    private boolean canNavigateBack() {
        // Only go back inside the WebView while the fragment is in a usable state
        return isResumed() && isVisible() && getUserVisibleHint();
    }

    public final void onUrlChanged(String url) {
        // Null or empty values are ignored, so the page currently shown stays loaded.
        if (!TextUtils.isEmpty(url)) {
            surveyUrl = url;
            loadSurveyUrl();
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onSocketDisconnected() throws Exception {
    }

    @Override
    public void onSocketConnected() throws Exception {
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    /**
     * A logged-in user gets the parameters appended in a fixed order, from first to last, then the
     * page loads; a logged-out user gets the URL loaded unchanged; with no URL, the activity
     * finishes.
     */
    private void loadSurveyUrl() {
        if (!TextUtils.isEmpty(surveyUrl) && NewPreferenceHelper.isLoggedIn) {
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "from", "0");
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "t", NewPreferenceHelper.appType);
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "deviceType", DeviceInfo.getDeviceType());
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "deviceId", DeviceInfo.getDeviceId());
            // If reading the app version throws, the OS version is skipped too, and the remaining
            // parameters are still added.
            try {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "appVersion", DeviceInfo.getAppVersion());
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "osVersion", Build.VERSION.RELEASE);
            } catch (Exception e) {
            }
            if (originTermId != null && !originTermId.equals("")) {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "originTermId", originTermId);
            }
            if (origin != null && !origin.equals("")) {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "origin", origin);
            }
            if (isTestNotification) {
                surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "tt", "1");
            }
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "sessionId", DeviceInfo.getSessionId());
            surveyUrl = InteractionDetailsModel.addQueryParameter(surveyUrl, "modelType", DeviceInfo.getModelType());
            webView.loadUrl(surveyUrl);
            // The query carries session data, so it stays out of the log
            Utilities.e("Survey Submission", surveyUrl.split("\\?")[0]);
        } else if (!TextUtils.isEmpty(surveyUrl)) {
            webView.loadUrl(surveyUrl);
        } else {
            getActivity().finish();
        }
    }

    public final void observeUrl() {
        viewModel.getUrlData().observe(getViewLifecycleOwner(), this::onUrlChanged);
    }

    /**
     * Loading about:blank before destroy stops the current page first. After this point, webView
     * must not be used again.
     */
    @Override
    public void onDestroy() {
        Utilities.e("Summary", "finish");
        try {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.destroy();
                Utilities.e("Summary", "finished");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The code of the last load error is kept in errorCode, so onPageFinished can tell a failed
     * host lookup from other failures.
     */
    public class SurveyWebViewClient extends WebViewClient {

        public int errorCode = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView itself load every link the page opens, in place.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!loading) {
                showLoader();
            }
            hasError = false;
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoader();
            // A failed host lookup shows the host-name message while the network is up and the
            // connection message while it is down; any other error shows the submissions message.
            // In both cases the WebView is then hidden.
            if (hasError) {
                if (errorCode == ERROR_HOST_LOOKUP) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        handleError(new ErrorInfo(getActivity().getString(AppStrings.error_host_name), ErrorType.ERROR_VIEW));
                    } else {
                        handleError(new ErrorInfo(getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                    }
                } else {
                    handleError(new ErrorInfo(getString(AppStrings.title_submissions) + getString(AppStrings.check_after_sometime), ErrorType.ERROR_VIEW));
                }
                webView.setVisibility(View.GONE);
                hasError = false;
            } else {
                // A page that loaded without error is still replaced by the connection error when
                // no network is available at this point.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    handleError(new ErrorInfo(getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                    webView.setVisibility(View.GONE);
                }
            }

            loading = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            loading = false;
            this.errorCode = errorCode;
        }
    }

    /**
     * postMessage is called off the main thread, so accepted values are moved to the main thread
     * before handleAction touches the fragment. Only action close or back, and approvalStatus 1 or
     * 2, are forwarded; a message that has an action field is never checked for approvalStatus.
     * Malformed JSON is logged, and the method returns true either way.
     */
    public class JsBridge {

        @JavascriptInterface
        public boolean postMessage(String json) throws JSONException {
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);

                    if (jsonObject.has("action")) {
                        if (jsonObject.getString("action").equalsIgnoreCase("close") || jsonObject.getString("action").equalsIgnoreCase("back")) {
                            Observable.just(jsonObject.getString("action"))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::handleAction);
                        }
                    } else if (jsonObject.has("approvalStatus")) {
                        if (jsonObject.getString("approvalStatus").equalsIgnoreCase("1") || jsonObject.getString("approvalStatus").equalsIgnoreCase("2")) {
                            Observable.just(jsonObject.getString("approvalStatus"))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::handleAction);
                        }
                    }
                }
            } catch (JSONException e) {
                Utilities.Log(e);
            }
            return true;
        }

        /**
         * Close and approval values set closeRequested, so the back press below leaves the screen;
         * back clears it, so the press first walks back the WebView history. For example,
         * {"approvalStatus":"2"} posts a refresh to each approval list whose shared view model
         * exists and then leaves. The callback is enabled again because an earlier exit may have
         * disabled it.
         */
        public final void handleAction(String action) {
            if (action.equalsIgnoreCase("close")) {
                closeRequested = true;
            } else if (action.equalsIgnoreCase("1") || action.equalsIgnoreCase("2")) {
                closeRequested = true;
                if (null != ApprovedApprovalFragment.sharedViewModel) {
                    ApprovedApprovalFragment.sharedViewModel.getRefreshEvent().postValue(true);
                }
                if (null != PendingApprovalFragment.sharedViewModel) {
                    PendingApprovalFragment.sharedViewModel.getRefreshEvent().postValue(true);
                }
                if (null != RejectedApprovalFragment.sharedViewModel) {
                    RejectedApprovalFragment.sharedViewModel.getRefreshEvent().postValue(true);
                }
            } else {
                closeRequested = false;
            }
            backPressedCallback.setEnabled(true);
            getActivity().onBackPressed();
        }
    }

    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * fragment is created, as the Activity Result API requires. Each branch completes and clears
     * fileUploadCallback: RESULT_OK with data passes the parsed URIs, while a missing intent or a
     * cancel passes null.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(
            new StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null && fileUploadCallback != null) {
                            fileUploadCallback.onReceiveValue(
                                    WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData())
                            );
                            fileUploadCallback = null;
                        } else {
                            if (fileUploadCallback != null) {
                                fileUploadCallback.onReceiveValue(null);
                                fileUploadCallback = null;
                            }
                        }

                    } else {
                        if (fileUploadCallback != null) {
                            fileUploadCallback.onReceiveValue(null);
                            fileUploadCallback = null;
                        }
                    }
                }
            });

    public class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        // Android 5.0+
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(
                WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {

            // A callback left over from an earlier chooser is completed with null first, so the
            // WebView is not left waiting on it.
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
            fileUploadCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            intent.putExtra("activity_result_request_code", 100);
            try {
                // If no activity can handle the intent, the callback is dropped without being
                // invoked and false is returned, which tells the WebView the chooser was not
                // shown.
                fileChooserLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                fileUploadCallback = null;
                return false;
            }
            return true;
        }
    }

}
