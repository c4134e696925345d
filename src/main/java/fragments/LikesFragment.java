/*
 * Supplies PagedListFragment with the likers of an item or of one of its comments, chosen by the
 * fragment's arguments, and with a UserListAdapter over the shared item list.
 */
package fragments;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;

import java.util.List;

import adapters.UserListAdapter;
import api.ApiClient;
import io.reactivex.Observable;
import styling.ButtonStyler;

/**
 * Likes page of the comments-and-likes screen: who liked the item (argument_id), or one of its comments when
 * opened from a comment (navigated_from parent_comment / child_comment with comment_id), page by page.
 */
public class LikesFragment extends PagedListFragment<UserData> {

    public static LikesFragment newInstance(Bundle arguments) {
        LikesFragment fragment = new LikesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<UserData>>> page(int offset) {
        Bundle arguments = requireArguments();
        // The presence of comment_id, not its value, picks the comment endpoint; argument_id is
        // sent either way, and Bundle.getInt gives 0 for a missing key.
        if (arguments.containsKey("comment_id")) {
            return ApiClient.getInstance().getCommentLikes(arguments.getInt("argument_id"), arguments.getInt("comment_id"), offset);
        }
        return ApiClient.getInstance().getFeedLikersList(arguments.getInt("argument_id"), offset);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<UserData> items) {
        // Built over the base class's items list, so rows appended there show after its insert
        // notifications.
        return new UserListAdapter(requireActivity(), items, ButtonStyler.getPrimaryColor(requireContext()),
                ButtonStyler.getSecondaryColor(requireContext()), true);
    }

    @Override
    protected String emptyText() {
        return getString(R.string.i17_no_likes);
    }
}
