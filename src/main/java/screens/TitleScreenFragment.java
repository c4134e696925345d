/*
 * Base for simple fragments that show a title: after the view is created, it asks the subclass for
 * the title and writes it to the toolbar and the body text view. atPosition and withArguments
 * attach arguments before the fragment is shown. argumentOr reads a string argument with a
 * resource fallback, for subclasses to build titles from. The remaining overrides satisfy
 * BaseFragment with toasts on and empty permission, retry and colour handlers.
 */
package screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;

import app.interaction.BaseFragment;
import app.interaction.InteractionViewModel;

/**
 * Plain stand-in fragment: shows its title in its toolbar and body.
 */
public abstract class TitleScreenFragment extends BaseFragment<InteractionViewModel> {

    public abstract String getScreenTitle();

    /**
     * Replaces any earlier arguments with a bundle holding only the tab position, so whichever of
     * this and withArguments runs last decides the arguments; the fragment comes back typed as its
     * subclass.
     */
    public static <T extends TitleScreenFragment> T atPosition(T fragment, int position) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra_tab_position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    public TitleScreenFragment withArguments(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getScreenTitle());
    }

    public void showTitle(String title) {
        setToolbarTitle(title);
        ((TextView) rootView.findViewById(R.id.screen_title)).setText(title);
    }

    /**
     * Falls back when there are no arguments or the key is absent or null; an empty string is
     * returned as is.
     */
    public String argumentOr(String key, int fallbackRes) {
        String value = getArguments() != null ? getArguments().getString(key) : null;
        return value != null ? value : getString(fallbackRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_v2_title_screen;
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
    public boolean shouldUseToast() {
        return true;
    }

    @Override
    public void onPermissionDenied(int requestCodesPermission) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void updateColors() {
    }
}
