/*
 * Holds AppContentActivity's current screen type and extras and maps them to the fragment to host.
 * It also runs two deep-link loads: milestone details through its own subscription, and surveys
 * through the inherited fetchInteractionWithParams. Progress, errors and loaded content are
 * exposed as LiveData; getLoadErrors and getFinishErrors return the inherited errorToast and
 * loadError. setScreenType and setExtras only change what the next getDefaultFragment call builds.
 */
package ui;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import appmenu.MenuFragmentFactory;

import app.comment.reply.ContentDetailFragment;
import app.interaction.InteractionViewModel;
import app.watchlive.WatchLiveFragment;

import com.cybenex.app.fragments.ReferralFragment;
import com.cybenex.content.new_models.Content;
import com.cybenex.contentdocument.globaldocument.fragment.GeneralDocumentFragment;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;
import com.cybenex.dashboard.fragments.SearchResultsFragment;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.display.fragments.AuthDisplayFragment;
import com.cybenex.display.fragments.CreateDisplayFragment;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorInfo;
import errors.ErrorType;
import errors.ViewStateEvent;

import jallavo.RewardDetailFragment;
import notificationsettings.NotificationConfigurationFragment;
import submissions.SurveySubmissionFragment;
import surveys.SurveyLeaderboardFragment;
import surveys.SurveyListFragment;
import surveys.SurveySummaryFragment;

/**
 * State of AppContentActivity: which screen it hosts (screen type + extras) and the deep-link
 * loads it runs itself (a milestone wish, a survey).
 */
public class AppContentViewModel extends InteractionViewModel {

    /**
     * Set only by a milestone load that succeeds with data.
     */
    private final MutableLiveData<Content> contentDetails = new MutableLiveData<>();
    /**
     * Holds the milestone load's subscription.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both may be replaced after construction; getDefaultFragment reads them at call time.
     */
    private ScreenType screenType;
    private Bundle extras;

    public AppContentViewModel(Application application, ScreenType screenType, Bundle extras) {
        super(application);
        this.screenType = screenType;
        this.extras = extras;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /** The fragment for the current screen type and extras, or null when the type has none. */
    public Fragment getDefaultFragment() throws Exception {
        if (screenType == null) {
            return null;
        }
        // Null extras become an empty bundle, so every lookup falls to its default; for example,
        // CONTENT_DETAILS then builds its fragment for content id -1 and type -1.
        Bundle args = extras != null ? extras : new Bundle();
        switch (screenType) {
            case CONTENT_DETAILS:
                // A parcelled content object in the extras wins over the id lookup.
                if (args.containsKey("extra_content")) {
                    return ContentDetailFragment.newInstance(args.getParcelable("extra_content"));
                }
                return ContentDetailFragment.newInstanceForId(args.getInt("extra_content_id", -1), args.getInt("CONTENT_TYPE", -1));
            case SOCIAL_FEED_DETAILS:
                // A parcelled feed supplies its own id; without one, EXTRA_FEED_ID is used.
                SocialFeedDataModel feed = args.getParcelable("extra_social_feed");
                if (feed != null) {
                    return SocialFeedDetailFragment.newInstanceWithData(feed.getId(), feed);
                }
                return SocialFeedDetailFragment.newInstance(args.getInt("EXTRA_FEED_ID", -1));
            case WATCH_LIVE:
                return WatchLiveFragment.newInstance(args);
            case REWARD_DETAILS:
                // Only the reward id and the claim-button flag come from the extras; the second
                // argument is fixed at -1 and the last at null.
                return RewardDetailFragment.newInstance(args.getInt("EXTRA_REWARD_ID", -1), -1,
                        args.getBoolean("EXTRA_SHOW_CLAIM_BUTTON", false), null);
            case SURVEY_LIST:
                return SurveyListFragment.newInstance(args);
            case SURVEY_SUBMISSION:
                return SurveySubmissionFragment.newInstance(args);
            case SURVEY_SUMMARY:
                return SurveySummaryFragment.newInstance(args);
            case LEADER_BOARD_DETAILS:
                return SurveyLeaderboardFragment.newInstance(args);
            case REFER_APP:
                return ReferralFragment.newInstance();
            case CHAT_LIST:
                return ChatListingFragment.Companion.newInstance();
            case CONTENT_DOCUMENT:
                return GeneralDocumentFragment.Companion.newInstance(args);
            case AUTH_DISPLAY:
                return AuthDisplayFragment.newInstance(args);
            case AUTH_DISPLAY_CREATE:
                return CreateDisplayFragment.newInstance(args);
            case MILESTONE_LIST:
                return SearchResultsFragment.newInstance(args);
            case NOTIFICATION_CONFIGURATION:
                return NotificationConfigurationFragment.newInstance(args);
            default:
                // Any other screen type gives null, as a null screen type does above.
                return null;
        }
    }

    /**
     * A milestone wish opened from a link or a notification. A failed call goes to
     * getLoadErrors(); an answer without the item to getFinishErrors(), since there is nothing to
     * show.
     */
    public void loadDeepLinkContent(String itemId, String payload) {
        // The payload is sent only when non-empty; otherwise the map stays empty.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(payload)) {
            params.put("payload", payload);
        }
        // doOnSubscribe runs on the calling thread, so this method must be called on the main
        // thread for its setValue to be allowed. LOADING_COMPLETED follows both success and error
        // because doFinally runs for either.
        disposables.add(ApiClient.getInstance().getMilestoneDetails(itemId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(result -> {
                    // There are three outcomes: an unsuccessful answer, success without data, and
                    // success with data. A failed request also lands in errorToast, wrapped as an
                    // ApiException.
                    if (!result.isSuccess()) {
                        errorToast.setValue(new ErrorInfo(result.getMessage(), ErrorType.ERROR_ALERT));
                    } else if (result.getData() == null) {
                        loadError.setValue(new ViewStateEvent(result.getMessage()));
                    } else {
                        contentDetails.setValue(result.getData());
                    }
                }, e -> errorToast.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    /**
     * A survey opened from a link, with the link's payload, its access key taken from the link's
     * "key" parameter. BaseActivity opens the survey from getInteractionDetails().
     */
    public void loadSurveyDeepLink(String surveyId, String payload, String url) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(payload)) {
            params.put("payload", payload);
        }
        // An empty URL, or one without a "key" parameter, gives a null key.
        String key = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("key");
        // The result is not written to contentDetails; this class only passes on the id, the
        // payload parameter and the key.
        fetchInteractionWithParams(surveyId, params, key);
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Content> getContentDetails() {
        return contentDetails;
    }

    public MutableLiveData<Throwable> getLoadErrors() {
        return errorToast;
    }

    public MutableLiveData<Throwable> getFinishErrors() {
        return loadError;
    }

    @Override
    protected void onCleared() {
        // Only this class's subscriptions are cleared here; the parent's clean-up follows through
        // super.
        disposables.clear();
        super.onCleared();
    }
}
