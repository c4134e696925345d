/*
 * Shows Location items as chips through ChipAdapter, naming each chip by the location's name. When
 * a chip is removed, its position and item are passed to the Listener given at construction.
 */
package locationadapters;

import com.cybenex.location.new_models.Location;

import java.util.List;

import displayadapters.ChipAdapter;

/** The location picked for a new display, as a removable chip. */
public class LocationAdapter extends ChipAdapter<Location> {

    public interface Listener {
        void onLocationRemoved(int position, Location location);
    }

    private final Listener listener;

    public LocationAdapter(Listener listener, List<Location> locations) {
        super(locations);
        this.listener = listener;
    }

    @Override
    protected String nameOf(Location item) {
        return item.getName();
    }

    @Override
    protected void onRemove(int position, Location item) {
        // If the adapter was built with a null listener, this call throws NullPointerException
        // whenever a chip is removed.
        listener.onLocationRemoved(position, item);
    }
}
