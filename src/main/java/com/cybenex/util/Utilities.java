package com.cybenex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.cybenex.base.HENetworkApp;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.TodayWishActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.AddressModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import review.ReviewTrigger;
import styling.ButtonStyler;
import theme.ThemeHelper;
import utils.DateUtils;

/** General helpers: logging, names, file URLs, versions, screen sizes and the keyboard. */
public final class Utilities {

    private static final String TAG = "HENetwork";
    private static final String KEY_AI_BOT_ENABLED = "feature_ai_bot_enabled";
    private static final String REVIEW_PREFS = "in_app_review";
    private static final String KEY_REVIEW_COUNT = "count";
    private static final String KEY_REVIEW_ASKED = "asked";
    private static final int REVIEW_AFTER_ACTIONS = 5;

    private Utilities() {
    }

    public static void Log(Throwable throwable) {
        Log.e(TAG, throwable.getMessage() == null ? throwable.toString() : throwable.getMessage(), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** "First Last" (either part may be empty). */
    public static String getUserName(String firstName, String lastName) {
        return (nullToEmpty(firstName).trim() + " " + nullToEmpty(lastName).trim()).trim();
    }

    /** The initials shown in place of a missing profile picture, e.g. "JD". */
    public static String getName(String firstName, String lastName) {
        StringBuilder initials = new StringBuilder();
        if (!TextUtils.isEmpty(firstName == null ? null : firstName.trim())) {
            initials.append(firstName.trim().charAt(0));
        }
        if (!TextUtils.isEmpty(lastName == null ? null : lastName.trim())) {
            initials.append(lastName.trim().charAt(0));
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    /** "First L." */
    public static String getNameWithLastInitials(String firstName, String lastName) {
        String last = nullToEmpty(lastName).trim();
        return last.isEmpty() ? nullToEmpty(firstName).trim()
                : nullToEmpty(firstName).trim() + " " + Character.toUpperCase(last.charAt(0)) + ".";
    }

    /** Every word with a capital first letter and the rest in lower case. */
    public static String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            out.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** Compares two dotted version names: -1, 0 or 1. */
    public static int compare(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseNumber(a[i]) : 0;
            int y = i < b.length ? parseNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Language of the keyboard in use (e.g. "en"), else of the device. */
    public static String GetKeyBoardLanguageCode(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
        if (subtype != null && !TextUtils.isEmpty(subtype.getLanguageTag())) {
            return Locale.forLanguageTag(subtype.getLanguageTag()).getLanguage();
        }
        return Locale.getDefault().getLanguage();
    }

    /** The language the user chose for the app (e.g. "en"), else the device's. */
    public static String getLanguageCode(Context context) {
        String chosen = NewPreferenceHelper.getLanguage(context);
        return TextUtils.isEmpty(chosen) ? Locale.getDefault().getLanguage() : chosen;
    }

    /** The URL to fetch a link preview for: given a scheme when typed without one. */
    public static String GetUrlForPreview(String url) {
        String trimmed = url.trim();
        return trimmed.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? trimmed : "https://" + trimmed;
    }

    /** True for links the app cannot show in its own web view (not http/https, or a store or mail link). */
    public static boolean checkForExternalBrowser(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        return !(scheme.equals("http") || scheme.equals("https")) || host.equals("play.google.com");
    }

    /** True when the URL names a PDF file. */
    public static boolean checkToShowPdfViewer(String url) {
        return url != null && "pdf".equalsIgnoreCase(getFileExtension(getFileUrl(url)));
    }

    /** The URL without its query and fragment. */
    public static String getFileUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /** The file URL carried by a web-view link: its "url" or "file" query value when present, else the URL itself. */
    public static String getFileUrlOnWebActivity(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            String inner = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(inner)) {
                inner = uri.getQueryParameter("file");
            }
            if (!TextUtils.isEmpty(inner)) {
                return getFileUrl(inner);
            }
        }
        return getFileUrl(url);
    }

    /** Extension of the file name or URL, lower case, without the dot ("" if none). */
    public static String getFileExtension(String fileUrl) {
        if (fileUrl == null) {
            return "";
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (TextUtils.isEmpty(extension)) {
            int slash = fileUrl.lastIndexOf('/');
            int dot = fileUrl.lastIndexOf('.');
            extension = dot > slash ? fileUrl.substring(dot + 1) : "";
        }
        return extension.toLowerCase(Locale.ROOT);
    }

    /** The URL to open for an attachment: when its URL has no file extension, the attachment's name tells it. */
    public static String extractUrlForAttachment(String name, String url) {
        if (url == null) {
            return "";
        }
        if (TextUtils.isEmpty(getFileExtension(getFileUrl(url))) && !TextUtils.isEmpty(getFileExtension(name))) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("filename", name);
            return builder.build().toString();
        }
        return url;
    }

    public static void enableWebViewDebugging(WebView webView) {
        WebView.setWebContentsDebuggingEnabled(
                (webView.getContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /** A message time, e.g. "12 Mar 2024, 10:42 AM", from epoch milliseconds or a server date ("" when unknown). */
    public static String getSentDateInDetail(String sentTime) {
        if (TextUtils.isEmpty(sentTime)) {
            return "";
        }
        Date date = TextUtils.isDigitsOnly(sentTime) ? new Date(Long.parseLong(sentTime)) : DateUtils.parse(sentTime);
        return date == null ? "" : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date);
    }

    /** True when a button colour is so light that white-background screens would hide it. */
    public static boolean isTooCloseToWhiteButtonBg(int color) {
        return ColorUtils.calculateLuminance(color) > 0.85;
    }

    /** True when the theme colour is a plain grey (no brand colour set). */
    public static boolean isDefaultGrayColor(Context context) {
        int color = ButtonStyler.getPrimaryColor(context);
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    /** Status bar in the theme colour. */
    public static void setUpStatusBarColor(Activity activity) {
        ThemeHelper.setupWindow(activity);
    }

    /** Shows today's milestone wishes over whatever screen is in front (the caller may be finishing). */
    public static void showTodayWish(ArrayList<Content> wishes) {
        showTodayWish(HENetworkApp.getInstance(), wishes, false);
    }

    /**
     * Shows today's milestone wishes over the caller. fromNotification tells that a milestone push
     * led here; the wishes are shown the same way.
     */
    public static void showTodayWish(Context context, ArrayList<Content> wishes, boolean fromNotification) {
        Intent intent = new Intent(context, TodayWishActivity.class);
        intent.putParcelableArrayListExtra(TodayWishActivity.EXTRA_WISHES, wishes);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The address value of a profile attribute as an AddressModel. */
    public static AddressModel getAddressModel(JsonObject json) {
        return new Gson().fromJson(json, AddressModel.class);
    }

    /** True when the hub offers the AI assistant (a setting stored with the app's features). */
    public static boolean isAIBotEnabled(Context context) {
        return NewPreferenceHelper.getBoolean(context, KEY_AI_BOT_ENABLED);
    }

    /**
     * Counts the action; after REVIEW_AFTER_ACTIONS of them, asks once whether the user wants to rate the app
     * and opens its store page if so.
     */
    public static void triggerInAppReview(Activity activity, ReviewTrigger trigger) {
        SharedPreferences prefs = activity.getSharedPreferences(REVIEW_PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_REVIEW_ASKED, false) || activity.isFinishing()) {
            return;
        }
        int count = prefs.getInt(KEY_REVIEW_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_REVIEW_COUNT, count).apply();
        if (count < REVIEW_AFTER_ACTIONS) {
            return;
        }
        prefs.edit().putBoolean(KEY_REVIEW_ASKED, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(com.cybenex.R.string.c2_review_title)
                .setMessage(com.cybenex.R.string.c2_review_message)
                .setPositiveButton(com.cybenex.R.string.c2_review_rate, (dialog, which) -> {
                    Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, store));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(com.cybenex.R.string.c2_review_later, null)
                .show();
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
