package navigation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import kotlin.Pair;

/** One back stack of fragments in one container, for single-screen hosts: show, pop, save and restore. */
public class FragmentStackNavigator {

    /** Container type: the new fragment replaces the one shown. */
    public static final int CONTAINER_REPLACE = 0;
    /** Container type: the new fragment is added over the one shown, which is hidden and kept. */
    public static final int CONTAINER_ADD = 1;

    private static final String STATE_STACK = "fragment_stack_navigator_stack";
    private static final String STATE_COUNTER = "fragment_stack_navigator_counter";

    /** Supplies the root fragments: how many there are, and the one at each position. */
    public interface TransitionHandler {
        int getContainerType();

        Fragment getFragmentAt(int position);
    }

    /** Told when a transaction could not be committed. */
    public interface ErrorHandler {
        void onError(String tag, Throwable throwable);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Deque<String> stack = new ArrayDeque<>();
    private TransitionHandler listener;
    private ErrorHandler errorHandler;
    private TransitionConfig defaultConfig;
    private boolean animationsEnabled;
    private int containerType = CONTAINER_REPLACE;
    private int tagCounter;

    public FragmentStackNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setListener(TransitionHandler listener) {
        this.listener = listener;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /** The animations used when a fragment is shown or popped without its own. */
    public void setTransitionConfig(TransitionConfig config) {
        this.defaultConfig = config;
    }

    public void setAnimationsEnabled(boolean enabled) {
        this.animationsEnabled = enabled;
    }

    /** CONTAINER_REPLACE or CONTAINER_ADD. */
    public void setContainerType(int containerType) {
        this.containerType = containerType;
    }

    /** Shows the root fragment at the position given, or restores the stack from the saved state. */
    public void initialize(int position, Bundle savedInstanceState) {
        stack.clear();
        ArrayList<String> saved = savedInstanceState == null ? null : savedInstanceState.getStringArrayList(STATE_STACK);
        if (saved != null && !saved.isEmpty() && fragmentManager.findFragmentByTag(saved.get(0)) != null) {
            for (String tag : saved) {
                stack.push(tag);
            }
            tagCounter = savedInstanceState.getInt(STATE_COUNTER);
            return;
        }
        if (position >= listener.getContainerType()) {
            throw new IndexOutOfBoundsException("No root fragment at position " + position);
        }
        Fragment root = listener.getFragmentAt(position);
        String tag = newTag(root);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, root, tag);
        stack.push(tag);
        commit(transaction, tag);
    }

    /** Shows the fragment on top of the stack, with the config's animations and shared views. */
    public void showFragment(Fragment fragment, TransitionConfig config) {
        String tag = newTag(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionConfig animations = hasAnimations(config) ? config : defaultConfig;
        if (animationsEnabled && animations != null && config.getSharedElements().isEmpty()) {
            transaction.setCustomAnimations(animations.getEnterAnimation(), animations.getExitAnimation(),
                    animations.getPopEnterAnimation(), animations.getPopExitAnimation());
        }
        for (Pair<View, String> element : config.getSharedElements()) {
            transaction.addSharedElement(element.getFirst(), element.getSecond());
        }
        transaction.setReorderingAllowed(true);
        Fragment current = getCurrentFragment();
        if (containerType == CONTAINER_ADD) {
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.replace(containerId, fragment, tag);
        }
        if (config.isAddToBackStack()) {
            transaction.addToBackStack(tag);
            stack.push(tag);
        } else {
            stack.clear();
            stack.push(tag);
        }
        commit(transaction, tag);
    }

    /** Goes back to the fragment below; false when only the root is left. */
    public boolean popFragment() {
        if (stack.size() <= 1) {
            return false;
        }
        String tag = stack.pop();
        try {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (RuntimeException e) {
            report(tag, e);
        }
        return true;
    }

    /** The number of fragments in the stack, the root included. */
    public int getBackStackCount() {
        return stack.size();
    }

    public boolean isRootFragment() {
        return stack.size() <= 1;
    }

    public Fragment getCurrentFragment() {
        return stack.isEmpty() ? null : fragmentManager.findFragmentByTag(stack.peek());
    }

    /** Writes the stack (by fragment tag, root first) into the state bundle. */
    public void saveState(Bundle outState) {
        ArrayList<String> tags = new ArrayList<>();
        stack.descendingIterator().forEachRemaining(tags::add);
        outState.putStringArrayList(STATE_STACK, tags);
        outState.putInt(STATE_COUNTER, tagCounter);
    }

    private static boolean hasAnimations(TransitionConfig config) {
        return config.getEnterAnimation() != 0 || config.getExitAnimation() != 0;
    }

    private String newTag(Fragment fragment) {
        return fragment.getClass().getName() + "#" + (tagCounter++);
    }

    private void commit(FragmentTransaction transaction, String tag) {
        try {
            transaction.commitAllowingStateLoss();
        } catch (RuntimeException e) {
            report(tag, e);
        }
    }

    private void report(String tag, RuntimeException e) {
        if (errorHandler == null) {
            throw e;
        }
        errorHandler.onError(tag, e);
    }
}
