package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import loader.ProgressLoader;
import retrofit2.HttpException;

/** App-wide helpers: language, network state, keyboard, alerts, error texts, loading indicator and opening screens. */
public final class AppUtils {

    /** Told which button of an alert from {@link #showAlert} was pressed. */
    public interface CommentUtilsCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    /** Told whether a confirmation from {@link #showConfirmDialog} was accepted. */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    private AppUtils() {
    }

    /** Shows the app in the language given (a code such as "en"); an empty code keeps the device language. */
    public static void applyLocale(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return;
        }
        Locale locale = Locale.forLanguageTag(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            Resources appResources = app.getResources();
            Configuration appConfiguration = new Configuration(appResources.getConfiguration());
            appConfiguration.setLocale(locale);
            appConfiguration.setLayoutDirection(locale);
            appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
        }
    }

    /** Applies the stored preferences that change how a screen shows: the chosen language. */
    public static void applyPreferences(Context context, SharedPreferences preferences) {
        applyLocale(context, preferences.getString(NewPreferenceHelper.KEY_LANGUAGE, ""));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /** An alert with an OK button. */
    public static void showAlert(Context context, String title, String message) {
        showAlert(context, null, title, message, "", context.getString(R.string.c2_ok));
    }

    /** An alert with a positive and an optional negative button (an empty label hides it). */
    public static void showAlert(Context context, String title, String message, String positive, String negative) {
        showAlert(context, null, title, message, negative, positive);
    }

    /** An alert that tells the callback which button was pressed; empty labels hide their button. */
    public static void showAlert(Context context, CommentUtilsCallback callback, String title, String message,
                                 String negative, String positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, (dialog, which) -> {
                if (callback != null) {
                    callback.onPositiveClick();
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (callback != null) {
                    callback.onNegativeClick();
                }
            });
        }
        builder.show();
    }

    /** Asks a yes/no question; the callback hears the answer. */
    public static void showConfirmDialog(Activity activity, DialogCallback callback, String title, String message,
                                         String yes, String no) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(no, (dialog, which) -> callback.onCancel())
                .show();
    }

    /** A short confirmation that stays visible after the screen closes. */
    public static void showSuccessMessage(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /** Title and message (in that order) that describe a failed request to the user. */
    public static String[] getErrorMessages(Context context, Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            String serverMessage = serverMessage(http);
            int code = http.code();
            if (code == 401) {
                return pair(context, R.string.c2_session_expired, serverMessage, R.string.c2_session_expired_message);
            } else if (code == 403) {
                return pair(context, R.string.c2_error, serverMessage, R.string.c2_not_allowed_message);
            } else if (code == 404) {
                return pair(context, R.string.c2_error, serverMessage, R.string.c2_not_found_message);
            } else if (code == 502 || code == 503) {
                return pair(context, R.string.c2_server_maintenance, serverMessage, R.string.c2_server_error_message);
            } else if (code == 504) {
                return pair(context, R.string.c2_time_out, serverMessage, R.string.c2_time_out_message);
            } else if (code >= 500) {
                return pair(context, R.string.c2_error, serverMessage, R.string.c2_server_error_message);
            }
            return pair(context, R.string.c2_error, serverMessage, R.string.c2_unknown_error_message);
        }
        if (throwable instanceof SocketTimeoutException) {
            return pair(context, R.string.c2_time_out, null, R.string.c2_time_out_message);
        }
        if (throwable instanceof IOException) {
            return pair(context, R.string.c2_no_internet, null, R.string.c2_no_internet_message);
        }
        String message = throwable == null ? null : throwable.getMessage();
        return pair(context, R.string.c2_error, message, R.string.c2_unknown_error_message);
    }

    private static String[] pair(Context context, int title, String message, int fallbackMessage) {
        return new String[]{context.getString(title),
                TextUtils.isEmpty(message) ? context.getString(fallbackMessage) : message};
    }

    /** The "message" of the server's JSON error body, if it has one. */
    private static String serverMessage(HttpException http) {
        try {
            if (http.response() == null || http.response().errorBody() == null) {
                return null;
            }
            JsonElement body = JsonParser.parseString(http.response().errorBody().string());
            if (body.isJsonObject() && body.getAsJsonObject().has("message")
                    && body.getAsJsonObject().get("message").isJsonPrimitive()) {
                return body.getAsJsonObject().get("message").getAsString();
            }
        } catch (IOException | RuntimeException ignored) {
            // not JSON: the default message is used
        }
        return null;
    }

    public static void showLoader(ProgressLoader loader, Activity activity) {
        if (loader != null && activity != null && !activity.isFinishing()) {
            loader.show();
        }
    }

    public static void hideLoader(ProgressLoader loader, Activity activity) {
        if (loader != null && activity != null && !activity.isDestroyed()) {
            loader.hide();
        }
    }

    /** The app's own text for a label that names a string resource (e.g. "ok"), else the label. */
    public static String translate(String label) {
        Context app = AppContextHolder.getApplication();
        if (app == null || TextUtils.isEmpty(label)) {
            return label;
        }
        int id = app.getResources().getIdentifier(label.trim().toLowerCase(Locale.ROOT).replace(' ', '_'),
                "string", app.getPackageName());
        return id == 0 ? label : app.getString(id);
    }

    /** The first letter in upper case. */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** A count as shown on badges: 999, 1.2K, 3.4M. */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String number = value < 10 && value != Math.floor(value)
                ? String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10) : String.valueOf((long) value);
        return number + units[unit];
    }

    /** Makes the text a link that opens the address in a map app. */
    public static void setLinkText(TextView textView, String address) {
        if (TextUtils.isEmpty(address)) {
            textView.setText(address);
            return;
        }
        SpannableString link = new SpannableString(address);
        String uri = "geo:0,0?q=" + URLEncoder.encode(address, StandardCharsets.UTF_8);
        link.setSpan(new URLSpan(uri), 0, address.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(link);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Comments can be added when the content's settings allow them. */
    public static boolean canComment(Content content) {
        return content.getSettings() != null && content.getSettings().isCommentEnabled();
    }

    /** Comments can be read when they can be added or some already exist. */
    public static boolean canViewComment(Content content) {
        return canComment(content) || (content.getComments() != null && !content.getComments().isEmpty());
    }

    /** Opens the comments (or likes) of a feed post. */
    public static void openSocialContent(Activity activity, boolean forComment, SocialFeedDataModel feed) throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_social_feed", feed);
        extras.putInt("extra_id", feed.getId());
        extras.putBoolean("extra_is_for_comment", forComment);
        extras.putBoolean("extra_is_liked", feed.isLiked());
        if (feed.getPermissions() != null) {
            extras.putBoolean("extra_can_like", feed.getPermissions().canLike());
            extras.putBoolean("extra_can_comment", feed.getPermissions().canComment());
            extras.putBoolean("extra_can_view_comment", feed.getPermissions().canViewComment());
        }
        extras.putString("extra_from", CommentsAndLikesActivity.Origin.FEED.name());
        CommentsAndLikesActivity.launch(activity, extras);
    }

    /** Opens the comments (or likes) of a content item. */
    public static void openSocialContent(Activity activity, boolean forComment, Content content) throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_content", content);
        extras.putInt("extra_id", content.getId());
        extras.putBoolean("extra_is_for_comment", forComment);
        extras.putBoolean("extra_is_liked", content.isLiked());
        extras.putBoolean("extra_can_like", content.getSettings() != null && content.getSettings().isLikeEnabled());
        extras.putBoolean("extra_can_comment", canComment(content));
        extras.putBoolean("extra_can_view_comment", canViewComment(content));
        extras.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
        extras.putString("extra_label", content.getTitle());
        CommentsAndLikesActivity.launch(activity, extras);
    }

    /** Opens a content item's detail screen. */
    public static void openContentDetails(Activity activity, Content content) {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_content", content);
        extras.putInt("extra_content_id", content.getId());
        AppContentActivity.startScreen(activity, AppContentActivity.ScreenType.CONTENT_DETAILS, extras);
    }

    /** Opens a user's profile. */
    public static void openProfile(Context context, int userId, boolean openProfile) {
        openProfile(context, userId, null, openProfile);
    }

    /** Opens a user's profile, showing the user's name while it loads. */
    public static void openProfile(Context context, int userId, boolean openProfile, UserData user) {
        openProfile(context, userId,
                user == null ? null : Utilities.getUserName(user.getFirstName(), user.getLastName()), openProfile);
    }

    /** Opens a user's profile, with the name to show while it loads. */
    public static void openProfile(Context context, int userId, String name, boolean openProfile) {
        Bundle extras = new Bundle();
        extras.putInt("extra_user_id", userId);
        extras.putString("extra_user_name", name);
        extras.putBoolean("extra_open_profile", openProfile);
        AppContentActivity.startWithFlags(context, context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK,
                AppContentActivity.ScreenType.USER_DETAILS, extras);
    }

    /** Setting (from the hub's features): content search sends only the text, no tab or filters. */
    public static final String KEY_CONTENT_SEARCH_TEXT_ONLY = "content_search_text_only";
    /** The longest external share text of a post. */
    public static final int SHARE_TEXT_MAX_LENGTH = 500;

    public static boolean shouldSearchTextOnly(Context context) {
        return NewPreferenceHelper.getBoolean(context, KEY_CONTENT_SEARCH_TEXT_ONLY);
    }

    /** A social channel's name as shown on a post: "#name". */
    public static String formatChannelName(String name) {
        String trimmed = name.trim();
        return trimmed.startsWith("#") ? trimmed : "#" + trimmed;
    }

    /** Shows "count/500" under the share text, in red once the text is too long. */
    public static void updateCharCount(Context context, String text, TextView counter) {
        int count = text.length();
        counter.setText(context.getString(R.string.c1_char_count, count, SHARE_TEXT_MAX_LENGTH));
        counter.setTextColor(count > SHARE_TEXT_MAX_LENGTH ? Color.RED : Color.GRAY);
    }

    /** The milestone year choices before the campaign years: "All years" (id 0). */
    public static List<Sort> getYearSorts(Context context) {
        List<Sort> sorts = new ArrayList<>();
        sorts.add(sort(0, "all", context.getString(R.string.c1_sort_all_years), true));
        return sorts;
    }

    /** Whose milestones are listed: everyone (id 1, the default), my team (2), my department (3). */
    public static ArrayList<Sort> getFilterSorts(Context context, int milestoneType) {
        ArrayList<Sort> sorts = new ArrayList<>();
        sorts.add(sort(1, "all", context.getString(R.string.c1_sort_everyone), true));
        sorts.add(sort(2, "team", context.getString(R.string.c1_sort_my_team), false));
        sorts.add(sort(3, "department", context.getString(R.string.c1_sort_my_department), false));
        return sorts;
    }

    /** Which milestones are listed by date: all (id 0, the default), today (1), this week (2), this month (3). */
    public static ArrayList<Sort> getVisibilitySorts(Context context) {
        ArrayList<Sort> sorts = new ArrayList<>();
        sorts.add(sort(0, "all", context.getString(R.string.c1_sort_all), true));
        sorts.add(sort(1, "today", context.getString(R.string.c1_sort_today), false));
        sorts.add(sort(2, "week", context.getString(R.string.c1_sort_this_week), false));
        sorts.add(sort(3, "month", context.getString(R.string.c1_sort_this_month), false));
        return sorts;
    }

    /** Document order (sent as the id): newest first (0, the default), oldest first (1), name A-Z (2), name Z-A (3). */
    public static ArrayList<Sort> getDocumentSort(Context context) {
        ArrayList<Sort> sorts = new ArrayList<>();
        sorts.add(sort(0, "newest", context.getString(R.string.c2_sort_newest), true));
        sorts.add(sort(1, "oldest", context.getString(R.string.c2_sort_oldest), false));
        sorts.add(sort(2, "name_asc", context.getString(R.string.c2_sort_name_asc), false));
        sorts.add(sort(3, "name_desc", context.getString(R.string.c2_sort_name_desc), false));
        return sorts;
    }

    /** Which entries a folder lists (sent as the key): all (id 1, the default), files (2), folders (3). */
    public static ArrayList<Sort> getDocumentFilter(Context context) {
        ArrayList<Sort> filters = new ArrayList<>();
        filters.add(sort(1, "all", context.getString(R.string.c2_filter_all), true));
        filters.add(sort(2, "files", context.getString(R.string.c2_filter_files), false));
        filters.add(sort(3, "folders", context.getString(R.string.c2_filter_folders), false));
        return filters;
    }

    private static Sort sort(int id, String key, String name, boolean isDefault) {
        Sort sort = new Sort();
        sort.setId(id);
        sort.setKey(key);
        sort.setName(name);
        sort.setDefault(isDefault);
        sort.setSelected(isDefault);
        return sort;
    }
}
