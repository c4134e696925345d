/*
 * Shows a full-screen greeting chosen by hour of day, together with the user's display name, fades
 * it in, and closes itself after five seconds. onCreate applies the saved language, builds and
 * shows the greeting, then marks the greeting as shown in preferences. Theme colours from
 * ButtonStyler colour the layout and the text. If a background image URL is stored, the image is
 * loaded behind the text. A background thread sequences the text, the fade and the delayed finish
 * on the UI thread.
 */
package com.cybenex.app.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import imaging.ImageLoader;

import app.interaction.InteractionViewModel;

import java.util.Calendar;
import java.util.HashMap;

import resources.AppConfig;
import resources.AppStrings;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import utils.AppUtils;

public class GreetingActivity extends BaseActivity<InteractionViewModel> {

    public RelativeLayout greetingLayout;

    public TextView greetingText;

    public ImageView greetingImage;

    /**
     * Set from the extra_show_greeting_text extra, which defaults to true. When it is false, an
     * empty message is shown but the background image still loads.
     */
    public boolean showGreetingText = true;

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_greeting;
    }

    private void readShowGreetingExtra() {
        if (this.getIntent() != null) {
            this.showGreetingText = this.getIntent()
                    .getBooleanExtra("extra_show_greeting_text", true);
        }
    }

    private void showGreeting() {
        this.readShowGreetingExtra();

        String greetingMessage = "";
        final Calendar calendar = Calendar.getInstance();
        // Records the device's time zone id in a static field of NewPreferenceHelper.
        NewPreferenceHelper.timeZoneId = calendar.getTimeZone()
                .getID();
        final String imageUrl = NewPreferenceHelper.getGreetingBackgroundUrl(this);

        this.greetingLayout = (RelativeLayout) this.findViewById(IdRes.rlGreetings);

        this.greetingText = (TextView) this.findViewById(IdRes.tvGreetings);
        this.greetingImage = (ImageView) this.findViewById(IdRes.ivGreetings);

        this.greetingText.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/notosans_regular.ttf"));

        // Depends on greetingLayout and greetingText being bound above, so it must come after
        // those lookups.
        this.applyToolbarColors2();

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Utilities.v("Greetings Hour", Integer.toString(hour));
        String text;
        // Hour buckets: 5 to 11 is morning, 12 to 16 is afternoon, 17 and 18 are evening, and 19
        // through 4 give a plain hello. For example, 18:30 gives evening and 19:00 gives hello.
        if (hour >= 5 && hour < 12) {
            text = this.getString(AppStrings.good_morning);
        } else if (hour >= 12 && hour < 17) {
            text = this.getString(AppStrings.good_afternoon);
        } else if (hour >= 17 && hour < 19) {
            text = this.getString(AppStrings.good_evening);
        } else {
            text = this.getString(AppStrings.hello);
        }

        greetingMessage = text + "\n" + AppConfig.getUserDisplayName(this);

        if (this.showGreetingText) {
            this.showGreetingMessage(greetingMessage, imageUrl);
        } else {
            this.showGreetingMessage("", imageUrl);
        }
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before showGreeting so the greeting strings resolve in the saved
        // language.
        String language = NewPreferenceHelper.getLanguage(this);
        AppUtils.applyLocale(this, language);
        this.showGreeting();
        NewPreferenceHelper.markGreetingShown(this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(final boolean isLoading) {

    }

    @Override
    public void onPermissionGranted(final int requestCode) {

    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public final void applyToolbarColors2() {
        try {
            final HashMap<String, String> theme = ButtonStyler.getThemeColors(this);

            // A value of 0 stands for "no colour", so a parsed colour equal to 0 is also left
            // unapplied. An unparsable value throws, is logged, and skips every colour step after
            // it.
            int backGroundColor = 0;
            int foreGroundColor = 0;

            if (theme != null && theme.containsKey("app_toolbar_background_color")) {
                backGroundColor = Color.parseColor(theme.get("app_toolbar_background_color"));
            }

            if (theme != null && theme.containsKey("app_toolbar_foreground_color")) {
                foreGroundColor = Color.parseColor(theme.get("app_toolbar_foreground_color"));
            }

            if (backGroundColor != 0) {
                this.greetingLayout.setBackgroundColor(backGroundColor);
            }

            if (foreGroundColor != 0) {
                this.greetingText.setTextColor(foreGroundColor);
            }

        } catch (final Exception e) {
            this.logException(e);
        }
    }

    public final void showGreetingMessage(final String message, final String imageUrl) {
        final boolean isCustomImageUrl = !TextUtils.isEmpty(imageUrl);

        // A custom image gives the greeting a dark translucent backing and white text, replacing
        // any toolbar foreground colour set earlier.
        if (isCustomImageUrl) {
            this.greetingText.setBackgroundColor(ContextCompat.getColor(this, ColorRes.transparent_black_greetings));
            this.greetingText.setTextColor(ContextCompat.getColor(this, ColorRes.white));

            ImageLoader.getInstance()
                    .load(this, imageUrl, this.greetingImage);
        }

        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(3000);

        // The thread posts the text and a 3-second fade-in to the UI thread, waits 5 seconds, then
        // finishes the activity on the UI thread. The text therefore stays fully visible for about
        // 2 seconds.
        final Thread greetingThread = new Thread() {

            @Override
            public void run() {
                try {
                    GreetingActivity.this.runOnUiThread(() -> greetingText.setText(message));
                    GreetingActivity.this.runOnUiThread(() -> greetingText.startAnimation(fadeInAnimation));
                    Thread.sleep(5000);
                    GreetingActivity.this.runOnUiThread(this::finishActivity);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            private void finishActivity() {
                finish();
            }
        };

        greetingThread.start();
    }

    @Override
    public void onConnectionRestored() {

    }
}
