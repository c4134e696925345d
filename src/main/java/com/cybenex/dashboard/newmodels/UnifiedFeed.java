package com.cybenex.dashboard.newmodels;

import android.content.Context;
import com.cybenex.content.new_models.Content;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/** One entry of a unified feed; type 0 is content, a social post entry carries socialFeed. */
public class UnifiedFeed {
    private int type;
    private Content content;
    private SocialFeedDataModel socialFeed;

    /** Puts the changed copy of this entry's content in its place. */
    public void updateContent(Content updated, Context context) {
        this.content = updated;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public SocialFeedDataModel getSocialFeed() {
        return socialFeed;
    }
}
