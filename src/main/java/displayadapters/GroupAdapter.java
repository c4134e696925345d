/*
 * Shows each picked HubDisplayGroup as a chip named by getName and passes a tap on the remove mark
 * to the Listener with the row's position, leaving the list change to that listener.
 */
package displayadapters;

import com.cybenex.display.model.HubDisplayGroup;

import java.util.List;

/** The display groups picked for a new display, as removable chips. */
public class GroupAdapter extends ChipAdapter<HubDisplayGroup> {

    /**
     * Hears of a remove tap; position is the row's adapter position at the moment of the tap.
     */
    public interface Listener {
        void onGroupRemoved(int position, HubDisplayGroup group);
    }

    private final Listener listener;

    public GroupAdapter(Listener listener, List<HubDisplayGroup> groups) {
        super(groups);
        this.listener = listener;
    }

    @Override
    protected String nameOf(HubDisplayGroup item) {
        return item.getName();
    }

    @Override
    protected void onRemove(int position, HubDisplayGroup item) {
        listener.onGroupRemoved(position, item);
    }
}
