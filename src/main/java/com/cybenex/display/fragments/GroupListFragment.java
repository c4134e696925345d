/*
 * Lists display groups for picking on top of PickListFragment, one server page at a time through
 * SettingListFragment.page and the display-group list endpoint. idOf and nameOf read the group's
 * own id and name, and picks are handed unchanged to the host activity, which must implement
 * OnGroupsSelectedListener or the cast in deliver throws ClassCastException.
 */
package com.cybenex.display.fragments;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.HubDisplayGroup;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import fragments.PickListFragment;
import io.reactivex.Observable;

/** The display groups to pick from (POST display/group/list, searched and paged); picks go to the host activity. */
public class GroupListFragment extends PickListFragment<HubDisplayGroup> {

    public interface OnGroupsSelectedListener {
        void onGroupsSelected(ArrayList<HubDisplayGroup> groups);
    }

    public static GroupListFragment newInstance(SearchDisplayAuthListActivity.SearchMode mode,
                                                ArrayList<HubDisplayGroup> selected, String hint, int max) {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args(mode, selected, hint, max));
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<HubDisplayGroup>>> load(String search, int offset) {
        // page sends the page number offset / 10, and returns an empty successful page without a
        // request when offset is not a multiple of 10, e.g. after a short last page of 7 items.
        return SettingListFragment.page(search, offset, ApiClient.getInstance()::getDisplayGroupList);
    }

    @Override
    protected int idOf(HubDisplayGroup item) {
        return item.getId();
    }

    @Override
    protected String nameOf(HubDisplayGroup item) {
        return item.getName();
    }

    @Override
    protected void deliver(ArrayList<HubDisplayGroup> picked) {
        ((OnGroupsSelectedListener) requireActivity()).onGroupsSelected(picked);
    }
}
