/*
 * Adapts BaseActivity with mostly no-op hooks. After the base onCreate it copies the view model
 * into the public mViewModel. It also exposes the toolbar colours under other getter names and
 * turns a retry into onRefresh for subclasses to override.
 */
package mvp;

import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.cybenex.base.BaseActivity;

/**
 * BaseActivity for the chat screens: default hooks, the view model also as mViewModel, and the
 * toolbar colours under the names the chat screens read.
 */
public abstract class MvpActivity<VM extends AndroidViewModel> extends BaseActivity<VM> {

    public VM mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mViewModel stays null until onCreate runs, and then holds whatever viewModel is once
        // super.onCreate returns.
        mViewModel = viewModel;
    }

    public boolean hasCustomToolbar() {
        return false;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    public void onPositionChanged(int position) {
    }

    public void onRefresh() {
    }

    public int getToolbarColor() {
        return getToolbarBackgroundColor();
    }

    public int getToolbarTextColor() {
        return getToolbarForegroundColor();
    }

    @Override
    public void onRetry() {
        // A retry does nothing unless a subclass overrides onRefresh.
        onRefresh();
    }

    @Override
    public void setLoadingState(boolean show) {
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {
    }
}
