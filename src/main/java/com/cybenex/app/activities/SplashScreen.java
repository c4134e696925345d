package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cybenex.base.ShareIntentData;

import java.util.ArrayList;

/**
 * Receives photos and videos that other apps share into this one. It keeps them as ShareIntentData and hands them to
 * the key screen, which passes them through sign-in to the dashboard and on to a new feed post.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shared = getIntent();
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(shared.getAction())) {
            Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(shared.getAction())) {
            ArrayList<Uri> list = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        }
        Intent next = new Intent(this, EnterKeyScreenActivity.class);
        if (!uris.isEmpty()) {
            next.putExtra("extra_param_result_key",
                    new ShareIntentData(shared.getAction(), shared.getType(), uris.get(0).getPath(), uris, null));
        }
        startActivity(next);
        finish();
    }
}
