/*
 * Lays out equal-width tab views horizontally, one per BottomTabItem, and keeps three parallel
 * lists of items, views and badge dots that share an index. The selection lives in currentItem and
 * is -1 until a tab is chosen. A tap counts only while the bar itself is clickable; it goes
 * through setCurrentItem, which restyles the tabs and reports the position to the listener. Each
 * colour, tint or title setter stores its value and calls refresh, which restyles every tab from
 * the current state, so the setters work whether they are called before or after the tabs are
 * added.
 */
package com.cybenex.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import navitems.BottomTabItem;

/** Bottom tab bar: one icon-and-title item per tab, the selected one in the accent colour, with optional badge dots; taps count only while the bar is clickable. */
public class AHBottomNavigation extends LinearLayout {

    /**
     * SHOW_WHEN_ACTIVE, the default, shows the title only on the selected tab.
     */
    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        /**
         * wasSelected is true when the chosen tab was already the current one.
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    /**
     * Kept in step with itemViews and badges: index i in each list is the same tab.
     */
    private final ArrayList<BottomTabItem> items = new ArrayList<>();
    private final ArrayList<View> itemViews = new ArrayList<>();
    private final ArrayList<View> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    /**
     * -1 means no tab is selected, so refresh draws every tab as inactive.
     */
    private int currentItem = -1;
    private int accentColor = 0xFF000000;
    private int activeColor = 0xFF000000;
    private int inactiveColor = 0xFF9E9E9E;
    /**
     * When false, icons keep their own colours and activeColor has no effect.
     */
    private boolean forceTint;

    public AHBottomNavigation(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setClickable(true);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClickable(true);
    }

    public void setIconColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        refresh();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        refresh();
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public ArrayList<BottomTabItem> getItems() {
        return items;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * All three lists and the child views are cleared together so the indexes stay aligned, and
     * the selection is dropped.
     */
    public void removeAllItems() {
        items.clear();
        itemViews.clear();
        badges.clear();
        removeAllViews();
        currentItem = -1;
    }

    /**
     * New tabs take the indexes after those already present, and each tab's click handler keeps
     * the index it was given here.
     */
    public void addItems(List<BottomTabItem> tabs) {
        for (BottomTabItem tab : tabs) {
            items.add(tab);
            addItemView(tab, items.size() - 1);
        }
        refresh();
    }

    public void setBadgeVisible(boolean visible, int position) {
        // Positions outside the added tabs are ignored.
        if (position >= 0 && position < badges.size()) {
            badges.get(position).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Selects the tab and tells the listener, as a tap would. */
    public void setCurrentItem(int position) {
        // An out-of-range position changes nothing: no refresh and no callback.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Choosing the current tab again still refreshes and notifies, with wasSelected true.
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        if (listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    private void addItemView(BottomTabItem tab, int position) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        // Each tab is a vertical column: a 24dp icon with an 8dp badge dot at its top end corner,
        // then a 12sp title. refresh finds the icon and the title by these child positions, so the
        // order must not change.
        itemView.setPadding(0, dp(6), 0, dp(6));

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(24), dp(24)));
        View badge = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(tab.getTitle());
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        itemView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Glide loads the icon from the tab's icon string; with an empty string the icon stays
        // blank.
        if (!TextUtils.isEmpty(tab.getIcon())) {
            Glide.with(this).load(tab.getIcon()).into(icon);
        }
        itemView.setOnClickListener(v -> {
            // isClickable reads the bar's own flag, so setClickable(false) on the bar disables
            // every tab while leaving them visible.
            if (isClickable()) {
                setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the bar.
        addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        itemViews.add(itemView);
        badges.add(badge);
    }

    private void refresh() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout itemView = (LinearLayout) itemViews.get(i);
            boolean selected = i == currentItem;
            ImageView icon = (ImageView) ((FrameLayout) itemView.getChildAt(0)).getChildAt(0);
            TextView title = (TextView) itemView.getChildAt(1);
            int color = selected ? accentColor : inactiveColor;
            title.setTextColor(color);
            // Without forceTint any earlier tint is removed, so the icon shows its own colours.
            if (forceTint) {
                icon.setImageTintList(ColorStateList.valueOf(selected ? activeColor : inactiveColor));
            } else {
                icon.setImageTintList(null);
            }
            // ALWAYS_HIDE matches neither test, so every title is hidden.
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? VISIBLE : GONE);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and rounds; e.g. 24dp at density 2.75
        // gives 66px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
