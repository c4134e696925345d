/*
 * Recognitions tab that, once its view exists, adds a button to its root view; the button starts
 * HEPostRecognition.
 */
package com.cybenex.dashboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybenex.R;
import com.cybenex.content.activities.HEPostRecognition;

/**
 * Plain recognitions tab of the dashboard, with its submit-recognition button (the dashboard's
 * "overlay_submit_recognition" guide points at it), which opens HEPostRecognition.
 */
public class RecognitionFragment extends DashboardTabFragment {

    public static RecognitionFragment newInstance(int position) {
        return atPosition(new RecognitionFragment(), position);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_recognitions);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new button is appended last to rootView on each onViewCreated, so rootView must be a
        // ViewGroup.
        Button give = new Button(requireContext());
        // The fixed id lets other code find this button in the view hierarchy.
        give.setId(R.id.btn_give_recognition);
        give.setText(R.string.give_recognition);
        give.setOnClickListener(v -> startActivity(new Intent(requireContext(), HEPostRecognition.class)));
        ((ViewGroup) rootView).addView(give);
    }
}
