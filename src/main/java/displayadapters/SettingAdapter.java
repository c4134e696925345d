/*
 * Shows the picked HubDisplaySetting as a chip named by getName and passes a tap on the remove
 * mark to the Listener with the row's position, leaving the list change to that listener.
 */
package displayadapters;

import com.cybenex.display.model.HubDisplaySetting;

import java.util.List;

/** The setting picked for a new display, as a removable chip. */
public class SettingAdapter extends ChipAdapter<HubDisplaySetting> {

    /**
     * Hears of a remove tap; position is the row's adapter position at the moment of the tap.
     */
    public interface Listener {
        void onSettingRemoved(int position, HubDisplaySetting setting);
    }

    private final Listener listener;

    public SettingAdapter(Listener listener, List<HubDisplaySetting> settings) {
        super(settings);
        this.listener = listener;
    }

    @Override
    protected String nameOf(HubDisplaySetting item) {
        return item.getName();
    }

    @Override
    protected void onRemove(int position, HubDisplaySetting item) {
        listener.onSettingRemoved(position, item);
    }
}
