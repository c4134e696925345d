/*
 * Gives subclasses a simple screen on the title-screen layout. onCreate asks the subclass for its
 * title and writes it to the window title, the toolbar and the body text. showAction fills in a
 * button and reveals it. The other overrides satisfy BaseActivity with no loading, retry or
 * reconnection behaviour and report the content as always shown.
 */
package screens;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;

import app.interaction.InteractionViewModel;

/**
 * Plain stand-in screen: shows its title and up to two actions that its subclass sets.
 */
public abstract class TitleScreenActivity extends BaseActivity<InteractionViewModel> {

    public abstract String getScreenTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getScreenTitle();
        setTitle(title);
        setupToolbar(title);
        ((TextView) findViewById(R.id.screen_title)).setText(title);
    }

    /**
     * buttonId must name a Button in this screen's layout; it sets the label and click handler
     * first, then makes the button visible.
     */
    public void showAction(int buttonId, int labelRes, View.OnClickListener listener) {
        Button button = findViewById(buttonId);
        button.setText(labelRes);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_v2_title_screen;
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void setLoadingState(boolean show) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {
    }
}
