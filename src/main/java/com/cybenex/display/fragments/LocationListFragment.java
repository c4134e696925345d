/*
 * Lists locations for picking on top of PickListFragment from one of two sources, chosen by which
 * newInstance overload built the fragment. The SearchDisplayAuthListActivity overload sets a
 * display flag in the arguments, so load queries the display-location endpoint with an offset and
 * an optional search in a query map; otherwise load uses the plain location list for an empty
 * search and the location search for any other. Before delivery each picked location is marked
 * selected, and the host activity must implement LocationSelectionListener.
 */
package com.cybenex.display.fragments;

import android.os.Bundle;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import fragments.PickListFragment;
import io.reactivex.Observable;

/**
 * The locations to pick from, searched and paged: the hub's locations (GET location), or, for a
 * display, the display locations (GET display/location). Picks go to the host activity, flagged
 * selected.
 */
public class LocationListFragment extends PickListFragment<Location> {

    /** The host activity receives the picked locations. */
    public interface LocationSelectionListener {
        void onLocationsSelected(ArrayList<Location> selectedLocations);
    }

    /** The same listener under the name SearchDisplayAuthListActivity implements. */
    public interface OnLocationsSelectedListener extends LocationSelectionListener {
    }

    /**
     * Argument key set only by the display overload; in the other, Bundle.getBoolean finds no
     * entry and reads false.
     */
    private static final String ARG_DISPLAY = "display_locations";

    /**
     * Overload for the location search screen; it leaves the display flag unset, so load uses the
     * hub location endpoints.
     */
    public static LocationListFragment newInstance(SearchLocationListActivity.SearchMode mode,
                                                   ArrayList<Location> selected, String hint, int max) {
        LocationListFragment fragment = new LocationListFragment();
        fragment.setArguments(args(mode, selected, hint, max));
        return fragment;
    }

    /**
     * Only the mode's type tells the two overloads apart, so passing a
     * SearchDisplayAuthListActivity.SearchMode is what selects the display-location source.
     */
    public static LocationListFragment newInstance(SearchDisplayAuthListActivity.SearchMode mode,
                                                   ArrayList<Location> selected, String hint, int max) {
        LocationListFragment fragment = new LocationListFragment();
        Bundle args = args(mode, selected, hint, max);
        args.putBoolean(ARG_DISPLAY, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<Location>>> load(String search, int offset) {
        if (requireArguments().getBoolean(ARG_DISPLAY)) {
            Map<String, Object> query = new HashMap<>();
            query.put("offset", offset);
            // An empty search leaves the key out of the query instead of sending it empty.
            if (!search.isEmpty()) {
                query.put("search", search);
            }
            return ApiClient.getInstance().getDisplayLocations(query);
        }
        // Here the offset is passed as given, not turned into a page number the way
        // SettingListFragment.page does it.
        return search.isEmpty() ? ApiClient.getInstance().getLocationTypeList(offset, new HashMap<>())
                : ApiClient.getInstance().searchLocation(search, offset, new HashMap<>());
    }

    @Override
    protected int idOf(Location item) {
        return item.getId();
    }

    @Override
    protected String nameOf(Location item) {
        return item.getName();
    }

    @Override
    protected void deliver(ArrayList<Location> picked) {
        // The flag is set on the picked objects in place, before the listener sees them.
        for (Location item : picked) {
            item.setSelected(true);
        }
        ((LocationSelectionListener) requireActivity()).onLocationsSelected(picked);
    }
}
