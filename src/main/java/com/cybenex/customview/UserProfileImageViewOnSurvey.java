package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

/** The profile picture of the person a survey is answered for. */
public class UserProfileImageViewOnSurvey extends UserProfileImageView {

    public UserProfileImageViewOnSurvey(Context context) {
        super(context);
    }

    public UserProfileImageViewOnSurvey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(String initials, String imageUrl) {
        setImage(initials, imageUrl);
    }
}
