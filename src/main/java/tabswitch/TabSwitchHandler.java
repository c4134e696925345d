package tabswitch;

import java.util.ArrayDeque;
import java.util.Deque;

import navigator.TabSwitchController;
import navigator.TransactionOptions;

/** Remembers the order tabs were visited in, so back on a tab's root returns to the tab before it, and keeps the tab bar in step. */
public class TabSwitchHandler {

    private final TabSwitchController controller;
    private final Deque<Integer> history = new ArrayDeque<>();

    public TabSwitchHandler(TabSwitchController controller) {
        this.controller = controller;
    }

    /** Records that the tab is now shown (each tab appears once in the history). */
    public void onTabShown(int index) {
        history.remove(index);
        history.push(index);
    }

    /** Leaves the current tab: the tab to go back to, or -1 when there is none. */
    public int popPreviousTab() {
        if (history.size() < 2) {
            return -1;
        }
        history.pop();
        return history.peek();
    }

    /** Tells the tab bar which tab the navigator switched to. */
    public void switchTab(int index, TransactionOptions options) {
        controller.switchTab(index, options);
    }

    public void clear() {
        history.clear();
    }
}
