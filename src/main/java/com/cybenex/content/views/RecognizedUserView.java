/*
 * Shows a vertical list of users as a self-contained RecyclerView: the constructor installs a
 * linear layout manager and the view's own adapter, and callers only push data through
 * setRecognizedUserList. The adapter owns its list, and each row binds a profile picture and a
 * display name from one UserData.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/** List of recognised (or selected) users: picture and name per row. */
public class RecognizedUserView extends RecyclerView {

    /**
     * Created with the view and never replaced, so setRecognizedUserList always has an adapter to
     * refill.
     */
    private final UserAdapter adapter = new UserAdapter();

    public RecognizedUserView(Context context) {
        this(context, null);
    }

    public RecognizedUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /**
     * Copies the users into the adapter's own list, so later changes to the caller's list do not
     * show until this is called again; users must not be null. notifyDataSetChanged then rebinds
     * every row.
     */
    public void setRecognizedUserList(List<UserData> users) {
        adapter.users.clear();
        adapter.users.addAll(users);
        adapter.notifyDataSetChanged();
    }

    static class UserAdapter extends Adapter<UserHolder> {

        final ArrayList<UserData> users = new ArrayList<>();

        @Override
        public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recognized_user, parent, false));
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {
            UserData user = users.get(position);
            // The picture gets the text from Utilities.getName along with the image URL, while the
            // label uses Utilities.getUserName.
            holder.image.setImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImage());
            holder.name.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    static class UserHolder extends ViewHolder {

        final UserProfileImageView image;
        final TextView name;

        UserHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivUser);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
