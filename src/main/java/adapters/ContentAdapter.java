/*
 * Binds Content items to milestone cards and, while loadingFooter is set, adds one footer spinner
 * row after them. Every tap reads the holder's current position and reports the content now at
 * that position; taps on rows without a position are dropped. Card buttons go through onCard with
 * a numeric action code. Comment-row taps go through onComment with an action name, and both the
 * bind and onComment take the content's first comment as the one shown.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;

import java.util.List;

import listeners.SortSelectionListener;

/**
 * Cards of a milestone list: the person (or the content's title), like and wish buttons, the
 * comment count, and the latest comment with its like count and menu; a spinner row while the next
 * page loads. Taps go to the listener (see SortSelectionListener for the action codes).
 */
public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CARD = 0;
    private static final int TYPE_FOOTER = 1;

    private final List<Content> contents;
    private final SortSelectionListener listener;
    private final boolean showComments;
    /**
     * While set, one extra item is counted after the contents.
     */
    private boolean loadingFooter;

    /**
     * showComments shows each card's latest comment; searchResults is the list of a search
     * (the cards are the same).
     */
    public ContentAdapter(List<Content> contents, boolean showComments, SortSelectionListener listener, boolean searchResults) {
        this.contents = contents;
        this.showComments = showComments;
        this.listener = listener;
    }

    public void addLoadingFooter() {
        // The guard keeps repeated calls from announcing a row that is already counted.
        if (!loadingFooter) {
            loadingFooter = true;
            // The footer's position is contents.size(), the slot after the last card.
            notifyItemInserted(contents.size());
        }
    }

    public void removeLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            notifyItemRemoved(contents.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < contents.size() ? TYPE_CARD : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            // The footer needs no fields, so an anonymous subclass wraps the view, because
            // ViewHolder is abstract.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {
            };
        }
        return new CardHolder(inflater.inflate(R.layout.item_milestone_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows have nothing to bind.
        if (!(viewHolder instanceof CardHolder)) {
            return;
        }
        CardHolder holder = (CardHolder) viewHolder;
        Content content = contents.get(position);
        // The first user names the card; with no users, the title fills both the name and the
        // title lines.
        UserData person = content.getUsers() != null && !content.getUsers().isEmpty() ? content.getUsers().get(0) : null;
        holder.name.setText(person != null ? person.getFirstName() + " " + person.getLastName() : content.getTitle());
        holder.title.setText(content.getTitle());
        // The like label and the count are joined by a space, for example the liked label followed
        // by 12.
        holder.like.setText(holder.itemView.getContext().getString(content.isLiked() ? R.string.m2_liked : R.string.m2_like)
                + " " + content.getLikeCount());
        holder.wish.setText(content.isWished() ? R.string.m2_wished : R.string.m2_wish);
        holder.comments.setText(holder.itemView.getContext().getString(R.string.m2_comment_count, content.getCommentCount()));
        // Action codes: 1 is like, 2 is wish and 6 is comments; the listener decides what each
        // does.
        holder.like.setOnClickListener(v -> onCard(holder, 1));
        holder.wish.setOnClickListener(v -> onCard(holder, 2));
        holder.comments.setOnClickListener(v -> onCard(holder, 6));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onContentSelected(contents.get(at));
            }
        });
        // A comment is shown only when showComments is on and the content's comment list is
        // non-empty, and then the first entry is taken.
        Comment latest = showComments && content.getComments() != null && !content.getComments().isEmpty()
                ? content.getComments().get(0) : null;
        // Visibility is set on every bind, so a recycled card that showed a comment hides that row
        // again.
        holder.commentRow.setVisibility(latest == null ? View.GONE : View.VISIBLE);
        if (latest != null) {
            holder.commentText.setText(latest.getText());
            holder.commentLike.setText(String.valueOf(latest.getLikeCount()));
            holder.commentText.setOnClickListener(v -> onComment(holder, "onReplyParentComment"));
            holder.commentLike.setOnClickListener(v -> onComment(holder, "onLikeParentComment"));
            holder.commentMenu.setOnClickListener(v -> onComment(holder, "onMenuParentComment"));
        }
    }

    /**
     * Reports the button's action code with the content at the tap-time position.
     */
    private void onCard(CardHolder holder, int type) {
        int at = holder.getBindingAdapterPosition();
        if (at != RecyclerView.NO_POSITION) {
            listener.onItemAction(type, contents.get(at), at);
        }
    }

    /**
     * Takes the first comment, at tap time, of the content now at that position and passes it
     * along with the action name.
     */
    private void onComment(CardHolder holder, String action) {
        int at = holder.getBindingAdapterPosition();
        if (at != RecyclerView.NO_POSITION) {
            Content content = contents.get(at);
            listener.onSocialAction(content.getComments().get(0), action, content, at);
        }
    }

    @Override
    public int getItemCount() {
        // One row per content plus the footer while it shows; for example, 20 contents with the
        // footer gives 21.
        return contents.size() + (loadingFooter ? 1 : 0);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView title;
        final Button like;
        final Button wish;
        final TextView comments;
        final View commentRow;
        final TextView commentText;
        final TextView commentLike;
        final ImageView commentMenu;

        CardHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvCardName);
            title = itemView.findViewById(R.id.tvCardTitle);
            like = itemView.findViewById(R.id.btnCardLike);
            wish = itemView.findViewById(R.id.btnCardWish);
            comments = itemView.findViewById(R.id.tvCardComments);
            commentRow = itemView.findViewById(R.id.llCardComment);
            commentText = itemView.findViewById(R.id.tvCardCommentText);
            commentLike = itemView.findViewById(R.id.tvCardCommentLike);
            commentMenu = itemView.findViewById(R.id.ivCardCommentMenu);
        }
    }
}
