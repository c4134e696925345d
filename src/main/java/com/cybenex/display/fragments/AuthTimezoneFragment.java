/*
 * Offers the device's time-zone ids as a searchable, paged pick list on top of PickListFragment,
 * built locally with no server request. load filters the ids by a case-insensitive substring
 * match, skips the first offset matches and stops at SettingListFragment.PAGE_SIZE items, wrapping
 * the page in a successful BaseModel shaped like a server answer. Picked zones go back through the
 * host activity, which must implement OnTimezonesSelectedListener or the cast in deliver throws
 * ClassCastException.
 */
package com.cybenex.display.fragments;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.TimeZoneDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import fragments.PickListFragment;
import io.reactivex.Observable;

/**
 * The time zones to pick from: the device's zone ids (no server list), searched on the id and paged
 * like the server lists. A picked zone's id, name and display name are all the zone id.
 */
public class AuthTimezoneFragment extends PickListFragment<TimeZoneDisplay> {

    /**
     * Built once per class load; the order of this list fixes both the paging in load and the
     * positions returned by idOf.
     */
    private static final List<String> ZONES = Arrays.asList(TimeZone.getAvailableIDs());

    public interface OnTimezonesSelectedListener {
        void onTimezonesSelected(ArrayList<TimeZoneDisplay> timeZones);
    }

    public static AuthTimezoneFragment newInstance(SearchDisplayAuthListActivity.SearchMode mode,
                                                   ArrayList<TimeZoneDisplay> selected, String hint, int max) {
        AuthTimezoneFragment fragment = new AuthTimezoneFragment();
        fragment.setArguments(args(mode, selected, hint, max));
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<TimeZoneDisplay>>> load(String search, int offset) {
        return Observable.fromCallable(() -> {
            // An empty search matches every zone, because every string contains "".
            String text = search.toLowerCase(Locale.ROOT);
            List<TimeZoneDisplay> page = new ArrayList<>();
            int matched = 0;
            for (String zone : ZONES) {
                if (!zone.toLowerCase(Locale.ROOT).contains(text)) {
                    continue;
                }
                // The check runs before the increment: with offset 10, the first ten matches only
                // raise matched, and the eleventh, seen while matched is 10, is the first one
                // added.
                if (matched++ >= offset) {
                    TimeZoneDisplay timeZone = new TimeZoneDisplay();
                    timeZone.setId(zone);
                    timeZone.setName(zone);
                    timeZone.setDisplayName(zone);
                    page.add(timeZone);
                    // Stopping at a full page means a page shorter than PAGE_SIZE only comes back
                    // when the matches ran out.
                    if (page.size() == SettingListFragment.PAGE_SIZE) {
                        break;
                    }
                }
            }
            BaseModel<List<TimeZoneDisplay>> answer = new BaseModel<>();
            answer.setSuccess(true);
            answer.setData(page);
            return answer;
        });
    }

    /** The zone's place in the device's zone list. */
    @Override
    protected int idOf(TimeZoneDisplay item) {
        // Gives -1 for an id that is not in the device's list, and the same value for two items
        // that hold the same id.
        return ZONES.indexOf(item.getId());
    }

    @Override
    protected String nameOf(TimeZoneDisplay item) {
        return item.getName();
    }

    @Override
    protected void deliver(ArrayList<TimeZoneDisplay> picked) {
        ((OnTimezonesSelectedListener) requireActivity()).onTimezonesSelected(picked);
    }
}
