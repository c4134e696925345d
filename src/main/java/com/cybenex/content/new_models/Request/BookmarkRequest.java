package com.cybenex.content.new_models.Request;

/** Body of the bookmark calls: true to bookmark, false to remove it. */
public class BookmarkRequest {

    private boolean bookmark;

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }
}
