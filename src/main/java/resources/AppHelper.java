package resources;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.cybenex.base.ShareIntentData;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apphubmodels.FeatureAccess;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import app.comment.reply.ContentDetailFragment;
import network.NetworkUtils;
import scanner.QrScannerLauncher;
import styling.ButtonStyler;
import theme.ThemeHelper;

/** App-level navigation: deep links, notification and web links, shared content, surveys, the scanner, and the app style. */
public final class AppHelper {

    /** Settings keys (NewPreferenceHelper booleans) of features the server switches on per user. */
    public static final String KEY_MENU_OVERLAY_ENABLED = "feature_menu_overlay_enabled";
    public static final String KEY_CHAT_OVERLAY_ENABLED = "feature_chat_overlay_enabled";
    /** NewPreferenceHelper string key of the app menus (JSON list). */
    public static final String KEY_APP_MENUS = "app_menus";

    private static WeakReference<Activity> attachedActivity = new WeakReference<>(null);
    private static String pendingLink;

    private AppHelper() {
    }

    /** Forgets the activity and any link from an earlier dashboard. */
    public static void resetGlobalState() {
        attachedActivity = new WeakReference<>(null);
        pendingLink = null;
    }

    /** The activity that links arriving from outside are opened from. */
    public static void attachActivity(Activity activity) {
        attachedActivity = new WeakReference<>(activity);
    }

