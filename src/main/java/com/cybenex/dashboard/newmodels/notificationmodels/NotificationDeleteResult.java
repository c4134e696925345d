/*
 * Response holding the number of deleted notifications; it reads 0 until set.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

/** How many notifications were deleted. */
public class NotificationDeleteResult {
    private int deletedCount;

    public int getDeletedCount() {
        return deletedCount;
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }
}
