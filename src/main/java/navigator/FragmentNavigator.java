/*
 * Keeps one stack of fragment tags per tab and shows, in a single container, the fragment whose
 * tag is on top of the current tab's stack. initialize() must run first, after the root fragment
 * listener is set, because it sizes the stacks from that listener and shows the first tab.
 * pushFragment, popFragment and clearStack then act on the current tab and need a tab to be shown.
 * Every change builds one FragmentTransaction that puts the old top away and adds or brings back
 * the new one, then goes through commit(), which applies the options and reports failures. The
 * stacks and a tag counter are saved to and restored from the state bundle.
 */
package navigator;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kotlin.Pair;
import tabswitch.TabSwitchHandler;

/** One back stack of fragments per bottom tab, in one container: switch tabs, push and pop within a tab, save and restore. */
public class FragmentNavigator {

    /**
     * Chosen by setFragmentHideStrategy; putAway treats any value other than HIDE_STRATEGY_HIDE as
     * detach.
     */
    public static final int HIDE_STRATEGY_DETACH = 0;
    public static final int HIDE_STRATEGY_HIDE = 1;

    private static final String STATE_TABS = "fragment_navigator_tabs";
    /**
     * A prefix: the tab index is appended, so tab 2's stack is saved under
     * fragment_navigator_stack_2.
     */
    private static final String STATE_STACK = "fragment_navigator_stack_";
    private static final String STATE_CURRENT = "fragment_navigator_current";
    private static final String STATE_COUNTER = "fragment_navigator_counter";

    public enum TransactionType { PUSH, POP, REPLACE }

    /** Supplies the root fragment of each tab. */
    public interface RootFragmentListener {
        int getNumberOfRootFragments();

        Fragment getRootFragment(int index);
    }

    /** Told after a fragment was pushed, popped or a stack was cleared. */
    public interface TransactionListener {
        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    /** Told when a transaction could not be committed. */
    public interface ErrorListener {
        void onError(String message, Throwable throwable);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * One deque per tab, holding fragment tags with the top fragment at the head; push and peek
     * work on the head.
     */
    private final List<Deque<String>> stacks = new ArrayList<>();
    private RootFragmentListener rootFragmentListener;
    private TransactionListener transactionListener;
    private ErrorListener errorListener;
    private TabSwitchHandler navigationStrategy;
    private TransactionOptions defaultOptions = TransactionOptions.Companion.newBuilder().build();
    private int hideStrategy = HIDE_STRATEGY_DETACH;
    private boolean createEager;
    /**
     * -1 means no tab has been shown yet, and getCurrentFrag and isRootFragment treat it that way.
     */
    private int currentTab = -1;
    /**
     * Only grows and is saved with the stacks, so tags made after a restore do not repeat tags
     * already in the restored stacks.
     */
    private int tagCounter;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragmentListener(RootFragmentListener listener) {
        this.rootFragmentListener = listener;
    }

