/*
 * Screen for one post, built from a post id and a keyboard flag stored in its arguments, with a
 * fixed title.
 */
package com.cybenex.dashboard.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain screen of one post, opened by its id from a search result.
 */
public class PostFragment extends TitleScreenFragment {

    public static PostFragment newInstance(Activity activity, Integer postId, boolean showKeyboard) {
        Bundle arguments = new Bundle();
        // postId is auto-unboxed here, so it must not be null.
        arguments.putInt("extra_id", postId);
        arguments.putBoolean("extra_show_keyboard", showKeyboard);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.m2_title_post);
    }
}
