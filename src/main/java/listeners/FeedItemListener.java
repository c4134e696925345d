package listeners;

/**
 * Taps on a row of a unified feed list. actionType says what the item is and what was tapped:
 * 0 open a content (item: Content), 3 share a content (Content), 8 open a social post
 * (SocialFeedDataModel), 9 open an interaction (InteractionDetailsModel), 16 open a post by id (Integer).
 */
public interface FeedItemListener {

    void onItemAction(int actionType, Object item, int position);
}
