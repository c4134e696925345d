package callbacks;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

/** The caption screen as its CaptionView sees it: pages, their captions and mentions, delete, close and send. */
public interface CaptionCallback {

    void selectPage(int pagerPosition);

    void loadCaption(int pagerPosition);

    void setCaptionPosition(int position);

    void saveCurrentCaption(int position);

    void refreshTitle();

    void setCaptionForPage(int position, String caption);

    void setRawCaption(int position, String caption);

    void setMentionedUsers(int position, ArrayList<MentionedUser> mentionedUsers);

    void onCaptionDiscarded();

    void onCaptionFocused();

    void delete();

    void onCaptionCleared();

    void dismissActivity();

    void finishWithResult();
}
