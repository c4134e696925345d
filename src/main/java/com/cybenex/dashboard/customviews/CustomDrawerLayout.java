/*
 * Drawer layout whose enabled flag gates touch handling: while disabled it neither intercepts nor
 * consumes touches, so they pass to its children.
 */
package com.cybenex.dashboard.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/** Drawer layout that takes no swipes while disabled, so a locked screen's content gets every touch. */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so while the layout is disabled the superclass never sees the event and
        // no drawer drag can start.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed while the layout is disabled.
        return isEnabled() && super.onTouchEvent(ev);
    }
}
