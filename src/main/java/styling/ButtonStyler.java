package styling;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.HashMap;

import resources.AppStyleStore;

/** Theme colours from the server's app style (cached by AppStyleStore), applied to toolbars, buttons and the status bar. */
public final class ButtonStyler {

    public static final String KEY_BACKGROUND = "app_toolbar_background_color";
    public static final String KEY_FOREGROUND = "app_toolbar_foreground_color";
    public static final String KEY_SCREEN_BACKGROUND = "app_background_color";
    public static final String KEY_TEXT = "app_text_color";
    private static final int DEFAULT_BACKGROUND = 0xFF1565C0;
    private static final int DEFAULT_FOREGROUND = Color.WHITE;

    private ButtonStyler() {
    }

    /** The theme colour map: JSON key of the app style to "#RRGGBB". Never null. */
    public static HashMap<String, String> getThemeColors(Context context) {
        return AppStyleStore.getThemeColors(context);
    }

    /** The theme's main colour (toolbar and button background). */
    public static int getPrimaryColor(Context context) {
        return color(context, KEY_BACKGROUND, DEFAULT_BACKGROUND);
    }

    /** The colour drawn on the primary colour (toolbar and button text). */
    public static int getSecondaryColor(Context context) {
        return color(context, KEY_FOREGROUND, DEFAULT_FOREGROUND);
    }

    /** The screens' background colour (WatchLive's player and description area). */
    public static int backgroundColor(Context context) {
        return color(context, KEY_SCREEN_BACKGROUND, Color.WHITE);
    }

    /** The colour of body text drawn on backgroundColor. */
    public static int textColor(Context context) {
        return color(context, KEY_TEXT, Color.BLACK);
    }

    /** The colour of filled buttons: the theme's primary colour. */
    public static int buttonColor(Context context) {
        return getPrimaryColor(context);
    }

    private static int color(Context context, String key, int fallback) {
        String value = getThemeColors(context).get(key);
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** The colour with its alpha set to the fraction given (0..1). */
    public static int withAlpha(int color, float alpha) {
        return ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    /** True when the two colours are close enough to be hard to tell apart. */
    public static boolean isSimilarColor(int first, int second) {
        double[] a = new double[3];
        double[] b = new double[3];
        ColorUtils.colorToLAB(first, a);
        ColorUtils.colorToLAB(second, b);
        return ColorUtils.distanceEuclidean(a, b) < 20;
    }

    /** Filled button: background in one colour, text in the other. */
    public static void styleButton(TextView button, int backgroundColor, int textColor) {
        applyBackground(button, backgroundColor);
        button.setTextColor(textColor);
    }

    /** Outlined button: transparent fill, border and text in the colour given. */
    public static void styleButton(TextView button, int color) {
        GradientDrawable outline = new GradientDrawable();
        outline.setColor(Color.TRANSPARENT);
        outline.setCornerRadius(dp(button.getContext(), 4));
        outline.setStroke(Math.round(dp(button.getContext(), 1)), color);
        button.setBackgroundTintList(null);
        button.setBackground(outline);
        button.setTextColor(color);
    }

    public static void applyTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /** Tints the view's background (keeping its shape) with the colour. */
    public static void applyBackground(View view, int color) {
        if (view.getBackground() == null) {
            view.setBackgroundColor(color);
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    /** Tints what the view draws: an image, a progress indicator or a text view's icons. */
    public static void tintButton(View view, int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(tint);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(tint);
            ((ProgressBar) view).setProgressTintList(tint);
        } else if (view instanceof TextView) {
            for (android.graphics.drawable.Drawable drawable : ((TextView) view).getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    DrawableCompat.setTint(drawable.mutate(), color);
                }
            }
        }
    }

    /** Themes a view with the primary colour: a button's fill and its text or icon in the secondary colour. */
    public static void applyTheme(View view) {
        Context context = view.getContext();
        view.setBackgroundTintList(ColorStateList.valueOf(getPrimaryColor(context)));
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getSecondaryColor(context));
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(getSecondaryColor(context)));
        }
    }

    /** Colours the activity's status bar with the theme's primary colour. */
    public static void applyTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(getPrimaryColor(activity));
    }

    public static void setUpToolbar(Activity activity, Toolbar toolbar, String title) {
        setUpToolbar(activity, toolbar, title, null, true);
    }

    public static void setUpToolbar(Activity activity, Toolbar toolbar, String title, boolean showBack) {
        setUpToolbar(activity, toolbar, title, null, showBack);
    }

    /** Sets the toolbar as the action bar, with title, optional subtitle and back arrow, in the theme colours. */
    public static void setUpToolbar(Activity activity, Toolbar toolbar, String title, String subtitle, boolean showBack) {
        int background = getPrimaryColor(activity);
        int foreground = getSecondaryColor(activity);
        toolbar.setBackgroundColor(background);
        toolbar.setTitle(title == null ? "" : title);
        toolbar.setTitleTextColor(foreground);
        if (!TextUtils.isEmpty(subtitle)) {
            toolbar.setSubtitle(subtitle);
            toolbar.setSubtitleTextColor(foreground);
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompat = (AppCompatActivity) activity;
            appCompat.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompat.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(showBack);
                actionBar.setDisplayShowHomeEnabled(showBack);
            }
        }
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().mutate().setTint(foreground);
        }
        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().mutate().setTint(foreground);
        }
        activity.getWindow().setStatusBarColor(background);
    }

    /** The text with every occurrence of mark drawn in the colour (e.g. a red "*" on required labels). */
    public static SpannableString highlightText(String text, String mark, int color) {
        SpannableString spannable = new SpannableString(text);
        int index = text.indexOf(mark);
        while (index >= 0 && !mark.isEmpty()) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + mark.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(mark, index + mark.length());
        }
        return spannable;
    }

    /** Height of the action bar of the context's theme, in pixels. */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    private static float dp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
