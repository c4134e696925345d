/*
 * Reads a list of Content wishes from the launching intent and adds a large title and a smaller
 * description TextView for each wish to the layout's list. Close finishes the activity.
 */
package com.cybenex.dashboard.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;

import java.util.ArrayList;

/**
 * Today's milestone wishes (birthdays, work anniversaries), opened by Utilities.showTodayWish over
 * the current screen: each wish's title and description; Close returns to the screen below.
 */
public class TodayWishActivity extends AppCompatActivity {

    public static final String EXTRA_WISHES = "extra_today_wishes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_wish);
        setTitle(R.string.m2_today_wish_title);
        // The launching intent must carry this list, because the loop below walks it without a
        // null check.
        ArrayList<Content> wishes = getIntent().getParcelableArrayListExtra(EXTRA_WISHES);
        LinearLayout list = findViewById(R.id.today_wish_list);
        for (Content wish : wishes) {
            addText(list, wish.getTitle(), 18);
            addText(list, wish.getDescription(), 14);
        }
        findViewById(R.id.today_wish_close).setOnClickListener(v -> finish());
    }

    private void addText(LinearLayout list, String text, int sizeSp) {
        // Null or empty text adds no row, so a wish without a description shows only its title.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        // This top gap is raw pixels, not dp.
        view.setPadding(0, 12, 0, 0);
        list.addView(view);
    }
}
