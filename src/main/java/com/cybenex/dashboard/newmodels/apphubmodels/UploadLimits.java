package com.cybenex.dashboard.newmodels.apphubmodels;

/** How many gallery items and attachments one post may carry, as the hub sets it. */
public class UploadLimits {
    private int maxMediaCount;
    private int maxAttachmentCount;

    public int getMaxMediaCount() {
        return maxMediaCount;
    }

    public void setMaxMediaCount(int maxMediaCount) {
        this.maxMediaCount = maxMediaCount;
    }

    public int getMaxAttachmentCount() {
        return maxAttachmentCount;
    }

    public void setMaxAttachmentCount(int maxAttachmentCount) {
        this.maxAttachmentCount = maxAttachmentCount;
    }
}
