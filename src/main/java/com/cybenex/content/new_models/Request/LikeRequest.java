/*
 * Request body holding one like flag, which setLike and setLiked both write, so either name gives
 * the same JSON.
 */
package com.cybenex.content.new_models.Request;

/** Body of the like calls. */
public class LikeRequest {

    private boolean like;

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLiked(boolean liked) {
        this.like = liked;
    }
}
