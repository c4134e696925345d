package com.cybenex.publiccontent.fragments;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain public news screen shown before sign-in.
 */
public class PublicContentFragment extends TitleScreenFragment {

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_news);
    }
}
