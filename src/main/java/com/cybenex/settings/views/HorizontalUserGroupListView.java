package com.cybenex.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import adapters.SelectedGroupAdapter;

/** One scrolling row of chips for the picked user groups. */
public class HorizontalUserGroupListView extends RecyclerView {

    public HorizontalUserGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /** Shows a copy of the groups, so later changes to the caller's list are shown only on the next call. */
    public void setUserGroups(ArrayList<UserProfileAttribute> groups, SelectedGroupAdapter.Listener listener) {
        setAdapter(new SelectedGroupAdapter(new ArrayList<>(groups), listener));
    }
}
