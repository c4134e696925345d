package feedlike;

/** Body that likes or unlikes a post with a reaction. */
public class LikePostRequest {
    private boolean liked;
    private int reactionType;

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getReactionType() {
        return reactionType;
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }
}