    public void setTransactionListener(TransactionListener listener) {
        this.transactionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setNavigationStrategy(TabSwitchHandler strategy) {
        this.navigationStrategy = strategy;
    }

    public void setDefaultTransactionOptions(TransactionOptions options) {
        this.defaultOptions = options;
    }

    /** How a fragment that goes out of sight is put away: HIDE_STRATEGY_DETACH (default) or HIDE_STRATEGY_HIDE. */
    public void setFragmentHideStrategy(int strategy) {
        this.hideStrategy = strategy;
    }

    /** Creates every tab's root fragment at start instead of on first visit. */
    public void setCreateEager(boolean createEager) {
        this.createEager = createEager;
    }

    /** Builds (or restores from the saved state) the tab stacks and shows the tab given. */
    public void initialize(int index, Bundle savedInstanceState) {
        // Resetting first lets initialize run again on the same navigator without keeping the
        // earlier stacks.
        stacks.clear();
        currentTab = -1;
        if (navigationStrategy != null) {
            navigationStrategy.clear();
        }
        int count = rootFragmentListener.getNumberOfRootFragments();
        // The saved stacks are reused only if they were written for the same number of tabs;
        // otherwise the saved state is ignored and fresh stacks are built.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_TABS, -1) == count) {
            tagCounter = savedInstanceState.getInt(STATE_COUNTER);
            for (int i = 0; i < count; i++) {
                ArrayList<String> tags = savedInstanceState.getStringArrayList(STATE_STACK + i);
                // The saved list runs from top to bottom, and ArrayDeque keeps that iteration
                // order, so the saved top becomes the head again.
                stacks.add(tags == null ? new ArrayDeque<>() : new ArrayDeque<>(tags));
            }
            switchTab(savedInstanceState.getInt(STATE_CURRENT, index), defaultOptions);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removes any fragment left in the container, such as one the FragmentManager brought
        // back, because the fresh stacks would not track it.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getId() == containerId) {
                transaction.remove(fragment);
            }
        }
        for (int i = 0; i < count; i++) {
            Deque<String> stack = new ArrayDeque<>();
            stacks.add(stack);
            // The tab to be shown is skipped here because switchTab creates its root right after;
            // the other tabs' roots are added and put away at once.
            if (createEager && i != index) {
                Fragment root = rootFragmentListener.getRootFragment(i);
                String tag = newTag(root);
                stack.push(tag);
                transaction.add(containerId, root, tag);
                putAway(transaction, root);
            }
        }
        commit(transaction, defaultOptions);
        switchTab(index, defaultOptions);
    }

    public void switchTab(int index) {
        switchTab(index, defaultOptions);
    }

    /** Shows the top of the tab's stack (its root, created when first needed). */
    public void switchTab(int index, TransactionOptions options) {
        // Re-selecting the current tab does nothing only while its top fragment can be found; if
        // that lookup returns null, the tab is rebuilt below.
        if (index < 0 || index >= stacks.size() || (index == currentTab && getCurrentFrag() != null)) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) {
            putAway(transaction, current);
        }
        currentTab = index;
        Deque<String> stack = stacks.get(index);
        Fragment top = stack.isEmpty() ? null : fragmentManager.findFragmentByTag(stack.peek());
        // A null top covers both an empty stack and a tag the FragmentManager no longer knows.
        // Clearing the stack drops such stale tags before the new root is pushed.
        if (top == null) {
            top = rootFragmentListener.getRootFragment(index);
            String tag = newTag(top);
            stack.clear();
            stack.push(tag);
            transaction.add(containerId, top, tag);
        } else {
            bringBack(transaction, top);
        }
        commit(transaction, options);
        if (navigationStrategy != null) {
            navigationStrategy.onTabShown(index);
        }
    }

