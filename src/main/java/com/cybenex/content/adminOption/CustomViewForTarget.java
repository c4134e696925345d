package com.cybenex.content.adminOption;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;

/**
 * One targeting row: its title, a prompt to pick (shown while nothing is picked), an add button and the chips of
 * what was picked.
 */
public class CustomViewForTarget extends LinearLayout {
    private TextView titleText;
    private TextView promptText;
    private ImageView addImage;
    private UserSegmentChipView chipsView;

    public CustomViewForTarget(Context context) {
        super(context);
        init(context);
    }

    public CustomViewForTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.v3_view_target, this);
        titleText = findViewById(R.id.v3_target_title);
        promptText = findViewById(R.id.v3_target_prompt);
        addImage = findViewById(R.id.v3_target_add);
        chipsView = findViewById(R.id.v3_target_chips);
    }

    public void setTitle(String title) {
        titleText.setText(title);
        promptText.setHint(title);
    }

    /** Shows the pick prompt (nothing picked) or hides it (the chips show the picks). */
    public void setTextView(boolean show) {
        promptText.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getEdtTextView() {
        return promptText;
    }

    public ImageView getAddImgView() {
        return addImage;
    }

    public UserSegmentChipView getChipsView() {
        return chipsView;
    }
}
