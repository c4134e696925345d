package comments;

import screens.TitleScreenFragment;

/**
 * Base of comment list screens whose empty state can offer an action.
 */
public abstract class CommentListFragment extends TitleScreenFragment {

    public abstract boolean isActionable();

    public abstract void onEmptyStateAction();
}