    /** Adds the fragment on top of the current tab's stack. */
    public void pushFragment(Fragment fragment, TransactionOptions options) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Pair<View, String> element : options.getSharedElements()) {
            transaction.addSharedElement(element.getFirst(), element.getSecond());
        }
        Fragment current = getCurrentFrag();
        if (current != null) {
            putAway(transaction, current);
        }
        String tag = newTag(fragment);
        transaction.add(containerId, fragment, tag);
        // Needs a tab to be shown: while currentTab is -1, stacks.get throws.
        stacks.get(currentTab).push(tag);
        commit(transaction, options);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    /**
     * Goes back one fragment in the current tab; on a tab's root, back to the tab visited before it.
     * Returns false when there is nowhere to go back to.
     */
    public boolean popFragment() {
        Deque<String> stack = stacks.get(currentTab);
        if (stack.size() > 1) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // After the pop, getCurrentFrag below looks up the new head, which is the fragment
            // under the removed one.
            Fragment top = fragmentManager.findFragmentByTag(stack.pop());
            if (top != null) {
                transaction.remove(top);
            }
            Fragment below = getCurrentFrag();
            if (below != null) {
                bringBack(transaction, below);
            }
            commit(transaction, defaultOptions);
            if (transactionListener != null) {
                // below may be null if its tag is no longer found; the listener receives it as it
                // is.
                transactionListener.onFragmentTransaction(below, TransactionType.POP);
            }
            return true;
        }
        // On a tab's root, back navigation moves across tabs: popPreviousTab supplies the tab to
        // return to, and a negative value ends the method with false.
        int previous = navigationStrategy == null ? -1 : navigationStrategy.popPreviousTab();
        if (previous >= 0) {
            switchTab(previous, defaultOptions);
            navigationStrategy.switchTab(previous, defaultOptions);
            return true;
        }
        return false;
    }

    /** Removes everything above the current tab's root. */
    public void clearStack() {
        Deque<String> stack = stacks.get(currentTab);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Pops until only the bottom tag, the tab's root, is left; fragments whose tags cannot be
        // found are skipped.
        while (stack.size() > 1) {
            Fragment fragment = fragmentManager.findFragmentByTag(stack.pop());
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        Fragment root = getCurrentFrag();
        if (root != null) {
            bringBack(transaction, root);
        }
        commit(transaction, defaultOptions);
        if (transactionListener != null) {
            // Reported as REPLACE, with the root as the fragment now shown.
            transactionListener.onFragmentTransaction(root, TransactionType.REPLACE);
        }
    }

    /** The index of the tab shown, or -1 before the first tab is shown. */
    public int getCurrentTab() {
        return currentTab;
    }

    /** The fragment on top of the current tab, or null before the first tab is shown. */
    public Fragment getCurrentFrag() {
        if (currentTab < 0 || currentTab >= stacks.size() || stacks.get(currentTab).isEmpty()) {
            return null;
        }
        return fragmentManager.findFragmentByTag(stacks.get(currentTab).peek());
    }

    public boolean isRootFragment() {
        // Returns false when the current stack holds 3 tags and true when it holds 1; an empty
        // stack also counts as a root.
        return currentTab < 0 || stacks.get(currentTab).size() <= 1;
    }

    /** Writes the stacks (by fragment tag) and the current tab into the state bundle. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_TABS, stacks.size());
        outState.putInt(STATE_CURRENT, currentTab);
        outState.putInt(STATE_COUNTER, tagCounter);
        for (int i = 0; i < stacks.size(); i++) {
            // Copying the deque lists its tags head first, so pushing Home, then List, then Detail
            // saves Detail#2, List#1, Home#0.
            ArrayList<String> tags = new ArrayList<>(stacks.get(i));
            outState.putStringArrayList(STATE_STACK + i, tags);
        }
    }

    private String newTag(Fragment fragment) {
        // The class name plus a running number, so the third tag made for a HomeFragment ends in
        // #2 and two instances of one class get different tags.
        return fragment.getClass().getName() + "#" + (tagCounter++);
    }

    /**
     * Detach removes the fragment's view but keeps the fragment in the manager; hide keeps the
     * view and only makes it invisible.
     */
    private void putAway(FragmentTransaction transaction, Fragment fragment) {
        if (hideStrategy == HIDE_STRATEGY_HIDE) {
            transaction.hide(fragment);
        } else {
            transaction.detach(fragment);
        }
    }

    private void bringBack(FragmentTransaction transaction, Fragment fragment) {
        // Calls both attach and show, so a fragment put away by either strategy comes back.
        transaction.attach(fragment);
        transaction.show(fragment);
    }

    private void commit(FragmentTransaction transaction, TransactionOptions options) {
        transaction.setReorderingAllowed(options.isReorderingAllowed());
        try {
            // commit() throws once the activity has saved its state; commitAllowingStateLoss goes
            // ahead, and the change may be lost on restore.
            if (options.isStateLossAllowed()) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (RuntimeException e) {
            // Without an error listener the failure propagates to the caller; with one, the
            // failure is reported and the method returns normally.
            if (errorListener == null) {
                throw e;
            }
            errorListener.onError("Fragment transaction failed", e);
        }
    }
}
