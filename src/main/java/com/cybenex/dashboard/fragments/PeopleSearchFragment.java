package com.cybenex.dashboard.fragments;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.users.activities.UserListActivity;

import java.util.ArrayList;

import screens.TitleScreenFragment;

/**
 * Plain people search screen (the user list is not rebuilt): shows its hint and the searched text.
 */
public class PeopleSearchFragment extends TitleScreenFragment {

    public interface UserListListener {
        void onUsersSelected(ArrayList<UserData> users);
    }

    public static PeopleSearchFragment newInstance(UserListActivity.ListMode mode) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_action", mode.name());
        PeopleSearchFragment fragment = new PeopleSearchFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static PeopleSearchFragment newInstance(UserListActivity.ListMode mode, ArrayList<UserData> userList, String hintText,
            long individualPoints, int availablePoints, int maxUsers, int contentType, ArrayList<Integer> groupIds,
            ArrayList<Integer> userSegmentIds, ArrayList<Integer> userIds, ArrayList<Integer> locationIds,
            ArrayList<Integer> departmentIds, int totalUsers) {
        PeopleSearchFragment fragment = newInstance(mode);
        Bundle arguments = fragment.getArguments();
        arguments.putParcelableArrayList("extra_user_list", userList);
        arguments.putString("extra_hint_text", hintText);
        arguments.putLong("extra_individual_points", individualPoints);
        arguments.putInt("extra_available_points", availablePoints);
        arguments.putInt("extra_max_users", maxUsers);
        arguments.putInt("CONTENT_TYPE", contentType);
        arguments.putIntegerArrayList("extra_group_ids", groupIds);
        arguments.putIntegerArrayList("extra_user_segment_ids", userSegmentIds);
        arguments.putIntegerArrayList("extra_user_ids", userIds);
        arguments.putIntegerArrayList("extra_location_ids", locationIds);
        arguments.putIntegerArrayList("extra_department_ids", departmentIds);
        arguments.putInt("extra_total_users", totalUsers);
        return fragment;
    }

    public void searchUsers(String query) {
        showTitle(query.isEmpty() ? getScreenTitle() : query);
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_hint_text", R.string.v2_title_people);
    }
}
