package actions;

/**
 * The comment list of a post: it changed, a page of it was shown, it asks to be refreshed or for
 * its next page, a comment's delete was tapped, or it went back to the top.
 */
public interface CommentActionListener {

    void onCommentsUpdated();

    void onPageSelected(int position);

    void onRefresh() throws Exception;

    void onLoadMore() throws Exception;

    void onCommentDeleteClicked(int position);

    void onScrollToTop();
}
