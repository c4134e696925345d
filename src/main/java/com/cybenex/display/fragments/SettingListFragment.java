package com.cybenex.display.fragments;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.HubDisplaySetting;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import fragments.PickListFragment;
import io.reactivex.Observable;

/** The display settings to pick from (POST display/setting/list, searched and paged); picks go to the host activity. */
public class SettingListFragment extends PickListFragment<HubDisplaySetting> {

    static final int PAGE_SIZE = 10;

    public interface OnSettingsSelectedListener {
        void onSettingsSelected(ArrayList<HubDisplaySetting> settings);
    }

    public static SettingListFragment newInstance(SearchDisplayAuthListActivity.SearchMode mode,
                                                  ArrayList<HubDisplaySetting> selected, String hint, int max) {
        SettingListFragment fragment = new SettingListFragment();
        fragment.setArguments(args(mode, selected, hint, max));
        return fragment;
    }

    /** The list body of the display endpoints: page number and page size, and the search text if any. */
    static DisplayList page(String search, int offset) {
        DisplayList list = new DisplayList();
        list.setLimit(PAGE_SIZE);
        list.setOffset(offset / PAGE_SIZE);
        if (!search.isEmpty()) {
            list.setSearch(search);
        }
        return list;
    }

    @Override
    protected Observable<BaseModel<List<HubDisplaySetting>>> load(String search, int offset) {
        return ApiClient.getInstance().getDisplaysSettingList(page(search, offset));
    }

    @Override
    protected int idOf(HubDisplaySetting item) {
        return item.getId();
    }

    @Override
    protected String nameOf(HubDisplaySetting item) {
        return item.getName();
    }

    @Override
    protected void deliver(ArrayList<HubDisplaySetting> picked) {
        ((OnSettingsSelectedListener) requireActivity()).onSettingsSelected(picked);
    }
}
