package com.cybenex.display.fragments;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiClient;
import fragments.PickListFragment;
import io.reactivex.Observable;

/** The locations to pick from (GET location, searched and paged); picks go to the host activity. */
public class LocationListFragment extends PickListFragment<Location> {

    /** The host activity receives the picked locations. */
    public interface LocationSelectionListener {
        void onLocationsSelected(ArrayList<Location> selectedLocations);
    }

    public static LocationListFragment newInstance(SearchLocationListActivity.SearchMode mode,
                                                   ArrayList<Location> selected, String hint, int max) {
        LocationListFragment fragment = new LocationListFragment();
        fragment.setArguments(args(mode, selected, hint, max));
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<Location>>> load(String search, int offset) {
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
        ((LocationSelectionListener) requireActivity()).onLocationsSelected(picked);
    }
}
