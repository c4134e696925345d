package com.cybenex.socialfeed.view;

/** The actions of a post's or comment's option menu; a menu row's id is the action's ordinal. */
public final class SocialFeedView {

    public enum Action {
        EDIT, DELETE, FLAG
    }

    private SocialFeedView() {
    }
}
