package feed;

import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import socialtext.SocialTextMode;

/** Navigation a feed asks of its host screen. */
public interface FeedNavigator {

    void openWebLink(Weblink weblink);

    void openScan(ARScan arScan);

    void openChat(Message message);

    void openVideo(FeedVideoItem feedVideoItem);

    void openHashtagFeed(SocialTextMode mode, String searchText, SocialFeedDataModel feed);
}
