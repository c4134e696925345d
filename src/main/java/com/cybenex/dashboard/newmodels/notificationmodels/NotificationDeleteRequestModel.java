/*
 * Request body for deleting notifications, holding a list of ids and a flag for deleting all of
 * them.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import java.util.ArrayList;

/** Body that deletes notifications: the ids, or all of them. */
public class NotificationDeleteRequestModel {
    /**
     * Stored as given, without a copy; it may be null or empty when the delete-all flag is set.
     */
    private ArrayList<Integer> ids;
    private boolean deleteAll;

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    public boolean isDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }
}
