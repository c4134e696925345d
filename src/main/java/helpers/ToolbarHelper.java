package helpers;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** Makes a screen's toolbar its action bar; the screen draws its own title views in it. */
public final class ToolbarHelper {
    private ToolbarHelper() {
    }

    public static void setUp(Activity activity, Toolbar toolbar) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity appCompat = (AppCompatActivity) activity;
        appCompat.setSupportActionBar(toolbar);
        ActionBar actionBar = appCompat.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