    /** Keeps a deep link carried by the intent (its data or "extra_deep_link_url") to open once the app is ready. */
    public static void handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        String link = intent.getStringExtra("extra_deep_link_url");
        if (TextUtils.isEmpty(link) && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            link = intent.getData().toString();
        }
        if (!TextUtils.isEmpty(link) && DeepLinkHelper.isDeepLink(link)) {
            pendingLink = link;
            if (attachedActivity.get() == null) {
                attachActivity(activity);
            }
        }
    }

    /** Starts watching the network for the socket and chat. */
    public static void initServices(Activity activity) {
        NetworkUtils.getInstance(activity.getApplication()).startMonitoring();
    }

    /** Opens a deep link that arrived before the app was ready. */
    public static void initGlobalState() {
        Activity activity = attachedActivity.get();
        if (activity != null && pendingLink != null) {
            String link = pendingLink;
            pendingLink = null;
            openDeepLink(activity, link, "", false);
        }
    }

    /** Content shared into the app: a deep link (VIEW) is opened, text or media (SEND) start a feed post. */
    public static void handleShareIntent(Activity activity, Intent intent) {
        ShareIntentData data = intent.getParcelableExtra("extra_param_result_key");
        if (data == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(data.getAction())) {
            openDeepLink(activity, data.getDeepLink(), "", false);
        } else {
            Intent post = new Intent(activity, PostFeedActivityNew.class);
            post.putExtra("extra_param_result_key", data);
            activity.startActivity(post);
        }
    }

    /** A link from a notification: a deep link opens its screen, anything else opens as a web page. */
    public static void openNotificationLink(Activity activity, String url) {
        if (DeepLinkHelper.isDeepLink(url)) {
            openDeepLink(activity, url, "notification", false);
        } else {
            openWeblink(activity, url, "", false, true);
        }
    }

    /**
     * Opens the screen a deep link names ("menu/{uuid}", "campaign/{uuid}", "survey/{id}", "content/{id}"),
     * with the link's data; finishCaller closes the calling screen afterwards.
     */
    public static void openDeepLink(Activity activity, String url, String origin, boolean finishCaller) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!DeepLinkHelper.isDeepLink(url)) {
            openWeblink(activity, url, "", false, true);
        } else {
            DeepLinkData data = DeepLinkHelper.getData(url);
            Bundle extras = new Bundle();
            extras.putString("extra_deep_link_url", url);
            extras.putString("EXTRA_ACTIVITY_ORIGIN", origin);
            extras.putParcelable("extra_deep_link_data", data);
            AppContentActivity.ScreenType screenType = null;
            if (DeepLinkType.Target.Menu.getValue().equals(data.getType())) {
                screenType = AppContentActivity.ScreenType.MENU;
            } else if (DeepLinkType.Target.Campaign.getValue().equals(data.getType())) {
                screenType = AppContentActivity.ScreenType.CAMPAIGN;
            } else if ("survey".equals(data.getType())) {
                screenType = AppContentActivity.ScreenType.SURVEY_DETAILS;
            } else if ("content".equals(data.getType()) && data.getId() != null && data.getId().matches("\\d+")) {
                screenType = AppContentActivity.ScreenType.CONTENT_DETAILS;
                extras.putInt("extra_content_id", Integer.parseInt(data.getId()));
                extras.putInt("CONTENT_TYPE", DeepLinkType.ContentType.Post.getValue());
            }
            if (screenType == null || data.getId() == null) {
                // A link into the hub that names nothing the app shows opens as a web page.
                openWeblink(activity, url, "", false, true);
            } else {
                AppContentActivity.startScreen(activity, screenType, extras);
            }
        }
        if (finishCaller) {
            activity.finish();
        }
    }

    /**
     * A web page: external pages (or links the app cannot show) in the browser, others in the app's web screen.
     * finishCaller closes the calling screen afterwards.
     */
    public static void openWeblink(Activity activity, String url, String title, boolean finishCaller, boolean external) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if (external || com.cybenex.util.Utilities.checkForExternalBrowser(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(activity, SurveyWebViewActivity.class)
                    .putExtra("SELECTED_INTERACTION_WEBLINK", url)
                    .putExtra(Intent.EXTRA_TITLE, title);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.cybenex.util.Utilities.Log(e);
        }
        if (finishCaller) {
            activity.finish();
        }
    }

    /** Opens a video post's detail screen. */
    public static void openVideo(Activity activity, int contentId) {
        Bundle extras = new Bundle();
        extras.putInt("extra_content_id", contentId);
        extras.putInt("CONTENT_TYPE", DeepLinkType.ContentType.Post.getValue());
        AppContentActivity.startScreen(activity, AppContentActivity.ScreenType.CONTENT_DETAILS, extras);
    }

    /** Opens the system photo picker; the result goes to the launcher. */
    public static void openImagePickerWithLauncher(Activity activity, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new ActivityResultContracts.PickVisualMedia().createIntent(activity,
                new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        launcher.launch(intent);
    }

    /** The screen that shows a content item. */
    public static Fragment createContentFragment(Activity activity, Content content) {
        return ContentDetailFragment.newInstance(content);
    }

    /** Opens a survey to answer. */
    public static void openSurvey(Activity activity, InteractionDetailsModel survey) {
        Intent intent = new Intent(activity, SurveyWebViewActivity.class)
                .putExtra("extra_interaction_id", survey.getId());
        activity.startActivity(intent);
    }

    /** Opens the user's submission of a survey. */
    public static void openSurveySubmission(Activity activity, InteractionDetailsModel survey) {
        Bundle extras = new Bundle();
        extras.putInt("SELECTED_INTERACTION_ID", survey.getId());
        AppContentActivity.startScreen(activity, AppContentActivity.ScreenType.SURVEY_SUBMISSION, extras);
    }

    /** Opens the code scanner; its result goes to the launcher. */
    public static void openCodeScanner(Activity activity, ActivityResultLauncher<Intent> launcher) {
        QrScannerLauncher.launch(activity, launcher);
    }

    /** The menu with the id among the stored app menus, or null. */
    public static AppMenu findMenu(Context context, int menuId) {
        String json = NewPreferenceHelper.getString(context, KEY_APP_MENUS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ArrayList<AppMenu> menus = new Gson().fromJson(json, new TypeToken<ArrayList<AppMenu>>() { }.getType());
        for (AppMenu menu : menus) {
            if (menu.getMenuId() == menuId) {
                return menu;
            }
        }
        return null;
    }

    /** True when the hub has chat switched on. */
    public static boolean isChatAllowed(Context context) {
        FeatureAccess features = getFeatureAccess(context);
        return features != null && features.isChatEnabled();
    }

    /** The hub's switched-on features, as saveAppHub stored them, or null. */
    public static FeatureAccess getFeatureAccess(Context context) {
        AppHub hub = NewPreferenceHelper.getConfig(context);
        return hub == null ? null : hub.getFeatureAccess();
    }

    public static boolean isMenuOverlayEnabled(Context context) {
        return NewPreferenceHelper.getBoolean(context, KEY_MENU_OVERLAY_ENABLED);
    }

    public static boolean isChatOverlayEnabled(Context context) {
        return isChatAllowed(context) && NewPreferenceHelper.getBoolean(context, KEY_CHAT_OVERLAY_ENABLED);
    }

    /** True when the hub has milestones (birthdays, anniversaries) switched on. */
    public static boolean isMilestoneFlowEnabled(Context context) {
        return NewPreferenceHelper.getConfig(context) != null
                && NewPreferenceHelper.getConfig(context).getFeatureAccess() != null
                && NewPreferenceHelper.getConfig(context).getFeatureAccess().isMilestoneEnabled();
    }

    /** The line under the greeting: the user's first name, or today's date when it is unknown. */
    public static String getGreetingSubtitle(Context context) {
        if (NewPreferenceHelper.getUserData(context) != null
                && !TextUtils.isEmpty(NewPreferenceHelper.getUserData(context).getFirstName())) {
            return NewPreferenceHelper.getUserData(context).getFirstName();
        }
        return android.text.format.DateFormat.getLongDateFormat(context).format(Calendar.getInstance().getTime());
    }

    /** Stores the style's theme colours for every screen (a null style changes nothing). */
    public static void applyAppStyle(Context context, AppStyle appStyle) {
        if (appStyle != null) {
            AppStyleStore.saveAppStyle(context, appStyle);
        }
    }

    /** Colours the activity's status bar with the stored theme. */
    public static void applyStyleToActivity(Activity activity, AppStyle appStyle) {
        ThemeHelper.applyTheme(activity, ButtonStyler.getPrimaryColor(activity));
    }
}
