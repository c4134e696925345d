/*
 * Go-live screen started through launch, which packs the title, channel ARN, stream key and
 * content id into extras. The screen reads only the "extra_label" title back, falling back to the
 * v2_title_go_live string when it is missing.
 */
package com.cybenex.ivs.golive;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain go-live screen for a content's live stream (broadcasting is not rebuilt): shows its title.
 */
public class GoLiveActivity extends TitleScreenActivity {

    /**
     * Starts from an Activity context, so the intent needs no new-task flag.
     */
    public static void launch(Activity activity, String title, String channelArn, String streamKey, int contentId) {
        Intent intent = new Intent(activity, GoLiveActivity.class);
        intent.putExtra("extra_label", title);
        intent.putExtra("extra_channel_arn", channelArn);
        intent.putExtra("extra_stream_key", streamKey);
        intent.putExtra("extra_id", contentId);
        activity.startActivity(intent);
    }

    @Override
    public String getScreenTitle() {
        String title = getIntent().getStringExtra("extra_label");
        return title != null ? title : getString(R.string.v2_title_go_live);
    }
}
