package com.cybenex.display.fragments;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.HubDisplaySetting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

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

    /**
     * The page of a display list endpoint that follows the first offset items: its body holds the
     * page number, the page size and the search text if any. A short page was the last one, so
     * nothing follows it.
     */
    static <T> Observable<BaseModel<List<T>>> page(String search, int offset,
                                                   Function<DisplayList, Observable<BaseModel<List<T>>>> endpoint) {
        if (offset % PAGE_SIZE != 0) {
            BaseModel<List<T>> none = new BaseModel<>();
            none.setSuccess(true);
            none.setData(new ArrayList<>());
            return Observable.just(none);
        }
        DisplayList list = new DisplayList();
        list.setLimit(PAGE_SIZE);
        list.setOffset(offset / PAGE_SIZE);
        if (!search.isEmpty()) {
            list.setSearch(search);
        }
        return endpoint.apply(list);
    }

    @Override
    protected Observable<BaseModel<List<HubDisplaySetting>>> load(String search, int offset) {
        return page(search, offset, ApiClient.getInstance()::getDisplaysSettingList);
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
