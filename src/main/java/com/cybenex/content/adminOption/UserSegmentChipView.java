/*
 * Shows picked targeting items as a vertical list of tappable chips, all kept in a single untyped
 * list. The add methods only append, and the refresh methods rebuild every chip from that list. A
 * chip tap does not remove anything itself; it passes the item and its index to the listener by
 * type. The host removes the item through a remove method, which redraws.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.location.new_models.Location;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The chips of one targeting row (segments, user groups, users, departments or locations). Each chip shows the
 * item's name; tapping a chip asks the listener to delete that item.
 */
public class UserSegmentChipView extends LinearLayout {

    /** Told which item (and chip position) the user removed. */
    public interface OnTagDeleteListener {
        /**
         * position is the item's index in the chip list at the last refresh.
         */
        void onUserSegmentDeleted(UserSegment userSegment, int position);

        void onUserGroupDeleted(UserProfileAttribute userProfileAttribute, int position);

        void onLocationDeleted(Location location, int position);

        void onDepartmentDeleted(Department department, int position);

        void onUserDeleted(UserData user, int position);
    }

    /**
     * All five kinds share this one list, so the chips keep their insertion order across kinds.
     */
    private final List<Object> items = new ArrayList<>();
    private OnTagDeleteListener listener;

    public UserSegmentChipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public UserSegmentChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Each add* only appends without redrawing; a refresh* call is needed before the chip appears.
     */
    public void addUserSegment(UserSegment segment) {
        items.add(segment);
    }

    public void addUserGroup(UserProfileAttribute group) {
        items.add(group);
    }

    public void addUser(UserData user) {
        items.add(user);
    }

    public void addLocation(Location location) {
        items.add(location);
    }

    public void addDepartment(Department department) {
        items.add(department);
    }

    /**
     * Each clear* variant empties the whole shared list, whatever kind its name mentions, then
     * redraws.
     */
    public void clearUserSegments() {
        clearChips();
    }

    public void clearUserGroups() {
        clearChips();
    }

    public void clearUsers() {
        clearChips();
    }

    public void clearLocations() {
        clearChips();
    }

    public void clearDepartments() {
        clearChips();
    }

    /**
     * All refresh* variants do the same full rebuild.
     */
    public void refreshUserSegments() {
        refreshChips();
    }

    public void refreshUserGroups() {
        refreshChips();
    }

    public void refreshUsers() {
        refreshChips();
    }

    public void refreshLocations() {
        refreshChips();
    }

    public void refreshDepartments() {
        refreshChips();
    }

    public void removeUserSegment(int position, UserSegment segment) {
        removeChip(position, segment);
    }

    public void removeUserGroup(int position, UserProfileAttribute group) {
        removeChip(position, group);
    }

    public void removeUser(int position, UserData user) {
        removeChip(position, user);
    }

    public void removeLocation(int position, Location location) {
        removeChip(position, location);
    }

    public void removeDepartment(int position, Department department) {
        removeChip(position, department);
    }

    private void clearChips() {
        items.clear();
        refreshChips();
    }

    private void removeChip(int position, Object item) {
        // The index is used only if the same object still sits there. Otherwise remove(Object)
        // drops the first element equal to item, so a stale index from an older refresh still
        // removes the right element.
        if (position >= 0 && position < items.size() && items.get(position) == item) {
            items.remove(position);
        } else {
            items.remove(item);
        }
        refreshChips();
    }

    private void refreshChips() {
        // Rebuilding from scratch keeps the chip indexes equal to the list indexes after every add
        // or remove.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Each chip captures its own index. After a removal the next refresh gives the later
            // chips new indexes; with chips 0, 1 and 2, removing 1 makes the old chip 2 report
            // index 1.
            int position = i;
            TextView chip = new TextView(getContext());
            // The item's name is passed as the format argument of the v3_chip_remove string.
            chip.setText(getContext().getString(R.string.v3_chip_remove, nameOf(item)));
            // These padding values are raw pixels, not dp.
            chip.setPadding(16, 8, 16, 8);
            chip.setOnClickListener(v -> notifyDeleted(item, position));
            addView(chip);
        }
    }

    private void notifyDeleted(Object item, int position) {
        // Without a listener, tapping a chip does nothing.
        if (listener == null) {
            return;
        }
        // Types not listed here are ignored, so the tap gives no callback.
        if (item instanceof UserSegment) {
            listener.onUserSegmentDeleted((UserSegment) item, position);
        } else if (item instanceof UserProfileAttribute) {
            listener.onUserGroupDeleted((UserProfileAttribute) item, position);
        } else if (item instanceof Location) {
            listener.onLocationDeleted((Location) item, position);
        } else if (item instanceof Department) {
            listener.onDepartmentDeleted((Department) item, position);
        } else if (item instanceof UserData) {
            listener.onUserDeleted((UserData) item, position);
        }
    }

    private static String nameOf(Object item) {
        if (item instanceof UserSegment) {
            return ((UserSegment) item).getName();
        } else if (item instanceof UserProfileAttribute) {
            UserProfileAttribute group = (UserProfileAttribute) item;
            // Falls back to the display text only when the label is null; an empty label is still
            // used.
            return group.getLabel() != null ? group.getLabel() : group.getDisplayText();
        } else if (item instanceof Location) {
            return ((Location) item).getName();
        } else if (item instanceof Department) {
            return ((Department) item).getName();
        } else if (item instanceof UserData) {
            return ((UserData) item).getFullName();
        }
        // Any other type shows its toString text, or "null" for a null item.
        return String.valueOf(item);
    }
}
