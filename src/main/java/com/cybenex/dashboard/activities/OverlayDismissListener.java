/*
 * Dismiss callback that OverlayRunnable passes to OverlayGuide. It hides the targetLayout view and
 * clears OverlayGuide.isShowing, so tab taps and fragment pushes work again. It then posts TRUE to
 * the activity's overlayDismissed LiveData.
 */
package com.cybenex.dashboard.activities;

import android.view.View;
import android.widget.RelativeLayout;

import overlays.OverlayGuide;

import resources.IdRes;

public class OverlayDismissListener implements OverlayGuide.OnDismissListener {
  public final OverlayRunnable overlayRunnable;

  public OverlayDismissListener(OverlayRunnable overlayRunnable) {
    this.overlayRunnable = overlayRunnable;
  }

  @Override
  public void onDismiss() {
    RelativeLayout targetLayout = overlayRunnable.activity.findViewById(IdRes.targetLayout);
    targetLayout.setVisibility(View.GONE);
    OverlayGuide.isShowing = false;
    DashboardActivity.getOverlayDismissedData(overlayRunnable.activity).postValue(Boolean.TRUE);
  }
}
