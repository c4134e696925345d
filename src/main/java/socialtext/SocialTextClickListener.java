package socialtext;

import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/** A tapped hashtag or mention in a post's text. */
public interface SocialTextClickListener {

    void onSocialTextClicked(SocialTextMode mode, String terms, SocialFeedDataModel socialFeedDataModel);
}
