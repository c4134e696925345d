package comments;

import com.cybenex.base.model.UserData;

/** Callbacks the content detail screen takes from its host: calendar permission needed, its tab tapped again, a tagged user tapped. */
public interface CommentMenuListener {

    void onPermissionRequired();

    void onTabReselected();

    void onUserTagClick(int offset, UserData user);
}
