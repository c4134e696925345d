/*
 * List of users that feeds PickListFragment through its overrides: load fetches a page, and idOf,
 * nameOf, picks and deliver identify, label, enable and hand back picked people. load turns the
 * stored id lists into comma-joined filter strings and the offset into a page counter kept in this
 * fragment. Picking is on only when the mode argument names PICK, and picked users go to the host
 * activity only when it implements UserListListener.
 */
package com.cybenex.dashboard.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.users.activities.UserListActivity;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import fragments.PickListFragment;
import io.reactivex.Observable;

/**
 * The people list (GET user): searched, paged by page index, narrowed by the group, segment, user,
 * location and department ids it is given. In PICK mode taps pick people (up to extra_max_users)
 * and Done hands them to the host's UserListListener; the other modes only list them.
 */
public class PeopleSearchFragment extends PickListFragment<UserData> {

    public interface UserListListener {
        void onUsersSelected(ArrayList<UserData> users);
    }

    /**
     * Order matters, because load passes these, in this order, as the five filter arguments of
     * getUserList.
     */
    private static final String[] FILTERS = {"extra_group_ids", "extra_user_segment_ids", "extra_user_ids",
            "extra_location_ids", "extra_department_ids"};

    /**
     * Page counter: reset to 0 when load gets offset 0 and raised by one on every other call, so
     * offsets 0, 20, 40 are sent as pages 0, 1, 2.
     */
    private int page;

    public static PeopleSearchFragment newInstance(UserListActivity.ListMode mode) {
        PeopleSearchFragment fragment = new PeopleSearchFragment();
        // With no id lists stored, load sends null for all five filters.
        fragment.setArguments(args(mode, null, null, 0));
        return fragment;
    }

    public static PeopleSearchFragment newInstance(UserListActivity.ListMode mode, ArrayList<UserData> userList, String hintText,
            long individualPoints, int availablePoints, int maxUsers, int contentType, ArrayList<Integer> groupIds,
            ArrayList<Integer> userSegmentIds, ArrayList<Integer> userIds, ArrayList<Integer> locationIds,
            ArrayList<Integer> departmentIds, int totalUsers) {
        PeopleSearchFragment fragment = new PeopleSearchFragment();
        // The id lists go under the same keys that FILTERS reads back in load.
        Bundle arguments = args(mode, userList, hintText, maxUsers);
        arguments.putIntegerArrayList("extra_group_ids", groupIds);
        arguments.putIntegerArrayList("extra_user_segment_ids", userSegmentIds);
        arguments.putIntegerArrayList("extra_user_ids", userIds);
        arguments.putIntegerArrayList("extra_location_ids", locationIds);
        arguments.putIntegerArrayList("extra_department_ids", departmentIds);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void searchUsers(String query) {
        search(query);
    }

    @Override
    protected Observable<BaseModel<List<UserData>>> load(String search, int offset) {
        page = offset == 0 ? 0 : page + 1;
        String[] filters = new String[FILTERS.length];
        for (int i = 0; i < FILTERS.length; i++) {
            ArrayList<Integer> ids = requireArguments().getIntegerArrayList(FILTERS[i]);
            // A null or empty list sends no filter (null), while [3, 7] becomes "3,7".
            filters[i] = ids == null || ids.isEmpty() ? null : TextUtils.join(",", ids);
        }
        // An empty search is sent as null.
        return ApiClient.getInstance().getUserList(search.isEmpty() ? null : search, page,
                filters[0], filters[1], filters[2], filters[3], filters[4]);
    }

    @Override
    protected int idOf(UserData item) {
        // Prefers userId and falls back to id when userId is 0.
        return item.getUserId() != 0 ? item.getUserId() : item.getId();
    }

    @Override
    protected String nameOf(UserData item) {
        // Without a full name, joins the first and last names with a space.
        return !TextUtils.isEmpty(item.getFullName()) ? item.getFullName() : item.getFirstName() + " " + item.getLastName();
    }

    @Override
    protected boolean picks() {
        // Compares with the enum constant's name, so the mode argument must hold that exact
        // string.
        return UserListActivity.ListMode.PICK.name().equals(requireArguments().getString(ARG_MODE));
    }

    @Override
    protected void deliver(ArrayList<UserData> picked) {
        // Does nothing when the host activity is not a UserListListener.
        if (getActivity() instanceof UserListListener) {
            ((UserListListener) getActivity()).onUsersSelected(picked);
        }
    }
}
