/*
 * Builds a filter sheet from three server lists, each loaded on an IO thread and turned into a
 * column of check boxes on the main thread. Three id lists hold what is checked: newInstance seeds
 * them from the current filter, each box adds or removes its id, and Apply copies them into a new
 * DisplayList. Apply and Clear both go through apply, which calls the listener and then dismisses.
 * Pending loads are disposed when the view is destroyed.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cybenex.R;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.location.new_models.Location;
import com.cybenex.util.Utilities;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * Filters the display list by location, display group and setting (several of each may be
 * checked; the current filter starts checked). Apply hands the checked ids to the listener (null
 * when nothing is checked), Clear hands it null.
 */
public class FilterBottomSheet extends BottomSheetDialogFragment {

    /**
     * May throw; apply catches and logs any exception, so the sheet still closes.
     */
    public interface OnFilterListener {
        void onFilterApplied(DisplayList filter) throws Exception;
    }

    /**
     * Page size for the group and setting requests; the location request sends only an offset.
     */
    static final int OPTIONS_PAGE = 30;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ArrayList<Integer> locationIds = new ArrayList<>();
    private final ArrayList<Integer> groupIds = new ArrayList<>();
    private final ArrayList<Integer> settingIds = new ArrayList<>();
    /**
     * A plain field outside the arguments, so a sheet the system recreates without newInstance has
     * no listener, and apply then only dismisses.
     */
    private OnFilterListener listener;

    public static FilterBottomSheet newInstance(Bundle args, DisplayList current, OnFilterListener listener) {
        FilterBottomSheet sheet = new FilterBottomSheet();
        sheet.setArguments(args);
        sheet.listener = listener;
        // A null current filter, or null id lists inside it, leaves nothing checked.
        if (current != null) {
            addAll(sheet.locationIds, current.getLocationIds());
            addAll(sheet.groupIds, current.getGroupIds());
            addAll(sheet.settingIds, current.getSettingIds());
        }
        return sheet;
    }

    private static void addAll(List<Integer> to, List<Integer> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_display_filter, container, false);
        LinearLayout locations = view.findViewById(R.id.llFilterLocations);
        LinearLayout groups = view.findViewById(R.id.llFilterGroups);
        LinearLayout settings = view.findViewById(R.id.llFilterSettings);
        Map<String, Object> query = new HashMap<>();
        query.put("offset", 0);
        DisplayList page = new DisplayList();
        page.setLimit(OPTIONS_PAGE);
        // A failed request is only logged and leaves its own section empty; the three requests
        // don't depend on one another.
        disposables.add(ApiClient.getInstance().getDisplayLocations(query).map(ApiResults::data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Runs on the main thread, so adding views is allowed; a box starts checked
                    // when its id is already in locationIds.
                    for (Location location : list) {
                        addOption(locations, location.getName(), location.getId(), locationIds);
                    }
                }, Utilities::Log));
        disposables.add(ApiClient.getInstance().getDisplayGroupList(page).map(ApiResults::data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    for (HubDisplayGroup group : list) {
                        addOption(groups, group.getName(), group.getId(), groupIds);
                    }
                }, Utilities::Log));
        disposables.add(ApiClient.getInstance().getDisplaysSettingList(page).map(ApiResults::data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    for (HubDisplaySetting setting : list) {
                        addOption(settings, setting.getName(), setting.getId(), settingIds);
                    }
                }, Utilities::Log));
        view.findViewById(R.id.tvFilterClear).setOnClickListener(v -> apply(null));
        view.findViewById(R.id.tvFilterApplyDisplays).setOnClickListener(v -> {
            // With nothing checked, Apply acts like Clear and passes null instead of an empty
            // filter.
            if (locationIds.isEmpty() && groupIds.isEmpty() && settingIds.isEmpty()) {
                apply(null);
                return;
            }
            DisplayList filter = new DisplayList();
            // Copies are passed, so later check changes in this sheet don't alter the filter the
            // listener received.
            filter.setLocationIds(new ArrayList<>(locationIds));
            filter.setGroupIds(new ArrayList<>(groupIds));
            filter.setSettingIds(new ArrayList<>(settingIds));
            apply(filter);
        });
        return view;
    }

    private void addOption(LinearLayout section, String name, int id, ArrayList<Integer> checked) {
        CheckBox box = new CheckBox(section.getContext());
        box.setText(name);
        // setChecked runs before the listener is attached, so the initial state doesn't fire it.
        box.setChecked(checked.contains(id));
        box.setOnCheckedChangeListener((button, isChecked) -> {
            // Removing by value first (Integer.valueOf avoids remove by index) and then adding
            // keeps each id at most once: id 7 checked gives one 7, unchecked gives none.
            checked.remove(Integer.valueOf(id));
            if (isChecked) {
                checked.add(id);
            }
        });
        section.addView(box);
    }

    private void apply(DisplayList filter) {
        try {
            if (listener != null) {
                listener.onFilterApplied(filter);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Disposing the requests keeps a late answer from adding boxes to a destroyed view; the
        // container can still take new requests if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }
}
