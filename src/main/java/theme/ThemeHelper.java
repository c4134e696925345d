package theme;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.cybenex.preferences.NewPreferenceHelper;

import giphy.GiphyFetcher;
import styling.ButtonStyler;

/** Status bar and window set-up for the app's screens, and the GIF picker's set-up (Companion). */
public final class ThemeHelper {

    /** Sets up the GIF picker (GiphySelectionView, GiphyFetcher): init stores the Giphy API key they read. */
    public static final GifSetup Companion = new GifSetup();

    public static final class GifSetup {

        private GifSetup() {
        }

        public void init(Context context, String apiKey, boolean verbose) {
            NewPreferenceHelper.putString(context, GiphyFetcher.KEY_GIPHY_API_KEY, apiKey);
        }
    }

    private ThemeHelper() {
    }

    /** Colours the status bar, with dark icons on a light colour and light icons on a dark one. */
    public static void applyTheme(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(ColorUtils.calculateLuminance(color) > 0.5);
    }

    /** Prepares the window for a coloured status bar and gives it the theme's primary colour. */
    public static void setupWindow(Activity activity) {
        applyTheme(activity, ButtonStyler.getPrimaryColor(activity));
    }

    /** Applies the window set-up again after the screen changed its content. */
    public static void updateWindow(Activity activity) {
        setupWindow(activity);
    }
}
