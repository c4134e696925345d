package contract;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

/** What the picked-media preview's presenter reports to its screen (SelectedListActivity): the user's taps and edits. */
public interface SelectedListView {

    void setCurrentItem(int position);

    void updateCaption(int index, String caption);

    void setMentions(int index, ArrayList<MentionedUser> mentionedUsers);

    void refreshTitle();

    void setItemCaption(int index, String caption);

    void startCrop();

    void showConverting();

    void toggleOriginal();

    void updateItemInfo(int index);

    void delete();

    /** Done: checks the files' sizes and hands them back when all fit. */
    void checkSizeLimits();

    void trimVideo();

    void showThumbnailProgress();

    void showItem(int position);

    void refreshItem(int position);
}
